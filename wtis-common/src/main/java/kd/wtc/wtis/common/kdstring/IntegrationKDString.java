/*
 * Supplies the localized prompt and label texts for the attendance data summary and push screens
 * and tasks, each behind its own static method. Every method passes a fixed Chinese default text,
 * a unique resource key and the private resource project name to ResManager.loadKDString, along
 * with any arguments for the {0} and {1} placeholders. No state is kept between calls, so the
 * methods can be called in any order from any thread. Callers build composite messages by joining
 * several of these results.
 */
package kd.wtc.wtis.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤数据汇总与推送相关的多语言提示信息
 */
public class IntegrationKDString {

    /**
     * The constructor throws rather than just being private, so even a reflective instantiation
     * fails and the class is used only through its static methods.
     */
    private IntegrationKDString() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Every lookup in this class names this resource project, so the key plus this project
     * identify each translation entry; renaming it would redirect all lookups at once.
     */
    private static final String WTC_WTIS_COMMON = "wtc-wtis-common";
    /**
     * Public, unlike the project above, so that other code can build its own lookups against this
     * second resource project; no method here reads it.
     */
    public static final String WTC_WTIS_FROMPLUGIN = "wtc-wtis-fromplugin";

    /**
     * The number argument fills {0}, so with "T001" the default text reads "T001重算的任务。".
     */
    public static String reCalDesc(String number) {
        return ResManager.loadKDString("{0}重算的任务。", "IntegrationKDString_0",WTC_WTIS_COMMON,number);
    }
    /**
     * Takes no argument and returns a fixed zero duration of hours, minutes and seconds, for a
     * consumed time that has nothing to compute.
     */
    public static String zeroConsumeTime() {
        return ResManager.loadKDString("0小时0分钟0秒", "IntegrationKDString_1",WTC_WTIS_COMMON);
    }

    /**
     * The int overload puts the sequence number into the label, such as 3 giving "任务号3："; the
     * no-argument taskName() further down returns the bare label, and Java overload resolution
     * picks between them by argument count.
     */
    public static String taskName(int seq) {
        return ResManager.loadKDString("任务号{0}：", "IntegrationKDString_2",WTC_WTIS_COMMON,seq);
    }

    /**
     * This pair differs only in the prefix: summary data here, push data in seeIntDate, each
     * followed by the given number after a hyphen.
     */
    public static String seeCreateDate(String number) {
        return ResManager.loadKDString("汇总数据-{0}", "IntegrationKDString_3",WTC_WTIS_COMMON,number);
    }

    public static String seeIntDate(String number) {
        return ResManager.loadKDString("推送数据-{0}", "IntegrationKDString_4",WTC_WTIS_COMMON,number);
    }

    public static String seeDetail() {
        return ResManager.loadKDString("查看详情", "IntegrationKDString_5",WTC_WTIS_COMMON);
    }

    /**
     * The version fills {0} ahead of the warning that the data was already pushed.
     */
    public static String pushCom(String version) {
        return ResManager.loadKDString("{0}考勤数据已推送，请勿重复操作。","IntegrationKDString_6",WTC_WTIS_COMMON,version);
    }

    public static String pushAllInPro() {
        return ResManager.loadKDString("考勤数据正在推送，请勿重复操作。","IntegrationKDString_7",WTC_WTIS_COMMON);
    }

    /**
     * Both states, pushing and already pushed, share this one text, so the caller does not need to
     * tell them apart before showing it.
     */
    public static String pushInPro() {
        return ResManager.loadKDString("当前所选考勤数据正在推送中或已推送，请勿重复操作。","IntegrationKDString_8",WTC_WTIS_COMMON);
    }

    public static String pushError() {
        return ResManager.loadKDString("无法推送撤回中的考勤数据，请稍后重试。","IntegrationKDString_9",WTC_WTIS_COMMON);
    }

    public static String pushSuccess() {
        return ResManager.loadKDString("考勤数据正在推送至下游领域，请稍后查看。","IntegrationKDString_10",WTC_WTIS_COMMON);
    }

    public static String drawNotPush() {
        return ResManager.loadKDString("无法撤回未推送的考勤数据。","IntegrationKDString_11",WTC_WTIS_COMMON);
    }

    public static String drawInProcess() {
        return ResManager.loadKDString("无法撤回推送中考勤数据，请稍后重试。","IntegrationKDString_12",WTC_WTIS_COMMON);
    }

    /**
     * The text refuses a selection mixing waiting and in-progress states; the check itself is left
     * to the caller.
     */
    public static String drawError() { 
        return ResManager.loadKDString("当前选择数据包含待推送和进行中的状态，不能进行操作。","IntegrationKDString_13",WTC_WTIS_COMMON);
    }

    /**
     * The name fills {0}; canNotRecall reports data already referenced downstream, while
     * failOrWithdraw reports that only successful data can be withdrawn.
     */
    public static String canNotRecall(String name) {
        return ResManager.loadKDString("{0}的数据已被下游引用，无法撤回，请调整。","IntegrationKDString_14",WTC_WTIS_COMMON,name);
    }

    public static String failOrWithdraw(String name) {
        return ResManager.loadKDString("{0}只能对成功的数据进行撤回。","IntegrationKDString_15",WTC_WTIS_COMMON,name);
    }

    public static String noExistData() {
        return ResManager.loadKDString("数据已不存在，请刷新页面。","IntegrationKDString_17",WTC_WTIS_COMMON);
    }

    public static String noPerOfQuery() {
        return ResManager.loadKDString("无“推送数据生成”的“查询”权限，请联系管理员。","IntegrationKDString_20",WTC_WTIS_COMMON);
    }
    /**
     * Bare task-number label ending in a colon, for text that appends the number after it.
     */
    public static String taskName() {
        return ResManager.loadKDString("任务号：","IntegrationKDString_21",WTC_WTIS_COMMON);
    }
    public static String attFileName() {
        return ResManager.loadKDString("档案编号：","IntegrationKDString_22",WTC_WTIS_COMMON);
    }

    /**
     * This pair covers recalculating summary tasks in the failed or not executed states; atLeast
     * and reCalError cover the failed or withdrawn states, and leastOne and withDrawError cover
     * withdrawing success or ignored data.
     */
    public static String emptyData() {
        return ResManager.loadKDString("请至少选择1条状态为失败或未执行的数据。", "IntegrationKDString_23",WTC_WTIS_COMMON);
    }

    public static String reCalculationError() {
        return ResManager.loadKDString("只能重算状态为失败或未执行的数据，请重新选择。", "IntegrationKDString_24",WTC_WTIS_COMMON);
    }
    public static String creatorError() {
        return ResManager.loadKDString("只能重新生成自己创建的考勤数据汇总任务。", "IntegrationKDString_25",WTC_WTIS_COMMON);
    }
    public static String reCalNotPer() {
        return ResManager.loadKDString("当前所选数据未分配权限，无法汇总考勤数据。", "IntegrationKDString_26",WTC_WTIS_COMMON);
    }

    /**
     * The task name fills {0} in an export name for summary details; exportPushName builds the
     * same pattern for push details.
     */
    public static String exportName(String taskName) {
        return ResManager.loadKDString("导出数据_汇总详情_{0}", "IntegrationKDString_27",WTC_WTIS_COMMON, taskName);
    }

    public static String exportPushName(String taskName) {
        return ResManager.loadKDString("导出数据_推送详情_{0}", "IntegrationKDString_66",WTC_WTIS_COMMON, taskName);
    }
    /**
     * The attendance period name fills {0} in this message and in each period check below, so a
     * failure can name the period it occurred in.
     */
    public static String stopPeriodError(String attPeriodName) {
        return ResManager.loadKDString("{0}首日停止考勤。", "IntegrationKDString_28", WTC_WTIS_COMMON, attPeriodName);
    }
    /**
     * Argument order matters: the period name fills {0} and the item name fills {1}, for an item
     * found in both attendance and quota records.
     */
    public static String overlapError(String attPeriodName,String attItemName) {
        return ResManager.loadKDString("{0}内需要推送的考勤项目（{1}）在考勤记录和定额记录中同时存在，需重新配置规则后再试。", "IntegrationKDString_65", WTC_WTIS_COMMON, attPeriodName,attItemName);
    }
    public static String allSealError(String attPeriodName) {
        return ResManager.loadKDString("考勤期间{0}存在未封存数据，请检查。", "IntegrationKDString_29", WTC_WTIS_COMMON, attPeriodName);
    }
    public static String sealError(String attPeriodName) {
        return ResManager.loadKDString("{0}的考勤期间内存在未封存日期。", "IntegrationKDString_30", WTC_WTIS_COMMON, attPeriodName);
    }
    public static String notResultError(String attPeriodName) {
        return ResManager.loadKDString("{0}内需要推送的考勤项目无核算结果。", "IntegrationKDString_31", WTC_WTIS_COMMON, attPeriodName);
    }
    /**
     * The period name fills {0} for the part that cannot be withdrawn, while the text says the
     * remaining task numbers are still being withdrawn.
     */
    public static String partWithDraw(String attPeriodName) {
        return ResManager.loadKDString("{0}中的考勤数据无法撤回，正在撤回剩余任务号中的考勤数据，请稍后查看。", "IntegrationKDString_32", WTC_WTIS_COMMON, attPeriodName);
    }
    public static String personName() {
        return ResManager.loadKDString("考勤人工号", "IntegrationKDString_33", WTC_WTIS_COMMON);
    }

    public static String atLeast() {
        return ResManager.loadKDString("请至少选择1条状态为失败或已撤回的数据。", "IntegrationKDString_34", WTC_WTIS_COMMON);
    }
    public static String reCalError() {
        return ResManager.loadKDString("只能对状态为失败或已撤回的数据进行重算，请重新选择。", "IntegrationKDString_35", WTC_WTIS_COMMON);
    }
    public static String reCalMyself() {
        return ResManager.loadKDString("只能重算自己创建的推送数据生成任务。", "IntegrationKDString_36", WTC_WTIS_COMMON);
    }
    public static String leastOne() {
        return ResManager.loadKDString("请至少选择1条状态为成功或忽略的数据。", "IntegrationKDString_37", WTC_WTIS_COMMON);
    }

    public static String withDrawError() {
        return ResManager.loadKDString("只能对状态为成功或忽略的数据进行撤回，请重新选择。", "IntegrationKDString_38", WTC_WTIS_COMMON);
    }

    public static String notPerError() {
        return ResManager.loadKDString("当前所选数据未分配权限，无法进行推送数据重算。", "IntegrationKDString_39", WTC_WTIS_COMMON);
    }

    public static String missPerson() {
        return ResManager.loadKDString("请填写【选择人员】中的组织范围或其他人员范围。", "IntegrationKDString_40", WTC_WTIS_COMMON);
    }
    public static String pushMsg() {
        return ResManager.loadKDString("请填写考勤数据推送信息。", "IntegrationKDString_41", WTC_WTIS_COMMON);
    }

    /**
     * The text begins with a measure word and ends with a colon, so it reads as a sentence only
     * when placed after a count, and that count after the text from generate().
     */
    public static String generate() {
        return ResManager.loadKDString("生成", "IntegrationKDString_42", WTC_WTIS_COMMON);
    }
    public static String attTask() {
        return ResManager.loadKDString("条考勤数据汇总任务，其中：", "IntegrationKDString_43", WTC_WTIS_COMMON);
    }

    /**
     * delMySelfTask and stopMySelfTask share the creator-only rule, and differ only in the verb,
     * delete or terminate.
     */
    public static String delMySelfTask() {
        return ResManager.loadKDString("只能删除自己创建的考勤数据汇总任务。", "IntegrationKDString_44", WTC_WTIS_COMMON);
    }
    public static String stopMySelfTask() {
        return ResManager.loadKDString("只能终止自己创建的考勤数据汇总任务。", "IntegrationKDString_67", WTC_WTIS_COMMON);
    }
    public static String allWithDraw() {
        return ResManager.loadKDString("正在撤回考勤数据，请勿重复操作。", "IntegrationKDString_45", WTC_WTIS_COMMON);
    }
    public static String processWithDraw() {
        return ResManager.loadKDString("考勤数据撤回中，请稍后查看结果。", "IntegrationKDString_46", WTC_WTIS_COMMON);
    }

    public static String withDrawOfSuccess() {
        return ResManager.loadKDString("只能撤回状态为“成功”的考勤数据。", "IntegrationKDString_47", WTC_WTIS_COMMON);
    }
    /**
     * The version fills {0} ahead of the rule that only the creator may push.
     */
    public static String pushMySelfIntegrate(String version) {
        return ResManager.loadKDString("{0}只能推送自己创建的考勤数据推送任务。", "IntegrationKDString_48", WTC_WTIS_COMMON, version);
    }
    public static String drawMySelfIntegrate() {
        return ResManager.loadKDString("只能撤回自己创建的考勤数据推送任务。", "IntegrationKDString_49", WTC_WTIS_COMMON);
    }

    /**
     * Ends in a hyphen, so it acts as a prefix for text joined after it.
     */
    public static String processGenerateTask() {
        return ResManager.loadKDString("考勤数据汇总-", "IntegrationKDString_50", WTC_WTIS_COMMON);
    }

    public static String generateComStatus() {
        return ResManager.loadKDString("只能查看汇总【状态】为“已完成”的考勤数据。", "IntegrationKDString_51", WTC_WTIS_COMMON);
    }

    public static String integrateComStatus() {
        return ResManager.loadKDString("只能查看推送【状态】为“已完成”的考勤数据。", "IntegrationKDString_52", WTC_WTIS_COMMON);
    }

    public static String chooseOrg() {
        return ResManager.loadKDString("请选择考勤组织。", "IntegrationKDString_53", WTC_WTIS_COMMON);
    }

    /**
     * A confirmation question that warns that changing the attendance organization clears the push
     * information; what happens on confirm depends on the caller.
     */
    public static String confirmSure() {
        return ResManager.loadKDString("更改考勤组织，会清空“考勤数据推送信息”,确定继续?", "IntegrationKDString_54", WTC_WTIS_COMMON);
    }

    public static String attDataRule() {
        return ResManager.loadKDString("考勤数据推送规则不能为空，请选择。", "IntegrationKDString_55", WTC_WTIS_COMMON);
    }

    public static String attDataPeriod() {
        return ResManager.loadKDString("考勤期间不能为空，请选择。", "IntegrationKDString_56", WTC_WTIS_COMMON);
    }

    /**
     * The limit of 10 appears only in the text; this method checks no count.
     */
    public static String attDataRuleMax() {
        return ResManager.loadKDString("最多只可选择10条考勤数据推送规则。", "IntegrationKDString_57", WTC_WTIS_COMMON);
    }

    public static String chooseAtPerson() {
        return ResManager.loadKDString("未选择人员或考勤行政组织范围，请先选择。", "IntegrationKDString_58", WTC_WTIS_COMMON);
    }
    public static String chooseRule() {
        return ResManager.loadKDString("请先进行“考勤数据推送规则”选择，请重新选择。", "IntegrationKDString_59", WTC_WTIS_COMMON);
    }
    /**
     * Argument order matters: ruleName fills {0} and periodName fills {1}, reporting an entry line
     * that repeats both.
     */
    public static String chooseSame(String ruleName,String periodName) {
        return ResManager.loadKDString("分录已选择相同的“{0}”和相同的“{1}”。", "IntegrationKDString_60", WTC_WTIS_COMMON, ruleName, periodName);
    }
    /**
     * splitTime is an int in minutes and fills {1}; version fills {0}. The message does not
     * enforce the interval, it only reports it.
     */
    public static String resetPushSplit(String version, int splitTime) {
        return ResManager.loadKDString("{0}重新推送需要间隔{1}分钟，请稍后尝试。", "IntegrationKDString_61", WTC_WTIS_COMMON, version, splitTime);
    }
    /**
     * Reports that only a single task can be pushed at a time.
     */
    public static String pushSingleError() {
        return ResManager.loadKDString("仅支持推送单个任务，请重新选择。", "IntegrationKDString_68", WTC_WTIS_COMMON);
    }

    public static String pushIng() {
        return ResManager.loadKDString("考勤数据推送中", "IntegrationKDString_69", WTC_WTIS_COMMON);
    }
    /**
     * The two status texts explain why push details cannot be viewed: A when the task has not been
     * pushed, B while the downstream system is still fetching data.
     */
    public static String integrateBusStatusA() {
        return ResManager.loadKDString("任务未推送，暂时无法查看推送详情。", "IntegrationKDString_70", WTC_WTIS_COMMON);
    }
    public static String integrateBusStatusB() {
        return ResManager.loadKDString("下游系统正在取数中，请等待取数完成后再试。", "IntegrationKDString_71", WTC_WTIS_COMMON);
    }
    /**
     * The span texts are short labels, each ending in a full stop, naming steps or counts such as
     * queries, data generation, person count and main or sub task.
     */
    public static String spanQuery(){
        return ResManager.loadKDString("查询数据。", "IntegrationKDString_72", WTC_WTIS_COMMON);
    }

    public static String spanAttRecordQuery(){
        return ResManager.loadKDString("考勤项目数据查询。", "IntegrationKDString_73", WTC_WTIS_COMMON);
    }

    public static String spanQtRecordQuery(){
        return ResManager.loadKDString("定额明细数据查询。", "IntegrationKDString_74", WTC_WTIS_COMMON);
    }

    public static String spanAttDataGen(){
        return ResManager.loadKDString("数据汇总生成。", "IntegrationKDString_75", WTC_WTIS_COMMON);
    }

    public static String spanPersonNum(){
        return ResManager.loadKDString("人数。", "IntegrationKDString_76", WTC_WTIS_COMMON);
    }

    public static String spanMainTask(){
        return ResManager.loadKDString("主任务。", "IntegrationKDString_77", WTC_WTIS_COMMON);
    }

    public static String spanSubTask(){
        return ResManager.loadKDString("子任务。", "IntegrationKDString_78", WTC_WTIS_COMMON);
    }

    /**
     * Fixed text saying the attendance file is discarded and the task need not run.
     */
    public static String attFileDiscard(){
        return ResManager.loadKDString("考勤档案已废弃，任务无需执行。", "IntegrationKDString_79", WTC_WTIS_COMMON);
    }

}
