/*
 * Checks the time-cost text that the generation and push task lists show per row, by saving task
 * rows with a given cost in milliseconds and reading costtimestr from the opened list.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.form.FormRunner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class TaskListCostTimeTest {

    /**
     * Saves one task row of the given entity with a version, a cost in the entity's own cost
     * field, a status, one succeeded person and the current time as create time.
     */
    private static void task(String entity, String version, String costField, long cost, String integrateStatus) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject task = helper.generateEmptyDynamicObject();
        task.set("version", version);
        task.set(costField, cost);
        task.set("integratestatus", integrateStatus);
        task.set("succeedattperson", 1);
        task.set("createtime", new Date());
        helper.saveOne(task);
    }

    private static Map<String, String> costByVersion(String billFormId) {
        Map<String, String> shown = new HashMap<>();
        // Keys each list row's costtimestr by version; a row whose text is null stays in the map
        // with a null value.
        FormRunner.openList(billFormId).getData().forEach(row -> shown.put(row.getString("version"), row.getString("costtimestr")));
        return shown;
    }

    @Test
    void generationListFormatsEveryRowsTimeCost() {
        EntityStore.clear();
        // 90061000 ms is 90061 s, i.e. 25 h (90000 s) plus 61 s, expected as 25小时1分钟1秒, so hours
        // are not folded into days; the zero cost must show empty text.
        task("wtis_payatttask", "V1", "timecost", 90061000L, "A");
        task("wtis_payatttask", "V2", "timecost", 3600000L, "A");
        task("wtis_payatttask", "V3", "timecost", 0L, "A");
        Map<String, String> shown = costByVersion("wtis_payatttask");
        assertEquals("25小时1分钟1秒", shown.get("V1"));
        assertEquals("1小时1秒", shown.get("V2"));
        assertEquals("", shown.get("V3"));
    }

    @Test
    void pushListFormatsOnlyPushedTasks() {
        EntityStore.clear();
        // Both rows cost 61000 ms, i.e. 1 min 1 s; only P1 with status C gets text, while P2 with
        // status B gets none.
        task("wtis_payattpushtask", "P1", "inconsumetime", 61000L, "C");
        task("wtis_payattpushtask", "P2", "inconsumetime", 61000L, "B");
        Map<String, String> shown = costByVersion("wtis_payattpushtask");
        assertEquals("1分钟1秒", shown.get("P1"));
        assertNull(shown.get("P2"));
    }
}
