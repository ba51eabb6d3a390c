/*
 * Checks discarding attendance files and querying pushed data. Task details and data rows are
 * saved for two files. Discarding the first file removes only its data row with integration status
 * "3", which hangs off the failed detail. The pushed data for period entry 71 is then fetched
 * through the service by name and grouped per file.
 */
package kd.wtc.wtis.mservice.payattdata;

import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.wtc.wtis.business.Rows;

class PayAttDataServiceImplTest {

    @Test
    void discardDropsUnfinishedDataAndPushedDataIsGroupedByFile() {
        EntityStore.clear();
        long f1 = 501L;
        long f2 = 502L;
        long failed = save("wtis_payatttaskdetail", "attfileboid", f1, "integrstatus", "3");
        long done1 = save("wtis_payatttaskdetail", "attfileboid", f1, "integrstatus", "2");
        long done2 = save("wtis_payatttaskdetail", "attfileboid", f2, "integrstatus", "2");
        long r1 = save("wtis_payattdatainfo", "taskdetail", failed, "attfilebase", f1, "integrstatus", "3");
        long r2 = save("wtis_payattdatainfo", "taskdetail", done1, "attfilebase", f1, "integrstatus", "2", "attperiodentry", 71L);
        long r3 = save("wtis_payattdatainfo", "taskdetail", done2, "attfilebase", f2, "integrstatus", "2", "attperiodentry", 71L);
        save("wtis_payattdatainfo", "taskdetail", done2, "attfilebase", f2, "integrstatus", "2", "attperiodentry", 72L);

        // Only r1 goes: it has status "3" and a failed detail. r2 of the same file has status "2"
        // and stays, so three of the four rows remain.
        new PayAttDataServiceImpl().attFileDiscard(List.of(f1));
        assertNull(Rows.load("wtis_payattdatainfo", r1));
        assertEquals(3, Rows.all("wtis_payattdatainfo").length);

        // as CoordinationLogList calls it: by name, through the project's services.json
        @SuppressWarnings("unchecked")
        Map<Long, List<DynamicObject>> pushed = (Map<Long, List<DynamicObject>>) DispatchServiceHelper.invokeBizService(
                "wtc", "wtis", "IPayAttDataService", "queryPushData", List.of(f1, f2), "id", List.of(71L));
        // The result is keyed by file id and holds only rows of entry 71. f2's row for entry 72 is
        // left out, so f2's list has just r3.
        assertEquals(r2, pushed.get(f1).get(0).getLong("id"));
        assertEquals(1, pushed.get(f2).size());
        assertEquals(r3, pushed.get(f2).get(0).getLong("id"));
    }
}
