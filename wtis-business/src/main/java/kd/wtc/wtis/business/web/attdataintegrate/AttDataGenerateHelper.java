/*
 * Keeps the records of a pay attendance data task up to date through its generation and
 * integration stages. Generation turns grouped attendance results into pay attendance data rows,
 * marks each task detail row as succeeded, duplicate or not executed, and saves both in one
 * transaction. It then tallies per-person and per-file counts onto the task and its sub-task.
 * Integration recomputes pushed, failed, withdrawn and not-executed counts from the detail rows. A
 * start timestamp written by updateAttDataIntegrateState is turned into a push duration once no
 * detail is still pushing; rollback deletes the generated rows and resets the task status.
 */
package kd.wtc.wtis.business.web.attdataintegrate;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.Transactional;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.wtc.wtis.business.attdata.BeforeSavePayAttDataInfoEvent;
import kd.sdk.wtc.wtis.business.attdata.PayAttDataInfoExtPlugin;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;
import kd.wtc.wtis.common.model.AttDetailsDto;
import kd.wtc.wtis.common.model.AttFileGroupDto;

/**
 * @Description 考勤数据生成工具类
 */
public class AttDataGenerateHelper {

  /**
   * 获取服务对象
   */

  private static HRBaseServiceHelper taskDetailHelper =
      new HRBaseServiceHelper("wtis_payatttaskdetail");

  /**
   * Loads and updates the task header rows; every count, status and timing field below is written
   * to this entity.
   */
  private static HRBaseServiceHelper attDataGenerateServiceHelper =
      new HRBaseServiceHelper("wtis_payatttask");

  /**
   * Targets the same detail entity as taskDetailHelper; this one serves task-id queries and that
   * one serves sub-task loads and updates during generation.
   */
  private static HRBaseServiceHelper attDataDetServiceHelper =
      new HRBaseServiceHelper("wtis_payatttaskdetail");

  /**
   * Writes, loads and deletes the generated pay attendance data rows that hang off a task detail
   * through their taskdetail field.
   */
  private static HRBaseServiceHelper payAttDataInfoHelper =
      new HRBaseServiceHelper("wtis_payattdatainfo");

  private static final Log logger = LogFactory.getLog(AttDataGenerateHelper.class);

  /**
   * 考勤档案分组
   *
   * @param attFileList 考勤档案对象集合
   * @param attFileSource 考勤档案来源
   * @return 考勤档案
   */
  private static Map<Long, List<DynamicObject>> attFileSort(List<DynamicObject> attFileList,
      String attFileSource) {
    // Keys are attendance person ids. Source "A" reads the id through the reference path
    // "attperson.id", and "C" reads the raw "attperson" field. Any other source leaves the key at
    // 0, so all rows land in one group.
    Map<Long, List<DynamicObject>> attPersonMap = new HashMap<>(16);
    for (DynamicObject attFile : attFileList) {
      long attPersonId = 0;
      if ("A".equals(attFileSource)) {
        attPersonId = attFile.getLong("attperson.id");
      } else if ("C".equals(attFileSource)) {
        attPersonId = attFile.getLong("attperson");
      }
      // Appends to the person's existing list or starts a new one, so a person's rows keep their
      // input order.
      List<DynamicObject> attFileByPerson =
          attPersonMap.get(attPersonId) == null ? new ArrayList<>(10) : attPersonMap.get(attPersonId);
      attFileByPerson.add(attFile);
      attPersonMap.put(attPersonId, attFileByPerson);
    }
    return attPersonMap;
  }

  /**
   * 修改考勤数据生成对象各人数字段
   *
   * @param attDataGenerate 考勤数据生成
   * @param attPersonMap 考勤档案
   * @return 考勤数据生成
   */
  public static DynamicObject updateAttDataGenerate(DynamicObject attDataGenerate,
      Map<Long, List<DynamicObject>> attPersonMap, WTCCalSubTaskEntity subTask) {
    // Counts are per person, not per row. Any row with generstatus "0" makes the person failed.
    // Otherwise at least one "1" makes the person succeeded. A person with neither, e.g. rows
    // [2,2], counts in neither tally and so falls into the not-run remainder.
    int genSuccessNumCount = 0;
    int genSuccessFlag = 0;
    int genFailNumCount = 0;
    boolean isGenFail = false;
    // 计算考勤数据生成各人数字段
    Set<Map.Entry<Long, List<DynamicObject>>> attPersonEntries = attPersonMap.entrySet();
    for (Map.Entry<Long, List<DynamicObject>> attPersonEntry : attPersonEntries) {
      List<DynamicObject> attFileByPerson = attPersonEntry.getValue();
      for (DynamicObject attFile : attFileByPerson) {
        String generStatus = attFile.getString("generstatus");
        if ("0".equals(generStatus)) {
          isGenFail = true;
        } else if ("1".equals(generStatus)) {
          ++genSuccessFlag;
        }
      }
      // Example: rows [1,0] count as failed, rows [1,1] as succeeded.
      if (isGenFail) {
        ++genFailNumCount;
      }
      if (!isGenFail && genSuccessFlag > 0) {
        ++genSuccessNumCount;
      }
      // Reset before the next person so one person's flags cannot leak into the next.
      isGenFail = false;
      genSuccessFlag = 0;
    }
    // The not-run figure is derived as total minus succeeded minus failed. For example, total 10
    // with 6 succeeded and 2 failed gives 2.
    int allGenExNum = attDataGenerate.getInt("totalattperson");
    // 执行人数及生成成功人数
    attDataGenerate.set("runattperson", genSuccessNumCount + genFailNumCount);
    attDataGenerate.set("succeedattperson", genSuccessNumCount);
    // 生成失败人数
    attDataGenerate.set("failedattperson", genFailNumCount);
    // 剩余人数
    attDataGenerate.set("notrunattperson", allGenExNum - genSuccessNumCount - genFailNumCount);


    // 考勤档案数量
    setAttFileNum(attPersonMap, attDataGenerate, subTask);
    // 成功人数
    subTask.setSucceedAttPerson(genSuccessNumCount);
    // 失败数量
    subTask.setFailedAttPerson(genFailNumCount);
    subTask.setRunAttPerson(subTask.getSucceedAttPerson() + subTask.getFailedAttPerson());
    subTask.setNotRunAttPerson(allGenExNum - genSuccessNumCount - genFailNumCount);
    // 状态转换操作，保存更新对象成功后调用
    boolean success = WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(),
        subTask.getTaskId(), subTask, "wtis_payatt");
    // A refused state transfer aborts the update with an exception, so callers never get back
    // counts for a sub-task whose state did not change.
    if (!success) {
      throw new IllegalArgumentException(
          ResManager.loadKDString("子任务状态异常", "TieExporterStdImpl_8", "wtc-wtis-business"));
    }
    return attDataGenerate;
  }

  /**
   * 更新考勤档案各数量字段
   *
   * @param attPersonMap 考勤档案
   * @param attDataGenerate 考勤数据生成
   */
  private static void setAttFileNum(Map<Long, List<DynamicObject>> attPersonMap,
      DynamicObject attDataGenerate, WTCCalSubTaskEntity subTask) {
    // 先去重
    Map<Long, List<DynamicObject>> boid2Files = new HashMap<>();
    // Regroups each person's rows by attendance file boid, so the same success/failure rule below
    // counts files instead of persons. putAll replaces rather than merges, so a boid found under
    // two persons keeps the later list.
    Collection<List<DynamicObject>> values = attPersonMap.values();
    for (List<DynamicObject> value : values) {
      Map<Long, List<DynamicObject>> boid2PartFiles = value.stream()
          .collect(Collectors.groupingBy(dyn -> dyn.getLong("attfileboid.id")));
      boid2Files.putAll(boid2PartFiles);
    }

    // Same rule as the person tally: any "0" row fails the file, otherwise at least one "1" makes
    // it succeed.
    int genSuccessNumCount = 0;
    int genSuccessFlag = 0;
    int genFailNumCount = 0;
    boolean isGenFail = false;
    // 计算考勤数据生成各人数字段
    Set<Map.Entry<Long, List<DynamicObject>>> entries = boid2Files.entrySet();
    for (Map.Entry<Long, List<DynamicObject>> entry : entries) {
      List<DynamicObject> attFileByPerson = entry.getValue();
      for (DynamicObject attFile : attFileByPerson) {
        String generStatus = attFile.getString("generstatus");
        if ("0".equals(generStatus)) {
          isGenFail = true;
        } else if ("1".equals(generStatus)) {
          ++genSuccessFlag;
        }
      }
      if (isGenFail) {
        ++genFailNumCount;
      }
      if (!isGenFail && genSuccessFlag > 0) {
        ++genSuccessNumCount;
      }
      isGenFail = false;
      genSuccessFlag = 0;
    }
    // Only the sub-task receives file counts; the header is read for its totalattfile figure and
    // is not written.
    int allGenExNum = attDataGenerate.getInt("totalattfile");
    subTask.setSucceedAttFile(genSuccessNumCount);
    subTask.setFailedAttFile(genFailNumCount);
    subTask.setRunAttFile(subTask.getSucceedAttFile() + subTask.getFailedAttFile());
    subTask.setNotRunAttFile(allGenExNum - genSuccessNumCount - genFailNumCount);
  }

  /**
   * 更新所有考勤数据生成任务对对象
   *
   * @param detailDyns 任务详情对象集合
   * @param subTaskDyn 计薪子任务对象
   */
  public static void updateAllAttDataGenerates(List<DynamicObject> detailDyns,
      DynamicObject subTaskDyn, WTCCalSubTaskEntity subTask) {
    // 考勤档案分组
    Map<Long, List<DynamicObject>> attPersonMap = attFileSort(detailDyns, "A");
    // 更新考勤数据生成明细各数量字段和考勤数据生成
    updateAttDataGenerate(subTaskDyn, attPersonMap, subTask);
  }

  /**
   * 更新考勤数据生成
   *
   * @param numberList 编号集合
   * @param status 状态
   */
  public static void updateAttDataStatus(List<String> numberList, String status) {
    // Loads every header whose number is in the list and saves them in one batch update.
    QFilter filter = new QFilter("number", "in", numberList);
    // 查询所有的和编号相同的考勤数据生成
    DynamicObject[] attDataGenerates =
        attDataGenerateServiceHelper.loadDynamicObjectArray(filter.toArray());
    for (DynamicObject attDataGenerate : attDataGenerates) {
      attDataGenerate.set("status", status);
    }
    attDataGenerateServiceHelper.update(attDataGenerates);
  }

  /**
   * 更新考勤数据生成
   *
   * @param taskId 任务Id
   * @param status 任务状态
   */
  public static void updateAttDataStatus(String status, Long taskId) {
    // Besides the given task status, the generation status is always forced to ERROR, so this
    // overload also serves as the failure and rollback marker.
    QFilter filter = new QFilter("id", "=", taskId);
    // 按任务Id查询考勤数据生成
    DynamicObject attDataGenerate = attDataGenerateServiceHelper.loadDynamicObject(filter);
    attDataGenerate.set("taskstatus", status);
    attDataGenerate.set(AttDataIntegrateConstants.GENSTATUS, AttDataIntegrateConstants.ERROR);
    attDataGenerateServiceHelper.updateOne(attDataGenerate);
  }

  /**
   * 更新考勤数据集成任务数据
   *
   * @param taskId 任务Id
   */
  public static void updateAttDataIntegrate(Long taskId) {
    // Passing no push start time makes the duration step fall back to the start timestamp stored
    // on the header.
    updateAttDataIntegrate(taskId, null, null);
  }

  /**
   * 更新考勤数据集成任务数据
   *
   * @param taskId 任务Id
   * @param pushTimeMillis 推送开始时间
   */
  public static void updateAttDataIntegrate(Long taskId, Long pushTimeMillis, Date pushDate) {
    DynamicObject attDataGenerate = builtAttDataGenerate(taskId, pushTimeMillis, pushDate);
    // Skips the update when no header object was built.
    if (attDataGenerate == null) {
      return;
    }
    attDataGenerateServiceHelper.updateOne(attDataGenerate);
  }

  private static DynamicObject builtAttDataGenerate(Long taskId, Long pushTimeMillis, Date pushDate) {
    // 按任务Id查询考勤数据生成
    QFilter filter = new QFilter("id", "=", taskId);
    // Only detail rows with generstatus "1" (generation succeeded) take part in the integration
    // counts, grouped per attendance person.
    DynamicObject attDataGenerate = attDataGenerateServiceHelper.loadDynamicObject(filter);
    // 查询生成成功的任务详情
    QFilter attDataFilter = new QFilter("taskid", "=", taskId);
    attDataFilter.and(new QFilter("generstatus", "=", "1"));
    DynamicObject[] attDataDets =
        attDataDetServiceHelper.query("id,integrstatus,attfileboid,attperson",
            attDataFilter.toArray());
    List<DynamicObject> attDataDetList = new ArrayList<>(10);
    Collections.addAll(attDataDetList, attDataDets);
    Map<Long, List<DynamicObject>> attPersonMap =
        attFileSort(attDataDetList, "A");
    // Per-person tallies: any integrstatus "3" row marks the person failed, and any "6" row marks
    // the person not executed. The person succeeded only if every row is "2" or "4", and was
    // withdrawn only if every row is "5".
    int inSuccessNumCount = 0;
    int inSuccessFlag = 0;
    int inFailNumCount = 0;
    boolean isInFail = false;
    boolean isInEct = false;
    int inWithDrawNumCount = 0;
    int inWithDrawNumFlag = 0;
    // 计算考勤数据集成各人数字段
    int notInNum = 0;
    Set<Map.Entry<Long, List<DynamicObject>>> attPersonEntries = attPersonMap.entrySet();
    // 是否存在推送中
    boolean existPushIngStatue = false;
    for (Map.Entry<Long, List<DynamicObject>> attPersonEntry : attPersonEntries) {
      List<DynamicObject> attFileByPerson = attPersonEntry.getValue();
      for (DynamicObject attFile : attFileByPerson) {
        String integrStatus = attFile.getString("integrstatus");
        // A single row still at "0" or "1" anywhere in the task keeps the overall status, business
        // status and duration below from being finalised.
        if (WTCStringUtils.equals(integrStatus, "0")
            || WTCStringUtils.equals(integrStatus, "1")) {
          existPushIngStatue = true;
        }
        if ("3".equals(integrStatus)) {
          isInFail = true;
        } else if ("2".equals(integrStatus) || "4".equals(integrStatus)) {
          ++inSuccessFlag;
        } else if ("6".equals(integrStatus)) {
          isInEct = true;
        }
        if ("5".equals(integrStatus)) {
          ++inWithDrawNumFlag;
        }
      }
      if (isInFail) {
        ++inFailNumCount;
      }
      if (isInEct){
        ++notInNum;
      }
      // Comparing against the list size demands that all rows match. For example, rows [2,4]
      // succeed, while [2,3] fail and are not counted as succeeded.
      if (inSuccessFlag == attFileByPerson.size()) {
        ++inSuccessNumCount;
      }
      // Rows [5,5] count as withdrawn, but [2,5] count as neither withdrawn nor succeeded.
      if (inWithDrawNumFlag == attFileByPerson.size()) {
        ++inWithDrawNumCount;
      }
      // Reset per person so each person's rows are judged alone.
      isInFail = false;
      isInEct = false;
      inSuccessFlag = 0;
      inWithDrawNumFlag = 0;
    }
    // 执行人数及集成成功人数
    attDataGenerate.set("inexnum", inSuccessNumCount + inFailNumCount);
    // A person can be both failed and not executed, e.g. rows [3,6], since both flags are checked
    // independently.
    attDataGenerate.set("insuccessnum", inSuccessNumCount);
    // 集成失败人数
    attDataGenerate.set("infailnum", inFailNumCount);
    // 被撤回
    attDataGenerate.set("inwithdrawnum", inWithDrawNumCount);
    attDataGenerate.set("notinexnum", notInNum);
    // The last push time changes only when a push date is supplied; the plain single-argument
    // overload leaves it untouched.
    if (pushDate != null){
      attDataGenerate.set(AttDataIntegrateConstants.LAST_PUSH_TIME, pushDate);
    }
    if (!existPushIngStatue){
      // 没有数据推送中
      attDataGenerate.set("integratestatus", "C");

      // 驱动考勤数据集成业务状态
      attDataGenerate.set(AttDataIntegrateConstants.INTEGRATEBUSSTATUS, SeeAttDataHelper.getInstance()
          .getStatusByNums(inSuccessNumCount, inFailNumCount + notInNum, 0));

      // 推送时长
      Long pushTime = pushTimeMillis;
      // Without an explicit start time, inconsumetime is expected to still hold the start
      // timestamp written by updateAttDataIntegrateState.
      if (pushTime == null) {
        pushTime = attDataGenerate.getLong("inconsumetime");
      }
      // Only a start time less than 86400000 ms ago is turned into a duration. For example, a
      // start 5000 ms before now stores 5000. A value that is already a duration, such as 5000, is
      // far below the cutoff and is left unchanged.
      if (pushTime > System.currentTimeMillis() - 86400000L) {
        attDataGenerate.set("inconsumetime",
            (System.currentTimeMillis() - pushTime));
      }
    }
    return attDataGenerate;
  }

  /**
   * 展示界面
   *
   * @param paramHashMap 参数
   * @param formId 表单id
   * @param view 页面
   */
  public static void showDetailPage(Map<String, Object> paramHashMap, String formId,
      IFormView view) {
    // Opens the given form in a new main tab with the whole map as custom parameters. Only the two
    // known form ids get a version-based caption.
    FormShowParameter showParameter = new FormShowParameter();
    showParameter.setFormId(formId);
    if ("wtis_seeattcreatedata".equals(formId)) {
      showParameter
          .setCaption(IntegrationKDString.seeCreateDate((String) paramHashMap.get("version")));
    } else if ("wtis_seeattintegrdata".equals(formId)) {
      showParameter.setCaption(IntegrationKDString.seeIntDate((String) paramHashMap.get("version")));
    }

    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    showParameter.setCustomParams(paramHashMap);
    // Appending the record id to the current page id gives each record's page its own id.
    if (paramHashMap.get("id") != null) {
      showParameter.setPageId(view.getPageId() + paramHashMap.get("id"));
    }
    view.showForm(showParameter);
  }

  /**
   * 根据任务Id获取考勤数据生成任务详情
   *
   * @param taskId 任务Id
   * @return 任务详情对象集合
   */
  public static DynamicObject[] getAttFileIdByFilter(Long taskId, QFilter filter) {
    // The task filter is always applied; an optional extra filter is passed along with it.
    List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
    qFilters.add(new QFilter("taskid", "=", taskId));
    if (null != filter) {
      qFilters.add(filter);
    }
    return attDataDetServiceHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
  }

  /**
   * 根据编号获取考勤数据生成对象集合
   *
   * @param number 考勤数据生成数据生成编号
   * @return 考勤数据生成对象集合
   */
  public static DynamicObject[] getGenerateAttDataByNumber(String number) {
    // An "in" filter holding a single number, so it matches only headers with exactly that number.
    QFilter filter = new QFilter("number", "in", number);
    return attDataGenerateServiceHelper.loadDynamicObjectArray(new QFilter[] {filter});
  }

  /**
   * 生成薪资发放任务详情数据(新版本)
   *
   * @param taskDyn 列表对象
   * @param attFileGroupDtos 按人分组档案数据
   * @param orgid 核算组织
   */
  @Transactional
  public static List<DynamicObject> generateAttDetailDataNew(DynamicObject taskDyn,
      List<AttFileGroupDto> attFileGroupDtos, BeforeSavePayAttDataInfoEvent beforeSaveEvent,
      Map<Long, Long> attFileBoId2DetailId, Long subTaskId, Long orgid, String attPeriodName) {
    // Output rows for every attendance file that had results and was neither skipped nor already
    // generated.
    List<DynamicObject> attFileVersionDoList = new ArrayList<>(attFileGroupDtos.size());
    String version = taskDyn.getString("version");
    Long integrationrule = taskDyn.getLong("integrationrule.id");
    Long attperiodentry = taskDyn.getLong("attperiodentry.id");
    List<Long> attFileIds = attFileGroupDtos.stream().map(AttFileGroupDto::getAttfileid)
        .collect(Collectors.toList());
    // 获取已存在明细数据id
    List<Long> existAttFileIdList = loadAttEditionDetData(integrationrule, attperiodentry, attFileIds);
    logger.info("AttDataGenerate existAttFileIdList : {}", existAttFileIdList);
    // needFailId collects task detail ids to mark as already generated. notExcuteId2Msg maps task
    // detail ids to the reason they were not executed.
    List<Long> needFailId = new ArrayList<>(attFileGroupDtos.size());
    Map<Long, String> notExcuteId2Msg = new HashMap<>(attFileGroupDtos.size());
    for (AttFileGroupDto attFile : attFileGroupDtos) {
      // 需要计薪的计薪项目
      List<AttDetailsDto> attDetails = attFile.getAttDetails();
      int index = 0;
      if (WTCCollections.isNotEmpty(attDetails)) {
        List<DynamicObject> attFileVersionCheckList = new ArrayList<>(attDetails.size());
        // 状态为2的数据不执行
        if (2 != attFile.getStatus()) {
          // Ids are reserved for every result of the group up front, but index only advances for
          // rows actually built, so ids stay in result order.
          long[] ids = getIds(attDetails);
          for (AttDetailsDto attDetail : attDetails) {
            if (existAttFileIdList.contains(attFile.getAttfileid())) {
              // 数据重新生成的考勤档案，更改状态为重复生成
              needFailId.add(attFileBoId2DetailId.get(attFile.getAttfileid()));
            } else {
              DynamicObject attFileDetailData = payAttDataInfoHelper.generateEmptyDynamicObject();
              Long id = ids[index++];
              attFileDetailData.set("taskdetail", attFileBoId2DetailId.get(attFile.getAttfileid()));
              // 填充每一个属性，进行存库
              packageAttFileDetailData(version, integrationrule, attperiodentry, attFile, attDetail,
                  attFileDetailData, id);
              attFileVersionCheckList.add(attFileDetailData);
            }
          }
          if (!attFileVersionCheckList.isEmpty()) {
            attFileVersionDoList.addAll(attFileVersionCheckList);
          }
        } else {
          notExcuteId2Msg.put(attFileBoId2DetailId.get(attFile.getAttfileid()), attFile.getMsg());
        }
      } else {
        // A group without results gets a period-based "no result" message unless it is status 2,
        // which keeps its own message.
        if (2 != attFile.getStatus()){
          notExcuteId2Msg.put(attFileBoId2DetailId.get(attFile.getAttfileid()),
              IntegrationKDString.notResultError(attPeriodName));
        } else {
          notExcuteId2Msg.put(attFileBoId2DetailId.get(attFile.getAttfileid()), attFile.getMsg());
        }

      }
    }

    DynamicObject[] taskDetails;
    try {
      // 更新任务详情
      taskDetails = taskDetailHelper.loadDynamicObjectArray(
          new QFilter[] {new QFilter("subtaskid", "=", subTaskId)});
      for (DynamicObject taskDetail : taskDetails) {
        // Duplicates take priority over not-executed messages when a detail id is in both maps.
        if (needFailId.contains(taskDetail.getLong("id"))) {
          taskDetail.set("taskdetailstate", WTCTaskDetailStatus.NOT_ACCOUNT.getCode());
          taskDetail.set("exinfo", ResManager.loadKDString("数据已经生成", "AttDataGenerateHelper_3", "wtc-wtis-business"));
          taskDetail.set("generstatus", AttDataIntegrateConstants.GENSTATU_TWO);
          taskDetail.set(AttDataIntegrateConstants.INTEGR_DOWN, Boolean.FALSE);
        } else {
          if (notExcuteId2Msg.get(taskDetail.getLong("id"))!=null){
            taskDetail.set("taskdetailstate", WTCTaskDetailStatus.NOT_ACCOUNT.getCode());
            taskDetail.set("exinfo", notExcuteId2Msg.get(taskDetail.getLong("id")));
            taskDetail.set("generstatus", AttDataIntegrateConstants.GENSTATU_TWO);
            taskDetail.set(AttDataIntegrateConstants.INTEGR_DOWN, Boolean.FALSE);
          } else {
            taskDetail.set("taskdetailstate", WTCTaskDetailStatus.SUCCESS.getCode());
            taskDetail.set("generstatus", AttDataIntegrateConstants.GENSTATU_ONE);
            taskDetail.set("integrstatus",
                AttDataIntegrateConstants.INTEGRATESTATU_ZERO);
            taskDetail.set(AttDataIntegrateConstants.INTEGR_DOWN, Boolean.TRUE);
          }
        }
        // Creator and organization are stamped on every detail row whatever its outcome.
        taskDetail.set("creator", RequestContext.get().getCurrUserId());
        taskDetail.set("org", orgid);
      }
      // 保存明细
      if (!attFileVersionDoList.isEmpty()) {
        // 保存明细前触发插件的预留接口
        beforeSaveEvent.setPayAttDataInfoList(Collections.unmodifiableList(attFileVersionDoList));
        // The event receives an unmodifiable list, so an extension can only swap in a different
        // list. The rows saved are whatever the event holds afterwards, and a null or empty result
        // saves nothing.
        beforeSavePayAttDataInfo(beforeSaveEvent);
        List<DynamicObject> payAttDataInfoList = beforeSaveEvent.getPayAttDataInfoList();
        if (WTCCollections.isNotEmpty(payAttDataInfoList)) {
          payAttDataInfoHelper.save(payAttDataInfoList.toArray(new DynamicObject[0]));
        }
      }
      // Detail rows are updated after the data rows are saved, inside the same transaction as the
      // save.
      taskDetailHelper.update(taskDetails);
    } catch (Exception e) {
      // 异常抛出后事务整体回滚
      logger.error("AttDataGenerate Fail Numbers : {}", version, e);
      throw e;
    }
    // Returns the updated task detail rows, which callers can feed into the person and file
    // tallies.
    return Arrays.asList(taskDetails);
  }

  /**
   * 填充属性，生成动态对象
   *
   * @param number 考勤数据生成编号
   * @param integrationrule 集成方案
   * @param attperiodentry 考勤期间分录
   * @param attFile 计算数据
   * @param attDetail 单个汇总结果
   * @param attFileDetailData 需要填充的动态对象
   * @param id ormId
   */
  public static void packageAttFileDetailData(String number, Long integrationrule,
      Long attperiodentry,
      AttFileGroupDto attFile, AttDetailsDto attDetail, DynamicObject attFileDetailData, Long id) {
    // The caller supplies the id, taken from the batch reserved by getIds, so data rows get their
    // ids before they are saved.
    attFileDetailData.set("id", id);
    // The number field receives the task's version string passed in by the caller.
    attFileDetailData.set("number", number);
    attFileDetailData.set("integrationrule", integrationrule);
    attFileDetailData.set("attperiodentry", attperiodentry);
    attFileDetailData.set("datatype", 0);
    // The generation status is copied straight from the group's status.
    attFileDetailData.set("generstatus", attFile.getStatus());
    attFileDetailData.set("attfilebase", attFile.getAttfileid());
    attFileDetailData.set("attfile", attDetail.getAttFileId());
    // The external code is derived from the id, e.g. id 123 becomes "WTC_123".
    attFileDetailData.set("idcode", "WTC_" + id);
    attFileDetailData.set("attitem", attDetail.getAttItemId());
    // 结果值
    attFileDetailData.set("value", attDetail.getValue());
    // The string copy is written without an exponent, e.g. a value of 1E+2 is stored as "100".
    attFileDetailData.set("valuestr", attDetail.getValue().toPlainString());
    // 汇总起始日期
    attFileDetailData.set("perperiodbegindate", attDetail.getSumBeginDate());
    // 汇总结束日期
    attFileDetailData.set("perperiodenddate", attDetail.getSumEndDate());
    // 归属日期
    attFileDetailData.set("owndate", attDetail.getOwnDate());
    // 核算数据来源，数据类型
    attFileDetailData.set("datasource", attDetail.getDataType());
    // 封存操作时间
    attFileDetailData.set("sealopertime", attDetail.getStorageDate());
    // 结算信息
    attFileDetailData.set("settleinfo", attDetail.getSettleInfoId());
    // 实际创建人
    attFileDetailData.set("creator", RequestContext.get().getCurrUserId());
  }

  /**
   * 获取已存在一个方案和一个期间下，以某人为主体的考勤数据(人月初)
   *
   * @param integrationrule 集成方案
   * @param attperiodentry 期间分录
   * @param attFileIds 考勤档案id
   * @return 已存在数据的考勤档案id
   */
  public static List<Long> loadAttEditionDetData(Long integrationrule, Long attperiodentry,
      List<Long> attFileIds) {
    // A file counts as existing only with a successful generation for this rule and period, and an
    // integration status other than 3, 4 or 5.
    QFilter q1 = new QFilter("integrationrule.id", "=", integrationrule);
    QFilter q2 = new QFilter("attperiodentry.id", "=", attperiodentry);
    QFilter q3 = new QFilter("attfilebase.boid", "in", attFileIds);
    QFilter q4 = new QFilter("generstatus", "=", "1"); // 生成状态为成功
    QFilter q5 = new QFilter("integrstatus", "!=", "3").and("integrstatus", "!=", "5")
        .and("integrstatus", "!=", "4");// 排除集成状态为3、4、5的明细
    DynamicObject[] existList =
        payAttDataInfoHelper.loadDynamicObjectArray(new QFilter[] {q1, q2, q3, q4, q5});

    // Returns attfilebase.id per matching row, so a file with several rows appears several times.
    return Arrays.stream(existList).map(obj -> obj.getLong("attfilebase.id"))
        .collect(Collectors.toList());
  }

  /**
   * 批量生成ID
   *
   * @param attDetails 结果集合
   * @return long[]
   */
  private static long[] getIds(List<AttDetailsDto> attDetails) {
    // Reserves exactly one id per result, which the caller consumes in order.
    return ORM.create().genLongIds("wtis_atteditiondet",
        attDetails.size());
  }


  /**
   * 根据任务Id 删除某个方案某个期间生成的考勤数据(人月初)
   *
   * @param taskId 任务Id
   */
  public static void deleteAttEditionDetByNumber(Long taskId) {
    // Task detail ids are looked up for this single task and flattened into a set, so each id is
    // used once.
    Map<Long, List<Long>> detailIdsByTaskIds =
        SeeAttDataHelper.getInstance().getDetailIdsByTaskIds(Collections.singletonList(taskId));

    // 先获得所有任务详情,再删除明细
    Set<Long> detailIds = detailIdsByTaskIds.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
    // Deletes only generated data rows; the task detail rows themselves are kept.
    QFilter deleteFilterTaskDetailData = new QFilter("taskdetail", "in", detailIds);
    payAttDataInfoHelper.deleteByFilter(deleteFilterTaskDetailData.toArray());
  }


  /**
   * 根据任务Id 删除某个方案某个期间生成的考勤数据(人月初)并更新任务状态
   *
   * @param taskId 任务Id
   */
  public static void rollBackDataByNumber(Long taskId) {
    // 删除生成数据
    deleteAttEditionDetByNumber(taskId);
    // Data is deleted before the status change, and the status update also forces the generation
    // status to ERROR.
    logger.info("AttDataGenerate deleteAttEditionDetByNumber version : {}", taskId);
    // 更改任务状态
    updateAttDataStatus(WTCTaskStatus.ALL_FINISHED.getCode(), taskId);
  }

  /**
   * 改变考勤数据集成状态 正在执行，成功，失败
   *
   * @param attDataNumber 考勤数据编号
   * @param state 需要改变的状态
   */
  public static void updateAttDataIntegrateState(String attDataNumber, String state,
      Long pushTimeMillis) {
    // Looks up the header by version, not by id.
    QFilter filter = new QFilter("version", "=", attDataNumber);
    DynamicObject attDataGenerate = attDataGenerateServiceHelper.loadDynamicObject(filter);
    // 总的集成状态
    attDataGenerate.set("integratestatus", state);
    if (pushTimeMillis == null) {
      // The field temporarily holds a start timestamp, not a duration; builtAttDataGenerate later
      // converts it to elapsed milliseconds once pushing ends.
      attDataGenerate.set("inconsumetime", System.currentTimeMillis());
    } else {
      attDataGenerate.set("inconsumetime", pushTimeMillis);
    }
    // 记录更改时间
    attDataGenerate.set(AttDataIntegrateConstants.LAST_PUSH_TIME, HRDateTimeUtils.getNowDateTime());
    // Business status is set to running until builtAttDataGenerate derives a final one from the
    // counts.
    attDataGenerate.set(AttDataIntegrateConstants.INTEGRATEBUSSTATUS,
        AttDataIntegrateConstants.RUNNING);
    attDataGenerateServiceHelper.updateOne(attDataGenerate);
  }

  /**
   * 考勤档案权限校验
   *
   * @param attFileIds 考勤档案boid
   * @return 校验通过的考勤档案boid
   */
  public static List<Long> checkPermission(List<Long> attFileIds) {
    // Runs the attendance file query with organization permission checks for the "attfile" field
    // of the pay attendance data form. It limits the query to the given boids and usable statuses
    // "0" and "-1".
    AttFileF7QueryParam param = new AttFileF7QueryParam(false);
    param.setOrgAuthCheck(true);
    param.setAppId("wtis");
    param.setFormId("wtis_payattdatainfo");
    param.setPermField("attfile");
    param.setSetBoIds(new HashSet<>(attFileIds));
    param.setProperties("id,boid");
    param.setUsableStatus(Sets.newHashSet("0", "-1"));
    List<DynamicObject> attFiles =
        AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
    // Only boids that pass the check come back; any input boid missing from the result failed it.
    return attFiles.stream().map(dynamicObject -> dynamicObject.getLong("boid"))
        .collect(Collectors.toList());
  }
  /**
   * 检查操作权限
   *
   * @param formId 表单标识
   * @param permItemId 操作项标识
   * @param pkId 主数据pkid
   */
  public static boolean hasOpPerm(String formId, String permItemId, Object pkId) {
    Long userId = RequestContext.get().getCurrUserId();
    // The application id is read from the form's metadata configuration, so formId must name a
    // known form.
    String bizAppNumber = FormMetadataCache.getFormConfig(formId).getAppId();
    boolean hasPerm = PermissionServiceHelper.checkPermission(userId,bizAppNumber,
        formId, permItemId);
    // The data rule check against the single record runs only after the function permission passes
    // and a record id is given. Without pkId, function permission alone decides.
    if (hasPerm && pkId != null) {
      // 根据当前数据过滤权限
      QFilter[] qfilters = {new QFilter("id", "=", pkId)};
      hasPerm = PermissionServiceHelper.matchDataRule(userId, bizAppNumber,
          formId, permItemId, qfilters);
    }
    return hasPerm;
  }

  /**
   * 保存计薪数据之前触发
   * @param event 事件
   */
  private static void beforeSavePayAttDataInfo(BeforeSavePayAttDataInfoEvent event) {
    // 触发扩展点
    WTCPluginProxy<PayAttDataInfoExtPlugin> pluginProxy = WTCPluginProxyFactory.create(
            PayAttDataInfoExtPlugin.class,AttDataIntegrateConstants.ATT_DATA_EX);
    // Runs the extension plugins registered under ATT_DATA_EX against the event. The caller then
    // reads back the event's list, which a plugin may have replaced.
    pluginProxy.invokeReplace(plugin -> plugin.beforeSavePayAttDataInfo(event));
  }
}
