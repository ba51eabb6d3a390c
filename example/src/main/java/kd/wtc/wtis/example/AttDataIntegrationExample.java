/*
 * Drives the integration chain the way a user would and prints what each step shows. putData seeds
 * the rows the forms need, then main runs four steps in order. Step 1 generates a task from the
 * list and reads its result form and stored rows. Step 2 pushes that task, step 3 reports
 * payroll's outcome through SalaryIntegrationService, and step 4 withdraws. The steps share the
 * task and its version. Each form lookup relies on the previous operation having just opened a
 * form on that view, so the calls must keep this order.
 */
package kd.wtc.wtis.example;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormRunner;
import kd.bos.form.control.Label;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtis.enums.IntegrStatusEnum;
import kd.wtc.wtis.mservice.SalaryIntegrationService;

/**
 * Plays the platform's part along the main chain of the plug-in set: puts a small data set into the store, then as
 * a user would creates a generation task, sees its result, pushes it, takes payroll's result back and withdraws.
 */
public class AttDataIntegrationExample {
    /**
     * Fixed ids for the seeded rows, so later steps can pick and filter by them: ADMIN_ORG, RULE
     * and PERIOD are chosen in the pickers of step 1, and OT and AD are the two items the rule
     * lists.
     */
    private static final long USER = 1L, ORG = 2L, ADMIN_ORG = 3L, PERIOD = 4L, OT = 5L, AD = 6L, RULE = 7L;
    /**
     * Ids of the three attendance files, each also used as the file's boid; file() derives the
     * person and personal-period ids from them.
     */
    private static final long WANG = 11L, LI = 12L, ZHAO = 13L;

    public static void main(String[] args) {
        // Set before anything logs, because the slf4j simple logger reads its default level once
        // when it starts.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        // The seeded rows must exist before the list opens, since the pickers below select them by
        // id.
        putData();
        step("1. 生成考勤数据: list wtis_payatttask, addnew, scope, rule/period row, btnjobdispatch");
        ListView genList = FormRunner.openList("wtis_payatttask");
        FormRunner.operate(genList, "addnew");
        // addnew opens the creation form on the list, so the last form the list has shown is that
        // form.
        FormView add = last(genList);
        print("opened " + id(add));
        add.getModel().setValue("useorg", true);
        // The scope entry is emptied before addbatch, so the only org row is the one picked next.
        add.getModel().deleteEntryData("orgentity");
        FormRunner.operate(add, "addbatch");
        // addbatch and newentry each open a list picker on the add form, and pick chooses the
        // given id in it.
        FormRunner.pick((ListView) last(add), ADMIN_ORG);
        FormRunner.operate(add, "newentry");
        FormRunner.pick((ListView) last(add), RULE);
        FormRunner.pick(FormRunner.f7(add, "attperiod", 0), PERIOD);
        FormRunner.operate(add, "btnjobdispatch");
        // The progress form is read from the list view, not from the add form; the print reports
        // whether the add form was already closed.
        FormView progress = last(genList);
        print("opened " + id(progress) + ", add form closed: " + add.isClosed());
        FormRunner.close(progress);
        // Once the progress form is closed, the last form on the list is read as the generation
        // result.
        FormView result = last(genList);
        print("opened " + id(result) + ": " + label(result, "allnum") + ", 成功 " + label(result, "oknum")
                + ", 失败 " + label(result, "failnum") + ", 未执行 " + label(result, "nnum") + ", " + label(result, "taskname1"));
        // An empty filter array loads every task; putData creates none, so index 0 is the task
        // from step 1, and it throws if generation saved no task.
        DynamicObject task = new HRBaseServiceHelper("wtis_payatttask").loadDynamicObjectArray(new QFilter[0])[0];
        // The version links the steps: data rows carry it as their number, and step 3 reports
        // against it.
        String version = task.getString("version");
        print("task " + version + ": taskstatus " + task.getString("taskstatus") + ", genstatus " + task.getString("genstatus"));
        // Before the push, every detail is listed with its generation state.
        details(task, false);
        for (DynamicObject data : rows("wtis_payattdatainfo", new QFilter("number", "=", version))) {
            print("data of " + data.getString("attfilebase.name") + ": " + data.getString("attitem.name") + " = "
                    + data.getString("value"));
        }

        step("2. 推送: list wtis_payattpushtask, push, storage-date confirmation, push scope, push result");
        ListView pushList = FormRunner.openList("wtis_payattpushtask");
        // Push acts on the rows selected in billlistap, so the task is selected by its primary key
        // first.
        FormRunner.select(pushList, "billlistap", task.getPkValue());
        FormRunner.operate(pushList, "push");
        FormView storage = last(pushList);
        print("opened " + id(storage) + ": 存储日期异常 " + label(storage, "errattfile") + " / " + label(storage, "allattfile")
                + ": " + label(storage, "attfilenum1") + ", 继续推送 (ok)");
        // ok continues the push despite the files counted as storage-date errors; the form shown
        // next is read as the push scope.
        FormRunner.operate(storage, "ok");
        FormView scope = last(pushList);
        print("opened " + id(scope) + ", pushtype 1");
        scope.getModel().setValue("pushtype", "1");
        FormRunner.operate(scope, "ok");
        // As in step 1, the form shown after the scope ok is closed, and the next one on the list
        // is read as the push result.
        FormRunner.close(last(pushList));
        FormView pushResult = last(pushList);
        print("opened " + id(pushResult) + ": " + label(pushResult, "taskname") + ", 成功 " + label(pushResult, "oknum")
                + ", 失败 " + label(pushResult, "failnum"));
        // Shows the messages waiting on payroll's queue after the push.
        print("payroll's queue swc.hsas.attdatagenerate_queue: " + MQFactory.get().getMessages("swc.hsas.attdatagenerate_queue"));
        // Reloaded by id, so the printed status is the stored one, not the copy read before the
        // push.
        task = load("wtis_payatttask", task.getLong("id"));
        print("task " + version + ": integratestatus " + task.getString("integratestatus"));
        // From here on, details are filtered to generstatus "1" and show their integration state.
        details(task, true);

        step("3. 薪资核算回写结果: SalaryIntegrationService.setAttRecordState");
        Map<String, Object> recordState = new HashMap<>();
        recordState.put("version", version);
        // successfileid lists file ids; only WANG is in it, so no other file of the version is
        // reported as a success.
        recordState.put("successfileid", List.of(WANG));
        new SalaryIntegrationService().setAttRecordState(recordState);
        print("reported: " + recordState);
        task = load("wtis_payatttask", task.getLong("id"));
        print("task " + version + ": integratestatus " + task.getString("integratestatus") + ", insuccessnum "
                + task.getInt("insuccessnum"));
        details(task, true);

        step("4. 撤回: list wtis_payattpushtask, withdraw");
        // The list is refreshed and the task is selected again before withdraw runs on it.
        FormRunner.operate(pushList, "refresh");
        FormRunner.select(pushList, "billlistap", task.getPkValue());
        FormRunner.operate(pushList, "withdraw");
        // Prints whichever success, tip and error notifications the list showed for withdraw.
        print("notifications " + pushList.shown("success") + pushList.shown("tip") + pushList.shown("error"));
        FormView withdrawResult = last(pushList);
        print("opened " + id(withdrawResult) + ": 成功 " + label(withdrawResult, "oknum") + ", 失败 " + label(withdrawResult, "failnum"));
        task = load("wtis_payatttask", task.getLong("id"));
        print("task " + version + ": integratestatus " + task.getString("integratestatus"));
        details(task, true);
    }

    /** The platform's data: user, orgs, period, items, three files (one discarded) with records, an integration rule. */
    private static void putData() {
        // The current user and org are set ahead of every save and form operation.
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setOrgId(ORG);
        save("bos_user", "id", USER, "name", "张三");
        save("bos_org", "id", ORG, "name", "考勤组织");
        save("haos_adminorghr", "id", ADMIN_ORG, "name", "行政组织");
        // The period master is saved without an id, so its generated id is read back from the
        // returned row and used as the entry's masterid.
        long master = save("wtp_attperiod", "name", "2024年").getLong("id");
        // day(1, 1) to day(1, 31) spans the first month, the same span file() gives each personal
        // period.
        save("wtp_attperiodentry", "id", PERIOD, "name", "2024-01", "masterid", master, "begindate", day(1, 1), "enddate", day(1, 31));
        save("wtbd_attitem", "id", OT, "boid", OT, "name", "加班时长", "number", "OT", "dataaccuracy", 2, "precisiontail", "1");
        save("wtbd_attitem", "id", AD, "boid", AD, "name", "出勤天数", "number", "AD", "dataaccuracy", 1, "precisiontail", "1");
        // The files differ in usablestatus, settle status and overtime: WANG "0"/"1", LI "0"/"0",
        // ZHAO "-1"/"1".
        file(WANG, "王小明", "0", "1", "1.50");
        file(LI, "李小红", "0", "0", "2.00");
        file(ZHAO, "赵小刚", "-1", "1", "3.00");
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtis_integrationrule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        // Each {name, value} pair is set on the rule in turn, so a rule field is added by adding a
        // pair to this table.
        for (Object[] kv : new Object[][] {{"id", RULE}, {"number", "R01"}, {"name", "月度考勤集成"}, {"enable", "1"}, {"status", "C"},
                {"datasource", "A"}, {"specialset", "D"}, {"issendqtdata", false}, {"checkbatch", false}, {"issumcomp", false}}) {
            rule.set((String) kv[0], kv[1]);
        }
        // Two entry rows name the items the rule integrates, OT and AD, by id in attitemld.
        rule.getDynamicObjectCollection("entryentity").addNew().set("attitemld", OT);
        rule.getDynamicObjectCollection("entryentity").addNew().set("attitemld", AD);
        rules.save(rule);
        print("data: user 张三, org 考勤组织, admin org 行政组织, period 2024-01, items 加班时长/出勤天数, rule R01 (records, special set D), "
                + "files 王小明, 李小红 (settle record not normal), 赵小刚 (discarded)");
    }

    /** A file (id = boid) of a person, its period, settle record and seal state, and a day's record of both items. */
    private static void file(long id, String name, String usable, String settleStatus, String overtime) {
        // The person id is the file id plus 100 (111 for WANG), apart from every fixed id and file
        // id.
        save("wtp_attendperson", "id", id + 100, "name", name, "number", "P" + id);
        // The tag is an unsaved row kept inside the file, holding only attendstatus "1".
        DynamicObject tag = new DynamicObject(new DynamicObjectType("wtp_atttag"));
        tag.set("attendstatus", "1");
        // GregorianCalendar counts months from 0, so 11 is the last month; this far end serves as
        // both bsled and enddate, leaving the file open past the period.
        Date end = new GregorianCalendar(2999, 11, 31).getTime();
        save("wtp_attfilebase", "id", id, "boid", id, "number", "F" + id, "name", name, "attperson", id + 100, "org", ORG,
                "affiliateadminorg", ADMIN_ORG, "usablestatus", usable, "atttag", tag, "iscurrentversion", true,
                "bsed", day(1, 1), "bsled", end, "startdate", day(1, 1), "enddate", end);
        // The personal-period id is the file id plus 200 (211 for WANG); the settle record below
        // points at it.
        save("wtp_perattperiod", "id", id + 200, "attfilebo", id, "attperiodentry", PERIOD,
                "perattbegindate", day(1, 1), "perattenddate", day(1, 31));
        // busstatus takes settleStatus, the only value that sets LI's settle record apart from
        // WANG's.
        save("wtte_settleinfo", "perattperiod", id + 200, "storagedate", day(2, 1), "busstatus", settleStatus);
        save("wtp_attstateinfo", "attfilebo", id, "storageto", day(1, 31));
        // One base record on day(1, 10) per file; its generated id links the two detail rows
        // below.
        long base = save("wtdtd_attrecordbase", "perattperiodid", PERIOD, "attfileid", id, "attfilevid", id, "personid", id + 100,
                "owndate", day(1, 10), "perperiodbegindate", day(1, 1), "perperiodenddate", day(1, 31)).getLong("id");
        // The overtime text is parsed as a BigDecimal ("1.50" for WANG), while attendance days is
        // always 1.
        save("wtdtd_attrecorddetail", "attmain", base, "attitemid", OT, "owndate", day(1, 10), "valuelong", new BigDecimal(overtime));
        save("wtdtd_attrecorddetail", "attmain", base, "attitemid", AD, "owndate", day(1, 10), "valuelong", BigDecimal.ONE);
    }

    /**
     * Prints one line per detail of the task. With pushed false, every detail is listed with
     * taskdetailstate and exinfo. With pushed true, only details with generstatus "1" are listed,
     * with integrstatus turned into its description by IntegrStatusEnum and with integrexinfo. A
     * null info leaves just the state on the line.
     */
    private static void details(DynamicObject task, boolean pushed) {
        QFilter filter = new QFilter("taskid", "=", task.getLong("id"));
        for (DynamicObject detail : rows("wtis_payatttaskdetail", pushed ? filter.and("generstatus", "=", "1") : filter)) {
            String state = pushed ? IntegrStatusEnum.getDesc(detail.getString("integrstatus")) : detail.getString("taskdetailstate");
            String info = detail.getString(pushed ? "integrexinfo" : "exinfo");
            print(detail.getString("attfile.name") + ": " + state + (info == null ? "" : " " + info));
        }
    }

    /**
     * Saves a new row of entity from alternating name and value arguments and returns what saveOne
     * gives back; callers read generated ids from that row. An odd argument count throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.saveOne(row);
    }

    private static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    private static DynamicObject[] rows(String entity, QFilter filter) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * month is 1-based here and shifted for GregorianCalendar's 0-based month, so day(2, 1) is the
     * first day of the second month of the fixed year.
     */
    private static Date day(int month, int day) {
        return new GregorianCalendar(2024, month - 1, day).getTime();
    }

    /**
     * The most recently shown form of a view; it throws IndexOutOfBoundsException when the view
     * has shown none.
     */
    private static FormView last(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    private static String id(FormView view) {
        return view.getFormShowParameter().getFormId();
    }

    /**
     * The control is cast to Label, so key must name a label; a missing or other control fails
     * with an exception.
     */
    private static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    private static void step(String caption) {
        System.out.println();
        System.out.println(caption);
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
