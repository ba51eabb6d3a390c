/*
 * Runs the push and withdraw flows of a generated attendance task through the push-task list and
 * the forms it opens, with payroll's answers recorded by the project's own helpers. Each test
 * starts from the same fixture: a task generated by RULE_A for two files, a cleared message queue
 * and the push list opened from the generation list. The private helpers share the gen, push, task
 * and version fields, so push and payroll act on whichever task id the field holds when they run.
 * Most tests push first, then record payroll's per-file state, then read details, withdraw or
 * export.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import static kd.wtc.wtis.common.kdstring.IntegrationKDString.*;
import static kd.wtc.wtis.fromplugin.web.integration.AttFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormRunner;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsas.mservice.AttIntegService;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataGenerateHelper;
import kd.wtc.wtis.business.web.attdataintegrate.AttDataIntegrateHelper;
import kd.wtc.wtis.business.web.helper.BizDataFailStatusEnum;
import kd.wtc.wtis.fromplugin.web.integration.commom.IntegrationService;

/** Jobs 9 to 16: push, withdraw, push details, record lines, file card and Excel export on a generated task. */
class PushWithdrawJobsTest {
    /**
     * Queue that a push publishes its message to; it is cleared before each test so message counts
     * belong to that test alone.
     */
    private static final String QUEUE = "swc.hsas.attdatagenerate_queue";
    private ListView gen;
    private ListView push;
    /**
     * Id of the task that push() and payroll() act on; a test that handles two tasks reassigns it
     * before each call.
     */
    private long task;
    /**
     * Version of the first generated task, matched against queue messages, result captions,
     * withdraw rows and export file names.
     */
    private String version;

    /** A task of RULE_A generated for F1 (1.50) and F2 (an all-zero record), and the push-task list opened from it. */
    @BeforeEach
    void generated() {
        // The fixture runs first; F2 then gets a base record with one detail line whose value is
        // zero, so the generated task covers F2 with no nonzero value.
        setUp();
        MQFactory.get().getMessages(QUEUE).clear();
        long base = save("wtdtd_attrecordbase", "perattperiodid", PERIOD, "attfileid", F2, "attfilevid", F2, "personid", F2 + 100,
                "owndate", day(1, 10), "perperiodbegindate", day(1, 1), "perperiodenddate", day(1, 31)).getLong("id");
        save("wtdtd_attrecorddetail", "attmain", base, "attitemid", ITEM, "owndate", day(1, 10), "valuelong", BigDecimal.ZERO);
        // The first task row gives both the id and the version used by every test.
        gen = generate(RULE_A);
        task = tasks()[0].getLong("id");
        version = tasks()[0].getString("version");
        // tootherpage opens the push-task list from the generation list; form() picks it out of
        // the forms shown there.
        FormRunner.operate(gen, "tootherpage");
        push = (ListView) form(gen, "wtis_payattpushtask");
    }

    /**
     * Returns the most recently shown child form with the given form id, so an operation that
     * reopens a form yields the newest instance; with no match, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static FormView form(FormView view, String formId) {
        List<FormView> shown = view.getShownForms().stream().filter(v -> formId.equals(v.getFormShowParameter().getFormId()))
                .collect(Collectors.toList());
        return shown.get(shown.size() - 1);
    }

    /** The success and failure counts a result form shows. */
    private static String counts(FormView view) {
        // Joins the two labels as ok/fail, e.g. "2/0" when both files were pushed and none failed.
        return ((Label) view.getControl("oknum")).getText() + "/" + ((Label) view.getControl("failnum")).getText();
    }

    /**
     * Runs the action as OTHER_USER and switches back to USER after it returns, for the checks
     * that refuse a push or withdraw from a different user.
     */
    private static void asOtherUser(Runnable action) {
        RequestContext.get().setCurrUserId(OTHER_USER);
        action.run();
        RequestContext.get().setCurrUserId(USER);
    }

    /**
     * Sets one field and saves the whole row through a helper named after the row's own entity, so
     * earlier set() calls on the same row are saved with it.
     */
    private static void set(DynamicObject row, String key, Object value) {
        row.set(key, value);
        new HRBaseServiceHelper(row.getDataEntityType().getName()).save(row);
    }

    /**
     * First task detail row for the file; an empty result throws ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject detail(long file) {
        return rows("wtis_payatttaskdetail", new QFilter("attfileboid", "=", file))[0];
    }

    /**
     * First data-info row whose attfilebase is the file; an empty result throws as in detail().
     */
    private static DynamicObject data(long file) {
        return rows("wtis_payattdatainfo", new QFilter("attfilebase", "=", file))[0];
    }

    /** Push from the list, choosing the push scope; the closed progress form brings the result form. */
    private FormView push(String pushType) {
        // The task is selected first, since a push with no selection opens no scope form.
        FormRunner.select(push, "billlistap", task);
        FormRunner.operate(push, "push");
        return pushScope(pushType);
    }

    private FormView pushScope(String pushType) {
        // Sets pushtype on the newest confirm form and confirms it; closing the progress form is
        // what brings up the result form returned at the end.
        FormView scope = form(push, "wtis_pushconfirm");
        scope.getModel().setValue("pushtype", pushType);
        FormRunner.operate(scope, "ok");
        closeProgress(push);
        return form(push, "wtis_pushresult");
    }

    /** Payroll's answer for these files: the project's own helpers set details and data, then the task's counts. */
    private void payroll(String status, Long... files) {
        // The helper fills these two lists with the updated detail and data-info rows; both are
        // saved only after both set calls, and the task's counts are recomputed last so they
        // reflect the saved states.
        List<DynamicObject> details = new ArrayList<>();
        List<DynamicObject> dataRows = new ArrayList<>();
        AttDataIntegrateHelper helper = AttDataIntegrateHelper.getInstance();
        helper.setRecordState(task, Arrays.asList(files), status, details);
        helper.setRecordStateEditiondet(task, Arrays.asList(files), status, dataRows);
        helper.saveTaskDetail(details);
        helper.saveTaskDataInfo(dataRows);
        AttDataGenerateHelper.updateAttDataIntegrate(task);
    }

    /** The detail list of the generation result page (AttDataDetailList), opened from the generation list. */
    private ListView generatedDetails() {
        // The version link of the task row opens the generation result page, whose page cache maps
        // the execution-tab key to the page id of its embedded list view.
        FormRunner.hyperLinkClick(gen, "billlistap", "version", task);
        FormView created = form(gen, "wtis_seeattcreatedata");
        return (ListView) created.getView(created.getPageCache().get("tab_view_pageId_extab"));
    }

    /** The push details page, opened from the push list by a link column. */
    private FormView details(String field) {
        // Refreshing first lets the list show counts written by payroll() before the link column
        // is clicked.
        FormRunner.operate(push, "refresh");
        FormRunner.hyperLinkClick(push, "billlistap", field, task);
        return form(push, "wtis_seeattintegrdata");
    }

    private static List<List<String>> sheet(File file) throws IOException {
        // Reads the first sheet into rows of cell text as DataFormatter renders it, so numbers
        // keep the exported cell format; POI's row and cell iterators visit only physically
        // defined rows and cells.
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(file)) {
            return StreamSupport.stream(workbook.getSheetAt(0).spliterator(), false).map(row -> StreamSupport
                    .stream(row.spliterator(), false).map(formatter::formatCellValue).collect(Collectors.toList())).collect(Collectors.toList());
        }
    }

    @Test
    void pushPublishesTheVersionAndShowsItsResult() {
        // Push type 1 sends both files: the result reads 2/0, and one message with the version, a
        // file count of 2, the current user and dataType 2 reaches the queue.
        FormView result = push("1");
        assertEquals("2/0 " + taskName() + version, counts(result) + " " + ((Label) result.getControl("taskname")).getText());
        assertEquals(List.of(Map.of("version", version, "fileQuantity", 2, "creatorId", USER, "dataType", "2")), MQFactory.get().getMessages(QUEUE));
        DynamicObject pushed = load("wtis_payatttask", task);
        // Right after the push the task holds integratestatus B and integratebusstatus A; in that
        // state seedetail shows a tip instead of opening the details page.
        assertEquals("B/A", pushed.getString("integratestatus") + "/" + pushed.getString("integratebusstatus"));
        FormRunner.click(result, "seedetail");
        assertEquals(List.of(integrateBusStatusB()), result.shown("tip"));

        // Payroll answers state 2 for F1 and 3 for F2; reopening the result through the schedule
        // task's click handler then counts 1/1, and seedetail opens the push details page.
        payroll("2", F1);
        payroll("3", F2);
        // The progress form carries the schedule task id as its sch_taskid custom parameter.
        String scheduleTask = (String) form(push, "sch_taskprogress").getFormShowParameter().getCustomParam("sch_taskid");
        TaskClientProxy.newTaskClick(scheduleTask, push).click(new ClickEventArgs());
        FormView clicked = form(push, "wtis_pushresult");
        assertEquals("1/1", counts(clicked));
        FormRunner.click(clicked, "seedetail");
        assertEquals("wtis_seeattintegrdata", clicked.getShownForms().get(0).getFormShowParameter().getFormId());
    }

    @Test
    void pushRefusesNoSelectionOtherUsersAndRunningTasks() {
        // With no row selected the push opens no form at all.
        FormRunner.operate(push, "push");
        assertTrue(push.getShownForms().isEmpty());
        FormRunner.select(push, "billlistap", task);
        // The other user's push only leaves a tip; after the owner's push, a second push of the
        // same task adds another tip, so just one scope form was ever shown.
        asOtherUser(() -> FormRunner.operate(push, "push"));
        push("1");
        FormRunner.operate(push, "push");
        assertEquals(List.of(pushMySelfIntegrate(version) + "\r\n", resetPushSplit(version, 45) + "\r\n"), push.shown("tip"));
        assertEquals(1, push.getShownForms().stream().filter(v -> "wtis_pushconfirm".equals(v.getFormShowParameter().getFormId())).count());
    }

    /**
     * Each case makes F2 abnormal in one way and checks that the given file's rows get state 6
     * with the given code. An empty specialSet arrives as null and marks F2 unusable; any other
     * value sets the rule's specialset and moves F2's storageto date. E.g. code 9002 with push
     * type 2 marks file 61 and fails both files, so counts read 0/2.
     */
    @ParameterizedTest
    @CsvSource({"9004, 1, , 62, 1/1", "9002, 2, , 61, 0/2", "9003, 1, A, 62, 1/1", "9000, 1, C, 62, 1/1"})
    void abnormalRowsAreNotPushed(String code, String pushType, String specialSet, long file, String counts) {
        if (specialSet == null) {
            set(load("wtp_attfilebase", F2), "usablestatus", "-1");
        } else {
            set(load("wtis_integrationrule", RULE_A), "specialset", specialSet);
            set(rows("wtp_attstateinfo", new QFilter("attfilebo", "=", F2))[0], "storageto", day(1, 5));
        }
        assertEquals(counts, counts(push(pushType)));
        assertEquals("6/" + code, data(file).getString("integrstatus") + "/" + data(file).getString("abnreason"));
        assertEquals("6/" + BizDataFailStatusEnum.getDesc(code, "2024-01"), detail(file).getString("integrstatus") + "/" + detail(file).getString("integrexinfo"));
        // A push that counts no success sends no message; otherwise exactly one is sent.
        assertEquals(counts.startsWith("0") ? 0 : 1, MQFactory.get().getMessages(QUEUE).size());
    }

    @Test
    void storageDateConfirmThenFilesOfAnotherSettlementFailWith9001() {
        set(load("wtis_integrationrule", RULE_A), "specialset", "D");
        set(rows("wtte_settleinfo", new QFilter("perattperiod", "=", F2 + 200))[0], "busstatus", "0");
        FormRunner.select(push, "billlistap", task);
        FormRunner.operate(push, "push");
        FormView confirm = form(push, "wtis_storageconfirm");
        // The confirm shows 2 files in all, 1 in error and F62 as the first listed number; the
        // second number slot and taskname5 stay hidden with one file listed.
        assertEquals(List.of("2", "1", "F62"), Stream.of("allattfile", "errattfile", "attfilenum1")
                .map(k -> ((Label) confirm.getControl(k)).getText()).collect(Collectors.toList()));
        assertFalse(confirm.isVisible("attfilenum2") || confirm.isVisible("taskname5"));
        // nmore opens the full list of files in error; its ok closes the confirm too, and the
        // scope form follows.
        FormRunner.click(confirm, "nmore");
        FormView more = form(confirm, "wtis_pushmore");
        assertEquals("F62", more.getModel().getEntryEntity("entryentity").get(0).getString("atffilebase.number"));
        FormRunner.operate(more, "ok");
        assertTrue(confirm.isClosed());
        assertEquals("1/1", counts(pushScope("1")));
        // F2 goes past the confirm yet fails with 9001, giving 1/1.
        assertEquals("6/9001", data(F2).getString("integrstatus") + "/" + data(F2).getString("abnreason"));
    }

    @Test
    void batchWithdrawRecallsWhatPayrollHasNotUsed() {
        // A withdraw before payroll has answered succeeds at once with a tip.
        push("1");
        FormRunner.operate(push, "withdraw");
        assertEquals(List.of(withDrawOfSuccess()), push.shown("tip"));
        // Once payroll holds both files in state 2, a withdraw by another user is refused with an
        // error.
        payroll("2", F1, F2);
        asOtherUser(() -> FormRunner.operate(push, "withdraw"));
        assertEquals(List.of(drawMySelfIntegrate()), push.shown("error"));

        // With F1 reported used in this version, the withdraw runs through the progress path: F2
        // is withdrawn to state 5, F1 stays at 2 and is the one failure.
        AttIntegService.markUsed(version, F1);
        FormRunner.operate(push, "withdraw");
        assertEquals(List.of(processWithDraw()), push.shown("success"));
        FormView result = form(push, "wtis_withdrawproresult");
        assertEquals("1/1", counts(result));
        String html = ((Html) result.getControl("htmlap")).getConent();
        assertTrue(html.startsWith(taskName() + version) && html.contains(attFileName() + "F61"), html);
        assertEquals("2/5 2/5", detail(F1).getString("integrstatus") + "/" + detail(F2).getString("integrstatus") + " "
                + data(F1).getString("integrstatus") + "/" + data(F2).getString("integrstatus"));
        DynamicObject withdrawn = load("wtis_payatttask", task);
        // The task then counts one success left and one withdrawn.
        assertEquals("1/1", withdrawn.getInt("insuccessnum") + "/" + withdrawn.getInt("inwithdrawnum"));

        // The failed row behind nmore names the task version and F1's person and file.
        FormRunner.click(result, "nmore");
        DynamicObject failed = form(result, "wtis_withdrawresultmore").getModel().getEntryEntity("entryentity").get(0);
        assertEquals(List.of(version, "员工61", "P61", "F61"), Stream.of("tasknumber", "attpersonname", "attpersonnumber", "attfilebasenumber")
                .map(failed::getString).collect(Collectors.toList()));
    }

    @Test
    void withdrawMoreListShowsEachRowsOwnTaskAndTheFilesOrgs() {
        // F1 gets three org references; only the set() call saves, carrying all three.
        DynamicObject file = load("wtp_attfilebase", F1);
        file.set("managingscope", ORG);
        file.set("company", ADMIN_ORG);
        set(file, "adminorg", SUB_ADMIN_ORG);
        long first = task;
        // A second task from RULE_B is picked as the id that differs from the first, while the
        // version field keeps the first task's version.
        generate(RULE_B);
        task = Arrays.stream(tasks()).mapToLong(t -> t.getLong("id")).filter(id -> id != first).findFirst().getAsLong();
        String second = load("wtis_payatttask", task).getString("version");
        FormRunner.operate(push, "refresh");
        // push() and payroll() act on the task field, so it points at each task in turn and holds
        // the second one after the loop.
        for (long pushed : new long[] {first, task}) {
            task = pushed;
            push("1");
            payroll("2", F1, F2);
        }
        AttIntegService.markUsed(version, F1);
        AttIntegService.markUsed(second, F1);
        // Both tasks are withdrawn together; with F1 used in each, the more list has one failed
        // row per task, compared after sorting since row order is not asserted.
        FormRunner.select(push, "billlistap", first, task);
        FormRunner.operate(push, "withdraw");
        FormView result = form(push, "wtis_withdrawproresult");
        FormRunner.click(result, "nmore");
        assertEquals(Stream.of(version, second).sorted().map(v -> v + "/考勤组织/行政组织/下级组织").collect(Collectors.toList()), form(result, "wtis_withdrawresultmore")
                .getModel().getEntryEntity("entryentity").stream().map(r -> Stream.of("tasknumber", "managingscopename", "companyname",
                        "adminorgname").map(r::getString).collect(Collectors.joining("/"))).sorted().collect(Collectors.toList()));
    }

    @Test
    void pushDetailsByTabAndWithdrawOfSelectedPersons() {
        set(load("wtp_attfilebase", F2), "usablestatus", "-1");
        push("1");
        payroll("2", F1);
        FormView see = details("insuccessnum");
        assertEquals(List.of("执行数（1）", "成功（1）", "失败（0）", "撤回数（0）", "未执行数（1）"), Stream.of("extab", "successtab", "failtab",
                "withdrawtab", "unextab").map(k -> ((TabPage) see.getControl(k)).getText()).collect(Collectors.toList()));
        assertEquals(List.of(1, 1, 0, 0, 1), Stream.of("exbilllistap", "sucbilllistap", "failbilllistap", "widrbilllistap", "unexbilllistap")
                .map(k -> ((BillList) see.getControl(k)).getData().size()).collect(Collectors.toList()));

        // This first withdraw has no selection and yields the leastOne tip; the other user's
        // attempt yields the error, and with the task id in the cache the third attempt yields
        // only the processWithDraw tip.
        FormRunner.operate(see, "withdraw");
        FormRunner.select(see, "sucbilllistap", detail(F1).getPkValue());
        asOtherUser(() -> FormRunner.operate(see, "withdraw"));
        IntegrationService.getInstance().refreshCache(List.of(task));
        FormRunner.operate(see, "withdraw");
        IntegrationService.getInstance().refreshCache(List.of());
        assertEquals(List.of(leastOne(), processWithDraw()), see.shown("tip"));
        assertEquals(List.of(drawMySelfIntegrate()), see.shown("error"));

        // With the cache cleared this fourth attempt runs: it counts 1/0, sets F1's detail to 5
        // and moves the row to the withdrawn tab.
        FormRunner.operate(see, "withdraw");
        assertEquals("1/0", counts(form(see, "wtis_withdrawproresult")));
        assertEquals("5", detail(F1).getString("integrstatus"));
        assertEquals(1, ((BillList) see.getControl("widrbilllistap")).getData().size());
    }

    @Test
    void withdrawOfAPersonPayrollIgnoredCountsItOnce() {
        push("1");
        payroll("2", F1);
        payroll("4", F2);
        FormView see = details("version");
        FormRunner.select(see, "exbilllistap", detail(F1).getPkValue(), detail(F2).getPkValue());
        FormRunner.operate(see, "withdraw");
        assertEquals("2/0", counts(form(see, "wtis_withdrawproresult")));
    }

    @Test
    void recordLinesBehindDetailRows() {
        push("1");
        payroll("2", F1);
        payroll("3", F2);
        FormView see = details("version");
        FormRunner.select(see, "exbilllistap", detail(F1).getPkValue());
        // creviewdetails lists the record lines behind an executed row: one line with the item
        // name, state 2 and value 1.50.
        FormRunner.operate(see, "creviewdetails");
        DynamicObjectCollection lines = form(see, "wtis_atteditiondetview").getModel().getEntryEntity("entryentity");
        assertEquals(List.of("加班时长/2/1.50"), lines.stream().map(l -> l.getString("attitem.name") + "/" + l.getString("integrstatus") + "/"
                + l.getString("atteditiondet.valuestr")).collect(Collectors.toList()));
        FormRunner.select(see, "failbilllistap", detail(F2).getPkValue());
        // cresucviewdetails on the failed row lists F2's file with state 3.
        FormRunner.operate(see, "cresucviewdetails");
        lines = form(see, "wtis_attediintdetview").getModel().getEntryEntity("entryentity");
        assertEquals(List.of("F62/3"), lines.stream().map(l -> l.getString("attfilebase.number") + "/" + l.getString("integrstatus")).collect(Collectors.toList()));

        // The same view opened from the generation details has one line and hides the state and
        // abnormal-reason fields.
        ListView generated = generatedDetails();
        FormRunner.hyperLinkClick(generated, "billlistap", "operate", detail(F1).getPkValue());
        FormView summary = form(generated, "wtis_atteditiondetview");
        assertEquals(1, summary.getModel().getEntryEntity("entryentity").size());
        assertFalse(summary.isVisible("integrstatus") || summary.isVisible("abnreason"));
    }

    @Test
    void fileCardFromDetailRows() {
        push("1");
        payroll("2", F1, F2);
        FormView see = details("version");
        // The file-name link opens the file card captioned with the person's name and passing the
        // file's boid as a custom parameter.
        FormRunner.hyperLinkClick(see, "exbilllistap", "attfileboid_name", detail(F1).getPkValue());
        FormView card = form(see, "wtp_attfilebase");
        assertEquals(List.of("员工61", F1), List.of(card.getFormShowParameter().getCaption(), card.getFormShowParameter().getCustomParam("boid")));
        ListView generated = generatedDetails();
        // The person-name column's key is found by its suffix; it is used both to read F2's row
        // and to click its link.
        String personName = generated.getListColumns().stream().map(IListColumn::getListFieldKey).filter(k -> k.endsWith("attperson.name"))
                .findFirst().get();
        assertEquals("员工62", generated.getData().stream().filter(r -> r.getLong("attfileboid") == F2).findFirst().get().getString(personName));
        FormRunner.hyperLinkClick(generated, "billlistap", personName, detail(F2).getPkValue());
        assertEquals(F2, form(generated, "wtp_attfilebase").getFormShowParameter().getCustomParam("boid"));
    }

    @Test
    void exportsWriteTheSummaryAndPushLayouts() throws IOException {
        // The generation result form was shown during the fixture's generate; its list export ends
        // the header with the item name.
        FormView generated = form(gen, "wtis_generateproresult");
        FormRunner.operate(generated, "exportlist");
        List<List<String>> summary = sheet(((ListView) form(generated, "wtbs_rimlesslist")).getExportedFile());
        assertEquals("加班时长", summary.get(0).get(summary.get(0).size() - 1));
        // Column 3 holds the file number and the last column the item value: F61 1.50, F62 0.00
        // from its zero record, and - for F63 and F64.
        assertEquals(Map.of("F61", "1.50", "F62", "0.00", "F63", "-", "F64", "-"), summary.stream().skip(1)
                .collect(Collectors.toMap(r -> r.get(3), r -> r.get(r.size() - 1))));

        push("1");
        payroll("2", F1, F2);
        FormView see = details("version");
        // The page cache key with an empty tab suffix gives the detail list that both exports
        // write to.
        ListView tab = (ListView) see.getView(see.getPageCache().get("tab_view_pageId_"));
        FormRunner.operate(see, "exportdetails");
        // Row 1 is the first data row after the header, F61, whose last column exportdetails
        // writes as -.
        List<String> detailRow = sheet(tab.getExportedFile()).get(1);
        assertEquals("F61/-", detailRow.get(3) + "/" + detailRow.get(detailRow.size() - 1));
        FormRunner.operate(see, "export");
        assertTrue(tab.getExportedFile().getName().contains(version));
        List<List<String>> pushed = sheet(tab.getExportedFile());
        // The push export holds 20 columns over a header and two file rows; the checked columns
        // are picked by index.
        assertEquals(List.of(20, 3), List.of(pushed.get(0).size(), pushed.size()));
        int[] columns = {0, 1, 3, 5, 8, 9, 11, 18, 19};
        assertEquals(List.of("推送状态", "档案编号", "姓名", "归属日期", "项目名称", "项目值", "考勤管理组织", "档案状态", "异常原因"),
                Arrays.stream(columns).mapToObj(pushed.get(0)::get).collect(Collectors.toList()));
        assertEquals(List.of("成功", "F61", "员工61", "2024-01-10", "加班时长", "1.50", "考勤组织", "使用中", ""),
                Arrays.stream(columns).mapToObj(pushed.get(1)::get).collect(Collectors.toList()));
    }
}
