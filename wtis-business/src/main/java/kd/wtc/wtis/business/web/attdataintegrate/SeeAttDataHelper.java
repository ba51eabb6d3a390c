/*
 * Backs the attendance-data result pages. It queries task headers (wtis_payatttask) and their
 * per-person task details (wtis_payatttaskdetail) through HRBaseServiceHelper and builds QFilter
 * conditions. It then pushes the results into the form view as tab captions, list filters or modal
 * forms. A page first calls setCreateTabNew or setIntegrTab to label its tabs with status counts;
 * getTabFilter, getTabAllAttData and getIntegrAttData then read the current tab or its selected
 * rows to fetch the matching details. Status codes are strings on each detail: generstatus for
 * plain generation runs and integrstatus for integration runs. Apart from the logger the class
 * holds no fields, so the one shared instance carries no per-call state.
 */
package kd.wtc.wtis.business.web.attdataintegrate;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtis.common.constants.AttDataIntegrateConstants;
import kd.wtc.wtis.common.constants.SeeAttDataConstants;
import kd.wtc.wtis.enums.IntegrStatusEnum;

/**
 * Implements SeeAttDataConstants only to inherit its constants; the helper is a stateless eager
 * singleton reached through getInstance.
 */
public class SeeAttDataHelper implements SeeAttDataConstants {
    private static final Log logger = LogFactory.getLog(SeeAttDataHelper.class);

    private SeeAttDataHelper() {
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static SeeAttDataHelper seeAttDataHelper = new SeeAttDataHelper();

    public static SeeAttDataHelper getInstance() {
        return seeAttDataHelper;
    }
    /**
     * Opens the summary view of one task detail as a modal form. The detail row is loaded by
     * primary key, and its id and attendance-file id are handed to the form as custom parameters.
     * The caption fills the {0} placeholder with the attendance file name. Setting issumdetail to
     * "1" is what tells the target form it is showing summary data; the other overload does not
     * set it.
     */
    public void showAttEditionDet(IFormView view, long id, String showPageId ) {
		HRBaseServiceHelper hrBaseServiceHelper= new HRBaseServiceHelper("wtis_payatttaskdetail");
		DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(Long.valueOf(id));
		FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(showPageId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("taskDetailId", dynamicObject.getLong("id"));
        formShowParameter.setCustomParam("attfileboid", dynamicObject.getLong("attfileboid.id"));
        formShowParameter.setCustomParam("showpageid", showPageId);
        formShowParameter.setCaption(ResManager.loadKDString("汇总数据-{0}", "SeeAttDataHelper_5", "wtc-wtis-business", dynamicObject.getString("attfile.name")));
        formShowParameter.setCustomParam("issumdetail", "1");
        view.showForm(formShowParameter);

	}
    /**
     * Same as the id-based overload, but the detail id comes from the row currently selected in
     * the list control named tabPageId. It also passes tabPageId back to the form and uses the
     * pushed-data caption.
     */
    public void showAttEditionDet(IFormView view,String tabPageId, String showPageId ) {
        BillList billList = view.getControl(tabPageId);
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        Object primaryKeyValues = currentSelectedRowInfo.getPrimaryKeyValue();
        // Stays 0 when the selected row carries no primary key, so the query below then looks up
        // id 0.
        long id = 0;
        if(primaryKeyValues!=null){
            // The cast unboxes the key, so the list's primary key must be a Long.
            id = (long) primaryKeyValues;
        }
        HRBaseServiceHelper hrBaseServiceHelper= new HRBaseServiceHelper("wtis_payatttaskdetail");
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(Long.valueOf(id));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(showPageId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("taskDetailId", dynamicObject.getLong("id"));
        formShowParameter.setCustomParam("tabPageId", tabPageId);
        formShowParameter.setCustomParam("attfileboid", dynamicObject.getLong("attfileboid.id"));
        formShowParameter.setCaption(ResManager.loadKDString("推送数据-{0}", "SeeAttDataHelper_6", "wtc-wtis-business", dynamicObject.getString("attfile.name")));
        formShowParameter.setCustomParam("showpageid", showPageId);
        view.showForm(formShowParameter);
    }

    /**
     *  查询任务明细的任务、考勤档案及生成状态
     */
    public DynamicObject[] getCreateAttData(List<Long> idList) {
        HRBaseServiceHelper hrBaseServiceHelper= new HRBaseServiceHelper("wtis_payatttaskdetail");
        QFilter qFilter = new QFilter("id", QFilter.in,idList);
        return hrBaseServiceHelper.query("taskid,attfileboid,generstatus",new QFilter[]{qFilter});
    }

    /**
     * 获取当前页签下的所有数据
     */
    public  DynamicObject[] getTabAllAttData(IFormView view) {
		Long taskId = view.getModel().getDataEntity().getLong("attdatagenerate.id");
		Tab tab = view.getControl("tabap");
		String currentTab = tab.getCurrentTab();
		QFilter numFilter = getTabFilter(taskId, currentTab);

		return getExportData(new QFilter[] { numFilter});
	}

	/**
	 * 根据过滤条件查询导出数据
	 */
	public DynamicObject[] getExportData(QFilter[] filters)
	{
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttaskdetail");
		return hrBaseServiceHelper.query("id,taskid,integrationrule", filters,"taskid desc,generstatus desc,attperson.number asc ");
	}
    /**
     * 查询普通执行的明细状态结果，给4个tab页标题字段赋值
     */
    public void setCreateTabNew(DynamicObject attDataGen, IFormView view) {
        String number = attDataGen.getString("number");// 任务结果单标识
        QFilter numFilter = new QFilter("number", "=", number);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject query = hrBaseServiceHelper.queryOne("totalattperson,runattperson,succeedattperson,failedattperson,notrunattperson", new QFilter[]{numFilter});
        if (query == null) {
            // Passing null makes every tab caption show 0.
            setCreateTabPageText(null, view);// 未查询到任务,赋值为0
            return;
        }
        Long taskId = query.getLong("id");// 执行历史表数据的主键
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        DynamicObject[] details = helper.query("id,generstatus", new QFilter[] { new QFilter("taskid", "=", taskId) });
        setCreateTabPageText(details, view);
    }

    /**
     * 给普通执行的4个tab页标题字段赋值
     *
     * @param details 任务结果单明细数据
     */
    private void setCreateTabPageText(DynamicObject[] details, IFormView view) {
        // 执行
        TabPage exeTabPage = view.getControl("extab");
        String txtEx = String.format(ResManager.loadKDString("执行数（%s）", "SeeAttDataHelper_0", "wtc-wtis-business"),
                // 普通执行或者重新执行中的
                (details == null || details.length == 0) ? 0
                        : Arrays.stream(details).filter(task -> Arrays.asList("0", "1").contains(task.getString("generstatus"))).count());
        exeTabPage.setText(new LocaleString(txtEx));
        // 成功
        TabPage successTabPage = view.getControl("successtab");
        String txtSuc = String.format(ResManager.loadKDString("成功（%s）", "SeeAttDataHelper_1", "wtc-wtis-business"),
                // 普通执行成功
                (details == null || details.length == 0) ? 0 : Arrays.stream(details).filter(task -> "1".equals(task.getString("generstatus"))).count());
        successTabPage.setText(new LocaleString(txtSuc));
        // 失败
        TabPage failTabPage = view.getControl("failtab");
        String txtFail = String.format(ResManager.loadKDString("失败（%s）", "SeeAttDataHelper_2", "wtc-wtis-business"),
                // 普通执行失败
                (details == null || details.length == 0) ? 0 : Arrays.stream(details).filter(task -> "0".equals(task.getString("generstatus"))).count());
        failTabPage.setText(new LocaleString(txtFail));
        // 未执行
        TabPage unExecuteTabPage = view.getControl("unextab");
        String txtUnEx = String.format(ResManager.loadKDString("未执行数（%s）", "SeeAttDataHelper_3", "wtc-wtis-business"),
                // 普通执行未执行
                (details == null || details.length == 0) ? 0 : Arrays.stream(details).filter(task -> "2".equals(task.getString("generstatus"))).count());
        unExecuteTabPage.setText(new LocaleString(txtUnEx));
    }


    /**
     * Builds the data-permission filter for the current user on wtis_payattdatainfo, restricting
     * rows through the attfile.org field and using the fixed key string shown. Both getTabFilter
     * and getDrawResult append it to their conditions.
     */
    public QFilter attHRAuth() {
        // hr基础权限控制
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtis", "wtis_payattdatainfo", "attfile.org", "47150e89000000ac", Collections.emptyMap());
        return dataQFilter;
    }
    /**
     * 获取结果单明细表各页签过滤条件
     */
    public QFilter getTabFilter(Long taskId, String showType) {
        QFilter taskFilter = new QFilter("taskid", "=", taskId);
        taskFilter.and(attHRAuth());
        if (HRStringUtils.isEmpty(showType)) {
            return taskFilter;
        }
        QFilter status = null;
        switch (showType) {
            case "extab":// 执行数
                // Execution tab covers both failed ("0") and succeeded ("1") details, matching the
                // count in setCreateTabPageText.
                status = new QFilter("generstatus", "in", Arrays.asList("0", "1"));
                break;
            case "successtab":// 成功数
                status = new QFilter("generstatus", "=", "1");
                break;
            case "failtab":// 失败数
                status = new QFilter("generstatus", "=", "0");
                break;
            case "unextab":// 未执行数
                status = new QFilter("generstatus", "=", "2");
                break;
        }
        if (status != null) {
            taskFilter.and(status);
        }
        return taskFilter;
    }

    /**
     * Maps the selected tab page to the bill list it hosts, collects the primary keys of the rows
     * the user has ticked there, and loads those details with task, attendance file and
     * integration status. An unrecognised tab falls back to the execution list.
     */
    public DynamicObject[] getIntegrAttData(IFormView view) {
        Tab tab = view.getControl("tabap");
        String currentTab = tab.getCurrentTab();
        if ("extab".equals(currentTab)) {
            currentTab = "exbilllistap";
        } else if ("successtab".equals(currentTab)) {
            currentTab = "sucbilllistap";
        } else if ("failtab".equals(currentTab)) {
            currentTab = "failbilllistap";
        } else if ("withdrawtab".equals(currentTab)) {
            currentTab = "widrbilllistap";
        } else if ("unextab".equals(currentTab)) {
            currentTab = "unexbilllistap";
        } else {
            currentTab = "exbilllistap";
        }

        BillList billList = view.getControl(currentTab);
        ListSelectedRowCollection listSelectedData = billList.getSelectedRows();
        List<Long> idList = new ArrayList<>(listSelectedData.size());
        for (ListSelectedRow selectedRow : listSelectedData) {
            // Going through toString then parseLong accepts keys stored as any numeric type, but
            // each selected row must have a non-null key.
            Long selectedId = Long.parseLong(selectedRow.getPrimaryKeyValue().toString());
            idList.add(selectedId);
        }
        HRBaseServiceHelper hrBaseServiceHelper= new HRBaseServiceHelper("wtis_payatttaskdetail");
        QFilter qFilter = new QFilter("id", QFilter.in,idList);
        return hrBaseServiceHelper.query("taskid,attfileboid,integrstatus,attfile",new QFilter[]{qFilter});
    }

    /**
     * Returns task versions in the order the query yields them, not in the order of taskIds; ids
     * with no task add nothing.
     */
    public List<String> getVersionByTaskId(List<Long> taskIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject[] taskDyns = helper.query("version", new QFilter[] { new QFilter("id", QFilter.in, taskIds) });
         return Arrays.stream(taskDyns).map(dyn-> dyn.getString("version")).collect(Collectors.toList());
    }

    /**
     * Groups the loaded tasks by primary key and keeps the version of the first row in each group;
     * since ids are unique each group has one row. Example: tasks 10 and 11 give {10=v of 10, 11=v
     * of 11}.
     */
    public Map<Long,String> getId2VersionByTaskId(List<Long> taskIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject[] taskDyns = helper.query("version", new QFilter[] { new QFilter("id", QFilter.in, taskIds) });
        return Arrays.stream(taskDyns).collect(Collectors.groupingBy(dyn->dyn.getLong("id"),Collectors.collectingAndThen(Collectors.toList(),value -> value.get(0).getString("version"))));

    }
    /**
     * Looks up the single task whose version equals the given string and returns its id.
     */
    public Long getTaskIdByVersion(String version) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject taskDyn = helper.queryOne(new QFilter[] {  new QFilter("version", QFilter.equals, version)});
        return taskDyn.getLong("id");

    }

    /**
     * Matches details by both lists at once: a row is returned only when its id is in detailIdList
     * and its attendance file id is in attFileBoIdList.
     */
    public  DynamicObject[] getAttDataDetInfo(List<Long> detailIdList,List<Long> attFileBoIdList) {
        HRBaseServiceHelper hrBaseServiceHelper= new HRBaseServiceHelper("wtis_payatttaskdetail");
        QFilter qFilter = new QFilter("id", QFilter.in,detailIdList);
        qFilter.and(new QFilter("attfileboid.id", QFilter.in,attFileBoIdList));
        return hrBaseServiceHelper.query("taskid,attfileboid,integrstatus,attfile",new QFilter[]{qFilter});
    }
    /**
     * Reads only the number of each attendance file base record whose id is in the list.
     */
    public DynamicObject[] getAttFileInfo( List<Long> errAttFileIdList) {
        HRBaseServiceHelper hrBaseServiceHelper= new HRBaseServiceHelper("wtp_attfilebase");
        QFilter qFilter = new QFilter("id", QFilter.in,errAttFileIdList);
        return hrBaseServiceHelper.query("number",new QFilter[]{qFilter});
    }

    /**
     * 查询集成的明细状态结果，给5个tab页标题字段赋值
     */
    public void setIntegrTab(DynamicObject attDataGen, IFormView view) {
        Long taskid = attDataGen.getLong("taskid");
        QFilter taskIdFilter = new QFilter("taskid", "=", taskid);
        HRBaseServiceHelper exBaseServiceHelper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject query = exBaseServiceHelper.queryOne("integratestatus,allinexnum,inexnum,insuccessnum,infailnum,inwithdrawnum,inconsumetime",
                new QFilter[] { taskIdFilter });
        if (query == null) {
            // The filter here carries no permission rule, but with null details every list is
            // given the id = -1 filter instead, so it is not used.
            setIntegrTabText(view, taskIdFilter, null); // 未查询到任务,赋值为0
            return;
        }
        // 单据上的任务id过滤加入权限过滤条件
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtis", "wtis_payattdatainfo", "attfile.org", "47150e89000000ac", Collections.emptyMap());
        logger.info("SeeAttDataHelper.setIntegrTab.dataQFilter:{}",dataQFilter);
        taskIdFilter.and(dataQFilter);


        // The header's primary key id is used for the detail query, while the list filters keep
        // the taskid value from the page entity.
        Long taskId = query.getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        // The counts are computed from all details of the task; only the list filters carry the
        // user's data rule.
        DynamicObject[] details = helper.query("id,integrstatus", new QFilter[] { new QFilter("taskid", "=", taskId) });
        setIntegrTabText(view, taskIdFilter, details);
    }

    /**
     * 给集成的各个tab页标题字段赋值,并过滤明细的数据集成人员
     *
     * @param details 集成结果单明细数据
     */
    private void setIntegrTabText(IFormView view, QFilter taskIdFilter, DynamicObject[] details) {
        BillList exBillList = view.getControl("exbilllistap");
        BillList sucBillList = view.getControl("sucbilllistap");
        BillList withdrawBillList = view.getControl("widrbilllistap");
        BillList failBillList = view.getControl("failbilllistap");
        BillList nonBillList = view.getControl("unexbilllistap");
        // 执行
        QFilter exFilter = new QFilter("integrstatus", "in", Arrays.asList("2", "3", "4"));
        exBillList.setClientQueryFilterParameter(new FilterParameter(
                // 设置页面过滤条件
                (details == null || details.length == 0) ? Lists.newArrayList(new QFilter("id", "=", -1L))
                        : Arrays.asList(taskIdFilter, exFilter),
                null));
        // 执行数
        TabPage exeTabPage = view.getControl("extab");
        // Example: statuses 2,3,4,5 give execution 3, success 2, failure 1, withdrawn 1.
        String txtEx = String.format(ResManager.loadKDString("执行数（%s）", "SeeAttDataHelper_0", "wtc-wtis-business"),
                (details == null || details.length == 0) ? 0
                        : Arrays.stream(details).filter(task -> Arrays.asList("2", "3", "4").contains(task.getString("integrstatus"))).count());
        exeTabPage.setText(new LocaleString(txtEx));

        // 成功
        TabPage successTabPage = view.getControl("successtab");
        QFilter sucFilter = new QFilter("integrstatus", "in", Arrays.asList("2", "4"));
        sucBillList.setClientQueryFilterParameter(new FilterParameter(
                // 设置页面过滤条件
                (details == null || details.length == 0) ? Lists.newArrayList(new QFilter("id", "=", -1L))
                        : Arrays.asList(taskIdFilter, sucFilter),
                null));
        String txtSuc = String.format(ResManager.loadKDString("成功（%s）", "SeeAttDataHelper_1", "wtc-wtis-business"),
                (details == null || details.length == 0) ? 0 : Arrays.stream(details).filter(task -> Arrays.asList("2", "4").contains(task.getString("integrstatus"))).count());
        successTabPage.setText(new LocaleString(txtSuc));

        // 失败
        QFilter failFilter = new QFilter("integrstatus", "=", "3");
        TabPage failTabPage = view.getControl("failtab");
        failBillList.setClientQueryFilterParameter(new FilterParameter(
                // 设置页面过滤条件
                (details == null || details.length == 0) ? Lists.newArrayList(new QFilter("id", "=", -1L))
                        : Arrays.asList(taskIdFilter, failFilter),
                null));
        String txtFail = String.format(ResManager.loadKDString("失败（%s）", "SeeAttDataHelper_2", "wtc-wtis-business"), (details == null || details.length == 0) ? 0 : Arrays.stream(details).filter(task -> "3".equals(task.getString("integrstatus"))).count());
        failTabPage.setText(new LocaleString(txtFail));



        // 撤回数
        QFilter withdrawFilter = new QFilter("integrstatus", "=", "5");
        withdrawBillList.setClientQueryFilterParameter(new FilterParameter(
                // 设置页面过滤条件
                (details == null || details.length == 0) ? Lists.newArrayList(new QFilter("id", "=", -1L))
                        : Arrays.asList(taskIdFilter, withdrawFilter),
                null));
        TabPage withdrawTabPage = view.getControl("withdrawtab");
        String txtWithdraw = String.format(ResManager.loadKDString("撤回数（%s）", "SeeAttDataHelper_4", "wtc-wtis-business"),
                // 撤回
                (details == null || details.length == 0) ? 0 : Arrays.stream(details).filter(task -> "5".equals(task.getString("integrstatus"))).count());
        withdrawTabPage.setText(new LocaleString(txtWithdraw));

        // 未执行数
        QFilter nonFilter = new QFilter("integrstatus", "=", IntegrStatusEnum.NON.getCode());
        TabPage nonTabPage = view.getControl("unextab");
        nonBillList.setClientQueryFilterParameter(new FilterParameter(
                // 设置页面过滤条件
                (details == null || details.length == 0) ? Lists.newArrayList(new QFilter("id", "=", -1L))
                        : Arrays.asList(taskIdFilter, nonFilter),
                null));
        String txtNon = String.format(ResManager.loadKDString("未执行数（%s）", "SeeAttDataHelper_7", "wtc-wtis-business"),
                // 未执行
                (details == null || details.length == 0) ? 0 : Arrays.stream(details).filter(task -> IntegrStatusEnum.NON.getCode().equals(task.getString("integrstatus"))).count());
        nonTabPage.setText(new LocaleString(txtNon));

    }
    /**
     * Task numbers arrive as strings and are parsed to Long task ids, so a non-numeric entry
     * throws NumberFormatException. The details are then filtered by task, the user's data rule
     * and attendance file, and sorted newest task first, then by person number.
     */
    public DynamicObject[] getDrawResult( List<String> taskNumberList,List<Long> attFileIdList) {
        List<Long> taskIds = taskNumberList.stream().map(taskIdStr->Long.parseLong(taskIdStr)).collect(Collectors.toList());
        QFilter taskFilter = new QFilter("taskid", QFilter.in, taskIds);
        taskFilter.and(attHRAuth());
        QFilter attFileFilter = new QFilter("attfileboid", QFilter.in, attFileIdList);
        taskFilter.and(attFileFilter);
        HRBaseServiceHelper hrBaseServiceHelper= new HRBaseServiceHelper("wtis_payatttaskdetail");
        return hrBaseServiceHelper.query("id,attfileboid,taskid", new QFilter[] { taskFilter },"taskid desc,attfileboid.attperson.number asc  ");
    }

    /**
     * Groups detail ids by their task id; tasks with no details are absent from the map rather
     * than mapped to an empty list.
     */
    public Map<Long,List<Long>> getDetailIdsByTaskIds(List<Long> taskIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttaskdetail");
        DynamicObject[] taskDetails = helper.query("id,taskid",
                new QFilter[] { new QFilter("taskid", QFilter.in, taskIds) });
        Map<Long, List<Long>> taskId2DetailIds = Arrays.stream(taskDetails).collect(Collectors.groupingBy(dyn -> dyn.getLong("taskid"), Collectors.mapping(dyn -> dyn.getLong("id"), Collectors.toList())));
        return taskId2DetailIds;

    }
    /**
     * Resolves the task by version, then returns the ids of all its details in query order.
     */
    public List<Long> getDetailIdsByVersion(String version){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttask");
        DynamicObject taskDyn = helper.queryOne(new QFilter[] {  new QFilter("version", QFilter.equals, version)});
        HRBaseServiceHelper helperOfDetail = new HRBaseServiceHelper("wtis_payatttaskdetail");
        DynamicObject[] query = helperOfDetail.query("id", new QFilter[] {  new QFilter("taskid", QFilter.equals, taskDyn.getLong("id"))});
        List<Long> ids = Arrays.stream(query).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        return ids;
    }

    /**
     * Loads the complete task header by primary key, with all fields rather than a selected
     * subset.
     */
    public DynamicObject getTaskDynByTaskId(Long taskid) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_payatttask");
        return helper.loadSingle(taskid);
    }


    /**
     * Adds a text property named timeStrField and fills it with a readable duration built from the
     * millisecond value in timeField. The collection must hold at least one row, because the
     * property is registered on the entity type read from the first row. With isIntegrate, only
     * rows whose integratestatus equals INTEGRATESTATU_C are formatted; the others keep no value
     * for the new field.
     */
    public void setTimeCostOfField(DynamicObjectCollection collection, String timeField, String timeStrField, boolean isIntegrate){
        DynamicSimpleProperty columnProp = new DynamicSimpleProperty();
        columnProp.setName(timeStrField);
        collection.get(0).getDataEntityType().getProperties().add(columnProp);

        List<DynamicObject> rows;
        if (isIntegrate){
            rows = collection.stream().filter(dyn -> AttDataIntegrateConstants.INTEGRATESTATU_C.equals(dyn.getString("integratestatus"))).collect(Collectors.toList());
        }else {
            rows = collection;
        }
        rows.forEach(row ->{
            long diff = row.getLong(timeField);
            // Durations of zero or less get an empty string rather than a formatted text.
            if(diff>0){
                long sTime = diff/1000;//秒
                long mTime = sTime/60;// 分钟
                long hTime = mTime/60;//小时
                long dTime = hTime/24;//天
                // Hours modulo 24 plus days times 24 comes back to the total hours, so durations
                // over a day show as hours, e.g. 26 hours, not 1 day 2 hours.
                long wrapperHours = (hTime) % 24+dTime*24;

                // Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, shown as 1小时2分钟5秒; 120,000
                // ms shows as 2分钟1秒.
                StringBuilder timeStr = new StringBuilder();
                if(wrapperHours>0){
                    String hourDesc = ResManager.loadKDString("小时", "AttDataListProvider_0", "wtc-wtis-business");
                    timeStr.append(wrapperHours).append(hourDesc);
                }

                if((mTime) % 60>0){
                    String minuteDesc = ResManager.loadKDString("分钟", "AttDataListProvider_1", "wtc-wtis-business");
                    timeStr.append((mTime) % 60).append(minuteDesc);
                }

                // A remainder of zero seconds is shown as 1 second, so even sub-second durations
                // display a value.
                if((sTime) % 60>0){
                    String secondDesc = ResManager.loadKDString("秒", "AttDataListProvider_2", "wtc-wtis-business");
                    timeStr.append((sTime) % 60).append(secondDesc);
                }else {
                    String secondDesc = ResManager.loadKDString("秒", "AttDataListProvider_2", "wtc-wtis-business");
                    timeStr.append(1).append(secondDesc); //秒数为0时按1秒显示
                }
                row.set(timeStrField,timeStr.toString());
            }else {
                row.set(timeStrField,"");
            }
        });

    }

    /**
     * Sums the three counts and picks an overall status. All succeeded gives SUCCESS; all not
     * executed gives NOTEXECUTE; no success with some failures gives ERROR; some but not all
     * succeeded gives HALF. Example: 2,1,0 gives HALF and 0,2,1 gives ERROR. All zeros match the
     * first check and give SUCCESS. The single-space default is reached only for inputs the
     * branches do not cover, such as negative counts.
     */
    public String getStatusByNums(int successNum,int failNum,int noExcuteNum){
        String status = " ";
        int countNum = successNum+failNum+noExcuteNum;
        if(countNum == successNum){
            status = AttDataIntegrateConstants.SUCCESS;
        }else if(countNum == noExcuteNum){
            status = AttDataIntegrateConstants.NOTEXECUTE;
        }else if(successNum ==0 && failNum>0){
            status = AttDataIntegrateConstants.ERROR;
        }else if(successNum>0 && successNum<countNum){
            status = AttDataIntegrateConstants.HALF;
        }
        return status;
    }

}
