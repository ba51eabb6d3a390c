/*
 * Checks the manualsyn list operation on punch data. A selection containing an already synced row
 * is refused as a whole. A selection of only the failed row is synced and produces a signcard for
 * the matching file.
 */
package kd.wtc.wtis.fromplugin.web.punchcarddata;

import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormRunner;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Manual sync of selected punch data from the list (op manualsyn). */
class PunchCardDataListTest {

    private static String status(long id) {
        return new HRBaseServiceHelper("wtis_punchcarddata").loadSingle(id).getString("status");
    }

    @Test
    void manualSyncSendsTheSelectedRowsAndRefusesSyncedOnes() {
        EntityStore.clear();
        // The chain timezone, then enabled device D1, plus person 8001 numbered E001 with file
        // 8101 and an attendstatus 1 tag, is what the asserted signcard row for D1 and E001 is
        // checked against.
        save("inte_timezone", "id", 1L, "timedif", 8);
        save("wtpm_punchcardequip", "number", "D1", "enable", "1", "timezone", 1L);
        save("wtp_attendperson", "id", 8001L, "number", "E001");
        DynamicObject tag = new DynamicObject(new DynamicObjectType("wtp_atttag"));
        tag.set("attendstatus", "1");
        save("wtp_attfilebase", "boid", 8101L, "attperson", 8001L, "atttag", tag, "bsed", new GregorianCalendar(2024, 0, 1).getTime());
        // The row to sync has status 1, a punch date and time and a times count of 3; the second
        // row is already at status 2.
        long failed = save("wtis_punchcarddata", "equipnumber", "D1", "number", "E001", "punchcarddate", "2024-03-20 00:00:00",
                "punchcardtime", "08:30:00", "status", "1", "times", 3);
        long synced = save("wtis_punchcarddata", "equipnumber", "D1", "number", "E001", "status", "2");
        ListView list = FormRunner.openList("wtis_punchcarddata");

        // With both rows selected the tip rejects the whole batch, and the failed row keeps status
        // 1.
        FormRunner.select(list, "billlistap", failed, synced);
        FormRunner.operate(list, "manualsyn");
        assertEquals(List.of("同步成功的数据不可再同步。"), list.shown("tip"));
        assertEquals("1", status(failed));

        // Selecting only the failed row syncs it: its status becomes 2 and a signcard row points
        // at file 8101.
        FormRunner.select(list, "billlistap", failed);
        FormRunner.operate(list, "manualsyn");
        assertEquals(List.of("手动同步成功。"), list.shown("success"));
        assertEquals("2", status(failed));
        assertEquals(8101L, new HRBaseServiceHelper("wtpd_signcard").query(new QFilter[0])[0].getLong("attfilebo"));
    }
}
