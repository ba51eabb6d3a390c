/*
 * Drives the coordination log list through the form runner. Each test saves logs with status "2"
 * for a person, selects them and clicks rerun, then reads the forms, page cache and messages the
 * list shows. setUp stores the person and a current attendance file of that person. Action 1210
 * opens a discard confirmation for that file and creates the task only once it closes with
 * success. Action 1110 opens a warning about locked periods and pushed payroll data. The remaining
 * checks cover batch selection, mixed actions and a log whose person does not exist.
 */
package kd.wtc.wtis.fromplugin.web.coordination;

import static kd.wtc.wtis.business.Rows.day;
import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Re-creating coordination tasks from business logs (rerun), with the checks on withdrawn onboarding and resignation. */
class CoordinationLogListTest {

    private static final long PERSON = 9001L;
    private static final long FILE_BO = 9101L;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        save("hrpi_person", "id", PERSON);
        // The file is the current version for PERSON, so a withdrawn-onboarding rerun for PERSON
        // finds boid FILE_BO as the file to discard.
        save("wtp_attfilebase", "boid", FILE_BO, "attperson", PERSON, "iscurrentversion", true, "enddate", day(2024, 1, 15));
    }

    /** Selects logs of the given actions (person PERSON unless 0) in the list and clicks rerun. */
    private static ListView rerun(long person, long... actions) {
        // Each action gets its own log of the same person, and the ids are gathered so all logs
        // are selected together before the click.
        Object[] logs = new Object[actions.length];
        for (int i = 0; i < actions.length; i++) {
            logs[i] = save("wtis_coordinationlog", "msgaction", actions[i], "person", person, "taskcreatestatus", "2");
        }
        ListView list = FormRunner.openList("wtis_coordinationlog");
        FormRunner.select(list, "billlistap", logs);
        FormRunner.itemClick(list, "tbrerun", "rerun");
        return list;
    }

    @Test
    void withdrawnOnboardingRunsRerunOnceTheDiscardIsConfirmed() {
        ListView list = rerun(PERSON, 1210L);
        FormView discard = list.getShownForms().get(0);
        assertEquals("wtp_attfilediscardconfirm", discard.getFormShowParameter().getFormId());
        // Before confirmation the list caches the file boid under "attfileid" and shows no success
        // message, so the task is not created yet.
        assertEquals(String.valueOf(FILE_BO), list.getPageCache().get("attfileid"));
        assertTrue(list.shown("success").isEmpty());

        // Closing the confirm form with "success" resumes the rerun: the list caches "btnok" under
        // "discard" and then creates one task carrying action 1210.
        FormRunner.close(discard, "success");
        assertEquals("btnok", list.getPageCache().get("discard"));
        assertEquals(List.of("创建成功"), list.shown("success"));
        DynamicObject[] tasks = new HRBaseServiceHelper("wtp_coordinationtask").query("log,msgaction", null);
        assertEquals(1, tasks.length);
        assertEquals(1210L, tasks[0].getLong("msgaction"));
    }

    @Test
    void withdrawnResignationWarnsOfTheLockedPeriodAndPushedData() {
        // The lock reaches the end of the person period, and the detail plus data row with status
        // "2" for entry 77 count as pushed data. Together these produce both warning lines, each
        // naming the period.
        save("wtp_attstateinfo", "attfilebo", FILE_BO, "lockto", day(2024, 1, 31));
        save("wtp_perattperiod", "attfilebo", FILE_BO, "attperiodentry", 77L, "name", "2024-01",
                "perattbegindate", day(2024, 1, 1), "perattenddate", day(2024, 1, 31));
        long detail = save("wtis_payatttaskdetail", "attfileboid", FILE_BO, "integrstatus", "2");
        save("wtis_payattdatainfo", "taskdetail", detail, "integrstatus", "2", "attperiodentry", 77L, "attfilebase", FILE_BO);
        ListView list = rerun(PERSON, 1110L);
        assertEquals("请注意：\n考勤期间2024-01已锁定，撤回后请解锁并重新核算。\n考勤期间2024-01的考勤数据已推送薪资，废弃档案后请通知薪资处理。",
                list.getShownForms().get(0).getFormShowParameter().getCustomParam("message"));
    }

    @Test
    void rerunChecksTheSelection() {
        // Two withdrawn-onboarding logs are refused as a batch, and 1110 mixed with 1010 is
        // refused. Person 1 is never saved, so a 1210 log for that person fails the person check.
        assertEquals(List.of("不支持批量撤回入职，请重新选择数据。"), rerun(PERSON, 1210L, 1210L).shown("error"));
        assertEquals(List.of("选中记录包含多种业务操作类型，请单独操作“撤回离职”类型的业务日志。"), rerun(PERSON, 1110L, 1010L).shown("error"));
        assertEquals(List.of("业务日志的人员不存在，不能创建任务。"), rerun(1L, 1210L).shown("error"));
        // With action 1010 the unknown person yields no success message. For PERSON the same
        // action creates the task at once, opening no form at all.
        assertTrue(rerun(1L, 1010L).shown("success").isEmpty());
        ListView other = rerun(PERSON, 1010L);
        assertTrue(other.getShownForms().isEmpty());
        assertEquals(List.of("创建成功"), other.shown("success"));
    }
}
