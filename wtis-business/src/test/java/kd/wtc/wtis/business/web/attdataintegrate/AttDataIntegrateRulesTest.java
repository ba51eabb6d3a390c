/*
 * Checks two helpers. SeeAttDataHelper gives a status letter from three counts.
 * AttDataGenerateHelper rolls back one generation task by deleting only the data rows hanging on
 * that task's details, then setting the task's status fields.
 */
package kd.wtc.wtis.business.web.attdataintegrate;

import static kd.wtc.wtis.business.Rows.load;
import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.EntityStore;

class AttDataIntegrateRulesTest {

    @Test
    void statusFollowsTheCounts() {
        SeeAttDataHelper helper = SeeAttDataHelper.getInstance();
        // Only the first count, or none, gives B; only the last gives C; the second and last
        // without the first give D; the first with either other gives E; a negative count gives a
        // single space.
        assertEquals("B", helper.getStatusByNums(3, 0, 0));
        assertEquals("B", helper.getStatusByNums(0, 0, 0));
        assertEquals("C", helper.getStatusByNums(0, 0, 2));
        assertEquals("D", helper.getStatusByNums(0, 2, 1));
        assertEquals("E", helper.getStatusByNums(1, 2, 0));
        assertEquals("E", helper.getStatusByNums(1, 0, 1));
        assertEquals(" ", helper.getStatusByNums(2, -1, 0));
    }

    @Test
    void rollBackRemovesOnlyTheTasksGeneratedRows() {
        // Only this test saves rows, so it clears the store itself.
        EntityStore.clear();
        long task = save("wtis_payatttask", "version", "V1", "taskstatus", "RUNNING");
        long other = save("wtis_payatttask", "version", "V2");
        long d1 = save("wtis_payatttaskdetail", "taskid", task);
        long d2 = save("wtis_payatttaskdetail", "taskid", task);
        long d3 = save("wtis_payatttaskdetail", "taskid", other);
        long r1 = save("wtis_payattdatainfo", "taskdetail", d1);
        long r2 = save("wtis_payattdatainfo", "taskdetail", d2);
        long r3 = save("wtis_payattdatainfo", "taskdetail", d3);

        AttDataGenerateHelper.rollBackDataByNumber(task);

        assertNull(load("wtis_payattdatainfo", r1));
        assertNull(load("wtis_payattdatainfo", r2));
        assertNotNull(load("wtis_payattdatainfo", r3));
        assertEquals("ALL_FINISHED", load("wtis_payatttask", task).getString("taskstatus"));
        assertEquals("D", load("wtis_payatttask", task).getString("genstatus"));
    }
}
