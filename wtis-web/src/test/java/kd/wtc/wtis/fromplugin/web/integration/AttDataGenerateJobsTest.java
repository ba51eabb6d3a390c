/*
 * Drives the pay attendance data generation task list and its forms through the form runner, on
 * the shared data set that setUp reloads before each test. Tests build tasks in the add form,
 * which must refuse missing rows, missing scope and duplicate rule periods, or generate one
 * directly with a rule. From the list or the result pages they then rerun, stop, delete or
 * recalculate. Helpers read the last task loaded, map each task detail's file boid to
 * "generstatus:exinfo", and get the last shown form or the text of a label or tab. Results are
 * checked through stored rows, shown messages and the result dialog's ok, fail and not-run counts.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import static kd.wtc.wtis.fromplugin.web.integration.AttFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.wtc.wtis.common.kdstring.IntegrationKDString;

class AttDataGenerateJobsTest {

    @BeforeEach
    void data() {
        setUp();
    }

    private static FormView last(FormView view) {
        // Returns the form at the end of the view's shown forms, which the tests take as the
        // picker, page or dialog just opened.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    private static DynamicObject task() {
        // Takes the last element of tasks(). tasks() queries the store on every call, so two loads
        // happen here.
        return tasks()[tasks().length - 1];
    }

    private static Map<Long, String> messages(long taskId) {
        // Keys by file boid; Collectors.toMap throws on a duplicate key, so each task must hold
        // one detail per file. A success with no exinfo reads "1:null".
        return Arrays.stream(rows("wtis_payatttaskdetail", new QFilter("taskid", "=", taskId)))
                .collect(Collectors.toMap(d -> d.getLong("attfileboid.id"), d -> d.getString("generstatus") + ":" + d.getString("exinfo")));
    }

    private static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    private static String tab(FormView view, String key) {
        return ((TabPage) view.getControl(key)).getText();
    }

    private static ListView selected(ListView list) {
        // The refresh is needed so that a task created after the list opened can be selected by
        // its id.
        FormRunner.operate(list, "refresh");
        FormRunner.select(list, "billlistap", task().getPkValue());
        return list;
    }

    @Test
    void createRefusesMissingRowsScopeAndDuplicates() {
        FormView add = add(FormRunner.openList("wtis_payatttask"));
        // no rule row; then a rule row whose period cannot be picked without a scope; then an org row without org
        FormRunner.operate(add, "btnjobdispatch");
        FormRunner.operate(add, "newentry");
        FormRunner.pick((ListView) last(add), RULE_A);
        // Without an org scope, the new row's period picker yields no list, so the row keeps no
        // period.
        assertNull(FormRunner.f7(add, "attperiod", 0));
        add.getModel().setValue("useorg", true);
        FormRunner.operate(add, "btnjobdispatch");
        // The first dispatch, with no rule row, gives the push tip. The second, with useorg on but
        // no org row, adds the person and missing-scope tips.
        assertEquals(List.of(IntegrationKDString.pushMsg(), IntegrationKDString.chooseAtPerson(), IntegrationKDString.missPerson()),
                add.shown("tip"));

        adminOrgScope(add);
        FormRunner.pick(FormRunner.f7(add, "attperiod", 0), PERIOD);
        // the same rule and period again: the period of the later row is cleared
        ruleRows(add, RULE_A);
        // Adding RULE_A again with the same period shows the chooseSame tip and clears that later
        // row's period. The next dispatch therefore stops with the attDataPeriod tip, and no task
        // is saved.
        assertEquals(IntegrationKDString.chooseSame("规则A", "2024-01"), add.shown("tip").get(3));
        FormRunner.operate(add, "btnjobdispatch");
        assertEquals(IntegrationKDString.attDataPeriod(), add.shown("tip").get(4));
        assertEquals(0, tasks().length);
    }

    @Test
    void createPreviewsScopeWithoutExcludedAndDispatchesEachRow() {
        ListView list = FormRunner.openList("wtis_payatttask");
        FormView add = add(list);
        adminOrgScope(add);
        // admin org 31 (with 32) minus F4, plus the person F5 of another org; two rule rows run as a batch
        FormRunner.pick(FormRunner.f7(add, "excludeattperson", 0), F4);
        // The preview holds F1, F2 (through sub-org 32) and F3, but not the excluded F4.
        FormRunner.operate(add, "queryperson");
        assertEquals(List.of(F1, F2, F3), ((List<?>) last(add).getFormShowParameter().getCustomParam("ids")).stream()
                .map(id -> ((Number) id).longValue()).sorted().collect(Collectors.toList()));

        // F5 belongs to neither admin org and is added by person, so each task covers F1, F2, F3
        // and F5.
        add.getModel().setValue("useattperson", true);
        FormRunner.operate(add, "addattperson");
        FormRunner.pick((ListView) last(add), F5);
        ruleRows(add, RULE_A, RULE_B);
        FormRunner.operate(add, "btnjobdispatch");
        assertEquals(2, tasks().length);
        for (DynamicObject task : tasks()) {
            assertEquals(List.of(F1, F2, F3, F5), messages(task.getLong("id")).keySet().stream().sorted().collect(Collectors.toList()));
            // The creator is USER, the current user that setUp sets.
            assertEquals(USER, task.getLong("creator.id"));
            assertEquals("1:null", messages(task.getLong("id")).get(F1));
        }
        // RULE_B reads period sums, so its one data row is F1's total of 21 for ITEM2.
        assertEquals(List.of(21L), Arrays.stream(rows("wtis_payattdatainfo", new QFilter("integrationrule", "=", RULE_B)))
                .map(r -> r.getBigDecimal("value").longValue()).collect(Collectors.toList()));
    }

    @Test
    void runStoresDataAndReportsCountsAndMessages() {
        ListView list = generate(RULE_A);
        DynamicObject task = task();
        // F1 succeeds while F2, F3 and F4 end with status "2", and the dialog counts those as not
        // run, giving 1/0/3 below.
        assertEquals("ALL_FINISHED", task.getString("taskstatus"));
        assertEquals("E", task.getString("genstatus"));
        // F2 has no data, and F3's file has usablestatus "-1". F4 has ITEM both in its record and
        // in QT data, which RULE_A also sends, so its values overlap.
        assertEquals(Map.of(F1, "1:null", F2, "2:" + IntegrationKDString.notResultError("2024-01"),
                F3, "2:" + IntegrationKDString.attFileDiscard(), F4, "2:" + IntegrationKDString.overlapError("2024-01", "加班时长")),
                messages(task.getLong("id")));
        DynamicObject[] data = rows("wtis_payattdatainfo");
        // The data row stores the value as text "1.50" (ITEM has accuracy 2), its item, and the
        // task's version as its number.
        assertEquals("1.50|" + ITEM + "|" + task.getString("version"), data[0].getString("valuestr") + "|"
                + data[0].getLong("attitem.id") + "|" + data[0].getString("number"));

        FormView result = last(list);
        assertEquals("wtis_generateproresult", result.getFormShowParameter().getFormId());
        assertEquals("1/0/3", label(result, "oknum") + "/" + label(result, "failnum") + "/" + label(result, "nnum"));

        // the task's click opens the result once ended, else the progress form
        String scheduleTaskId = String.valueOf(list.getShownForms().get(1).getFormShowParameter().getCustomParam("sch_taskid"));
        // While the task is ended, clicking it reopens the result dialog. After setTaskEnd(false)
        // the same click opens the progress form instead.
        TaskClientProxy.newTaskClick(scheduleTaskId, list).click(new ClickEventArgs());
        assertEquals("1", label(last(list), "oknum"));
        TaskClientProxy.queryTask(scheduleTaskId).setTaskEnd(false);
        TaskClientProxy.newTaskClick(scheduleTaskId, list).click(new ClickEventArgs());
        assertEquals("sch_taskprogress", last(list).getFormShowParameter().getFormId());
    }

    @Test
    void rerunRunsFailedAndUnexecutedFilesAsANewTask() {
        ListView list = generate(RULE_A);
        String version = task().getString("version");
        // The rerun takes only the three files not successful before, leaving F1 out. With its new
        // record F2 now succeeds, while F3 and F4 still fail, hence 1/0/2.
        record(F2, ITEM, "10");
        FormRunner.itemClick(selected(list), "tbrerun", "rerun");
        closeProgress(list);
        DynamicObject rerun = task();
        // The new task's description names the version of the task it reruns.
        assertEquals(IntegrationKDString.reCalDesc(version), rerun.getString("desc"));
        assertEquals("1:null", messages(rerun.getLong("id")).get(F2));
        assertEquals(3, messages(rerun.getLong("id")).size());
        assertEquals("1/0/2", label(last(list), "oknum") + "/" + label(last(list), "failnum") + "/" + label(last(list), "nnum"));
    }

    @Test
    void stopEndsARunningTaskAndRollsBackItsData() {
        ListView list = generate(RULE_A);
        DynamicObject task = task();
        // the stand-in runs tasks at once: the task is put back to running as if still at work
        task.set("taskstatus", "RUNNING");
        // The status is saved so that stop sees a running task. Stopping sets status C and
        // genstatus D and removes the task's data rows.
        new HRBaseServiceHelper("wtis_payatttask").updateOne(task);
        FormRunner.itemClick(selected(list), "tbstop", "stop");
        assertEquals(List.of("任务正在终止，请稍后"), list.shown("message"));
        task = load("wtis_payatttask", task.getLong("id"));
        assertEquals("C|D", task.getString("status") + "|" + task.getString("genstatus"));
        assertEquals(0, rows("wtis_payattdatainfo").length);
        // the task is deleted elsewhere while the list still shows it
        new HRBaseServiceHelper("wtis_payatttask").deleteByFilter(new QFilter("id", "=", task.getLong("id")).toArray());
        // The list is not refreshed, so its selection still points at the deleted row and stop
        // reports that the data is gone.
        FormRunner.itemClick(list, "tbstop", "stop");
        assertEquals(List.of("数据已不存在，请刷新页面。"), list.shown("error"));
    }

    @Test
    void deleteRemovesTaskSubTasksDetailsAndDataAfterConfirm() {
        ListView list = generate(RULE_A);
        FormRunner.itemClick(selected(list), "tbdel", "del");
        // Nothing is deleted until the confirm box is answered Yes. Then the task, its subtasks,
        // details and data rows are all removed.
        FormRunner.confirm(list, MessageBoxResult.Yes);
        assertEquals(List.of("删除成功。"), list.shown("success"));
        for (String entity : List.of("wtis_payatttask", "wtis_payattsubtask", "wtis_payatttaskdetail", "wtis_payattdatainfo")) {
            assertEquals(0, rows(entity).length, entity);
        }
    }

    @Test
    void anotherUsersTaskCannotBeRerunStoppedOrDeleted() {
        ListView list = generate(RULE_A);
        // Once the user changes, each of the three actions is refused with its own error, and the
        // task remains.
        RequestContext.get().setCurrUserId(OTHER_USER);
        FormRunner.itemClick(selected(list), "tbrerun", "rerun");
        FormRunner.itemClick(list, "tbstop", "stop");
        FormRunner.itemClick(list, "tbdel", "del");
        assertEquals(List.of("只能重新生成自己创建的推送数据生成任务。", IntegrationKDString.stopMySelfTask(),
                IntegrationKDString.delMySelfTask()), list.shown("error"));
        assertEquals(1, tasks().length);
    }

    @Test
    void resultTabsCountAndListDetailsAndRecalculateSelectedPersons() {
        ListView list = generate(RULE_A);
        FormView dialog = last(list);
        // seedetail1 opens the detail page with the executed tab counting one.
        FormRunner.click(dialog, "seedetail1");
        FormView page = last(dialog);
        assertEquals("执行数（1）", tab(page, "extab"));
        // the result dialog's showdetail opens the page by the task's number instead
        FormRunner.click(dialog, "showdetail");
        // Opened this way, the page shows the success tab with the one file that succeeded.
        assertEquals("成功（1）", tab(last(list), "successtab"));
        // The not-run hyperlink opens the page with the not-run tab counting 3 beside success 1,
        // and its not-run list is the page's last shown form.
        FormRunner.hyperLinkClick(selected(list), "billlistap", "notrunattperson", task().getPkValue());
        page = last(list);
        assertEquals("未执行数（3）|成功（1）", tab(page, "unextab") + "|" + tab(page, "successtab"));
        ListView unexecuted = (ListView) last(page);
        assertEquals(3, unexecuted.getData().size());

        // F2 now has data: recalculating its selected row runs it again as a new task
        record(F2, ITEM, "10");
        // The row is found by F2's file boid and clicked by its detail id, so recalculation covers
        // F2 alone.
        long f2Detail = unexecuted.getData().stream().filter(r -> r.getLong("attfileboid") == F2).findFirst().get().getLong("id");
        FormRunner.rowClick(unexecuted, f2Detail);
        // Recalculation as OTHER_USER is refused with the creator error. As USER it creates a new
        // task holding only F2, which succeeds: 1/0/0.
        RequestContext.get().setCurrUserId(OTHER_USER);
        FormRunner.operate(page, "recalculation");
        assertEquals(List.of(IntegrationKDString.creatorError()), page.shown("error"));
        RequestContext.get().setCurrUserId(USER);
        FormRunner.operate(page, "recalculation");
        closeProgress(page);
        assertEquals(Map.of(F2, "1:null"), messages(task().getLong("id")));
        assertEquals("1/0/0", label(last(page), "oknum") + "/" + label(last(page), "failnum") + "/" + label(last(page), "nnum"));
    }
}
