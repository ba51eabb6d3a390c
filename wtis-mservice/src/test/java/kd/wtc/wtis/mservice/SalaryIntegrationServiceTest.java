/*
 * Exercises SalaryIntegrationService on task V1 of period 2024-01, with three files that each have
 * one task detail and one data row. It covers the per-file and whole-version result calls that
 * write statuses, reasons and counters back. It also covers paging pushed files and reading their
 * records, paging and counting periods and items, and finding already integrated files. The arrays
 * pair file, detail and data row by index i.
 */
package kd.wtc.wtis.mservice;

import static kd.wtc.wtis.business.Rows.day;
import static kd.wtc.wtis.business.Rows.field;
import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtis.business.Rows;

class SalaryIntegrationServiceTest {

    private final SalaryIntegrationService service = new SalaryIntegrationService();
    private long task;
    private long entry;
    private final long[] files = new long[3];
    private final long[] details = new long[3];
    private final long[] data = new long[3];

    /** Task V1 with three pushed files of three persons, one detail and one data row each. */
    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // Records report masterid 900 as attperiodid, not the entry's own id.
        entry = save("wtp_attperiodentry", "name", "2024-01", "begindate", day(2024, 1, 1), "enddate", day(2024, 1, 31), "masterid", 900L);
        task = save("wtis_payatttask", "version", "V1", "attperiodentry", entry);
        long item = save("wtbd_attitem", "name", "Late");
        for (int i = 0; i < 3; i++) {
            // depemp, employee and attperson are 10 + i, 20 + i and 30 + i, so file 1 shows 11, 21
            // and 31 in its record.
            files[i] = save("wtp_attfilebase", "id", 1000L + i, "boid", 1000L + i, "depemp", 10L + i, "employee", 20L + i, "attperson", 30L + i);
            details[i] = save("wtis_payatttaskdetail", "taskid", task, "attfileboid", files[i], "attperson", 30L + i,
                    "generstatus", "1", "integrdown", i < 2, "integrstatus", "1");
            data[i] = save("wtis_payattdatainfo", "number", "V1", "taskdetail", details[i], "attfilebase", files[i],
                    "attfile", files[i], "attitem", item, "valuestr", "1.5", "idcode", "T" + i, "integrstatus", "1");
        }
    }

    @Test
    void perFileResultsUpdateDetailsDataAndCounters() {
        Map<String, Object> state = new HashMap<>();
        state.put("version", "V1");
        state.put("successfileid", List.of(files[0]));
        state.put("ignoredfileid", List.of(files[1]));
        Map<String, Object> row = Map.of("id", data[2], "reasonCode", "1020", "state", "2");
        state.put("errorinfo", List.of(Map.of("attfileid", files[2], "detail", List.of(row))));
        service.setAttRecordState(state);

        assertEquals("2", field("wtis_payatttaskdetail", details[0], "integrstatus"));
        // Success gives detail status 2, ignored gives 4 and error gives 3. The ignored file's
        // data row gets abnreason 3050 although no code was sent, while the error row keeps the
        // sent 1020.
        assertEquals("4", field("wtis_payatttaskdetail", details[1], "integrstatus"));
        assertEquals("3", field("wtis_payatttaskdetail", details[2], "integrstatus"));
        assertEquals("3050", field("wtis_payattdatainfo", data[1], "abnreason"));
        assertEquals("1020", field("wtis_payattdatainfo", data[2], "abnreason"));
        assertEquals("3", field("wtis_payattdatainfo", data[2], "integrstatus"));
        // Success and ignored files both count toward insuccessnum, which gives 2 against 1
        // failure. C and E match the finished and partly successful codes of
        // AttDataIntegrateConstants.
        assertEquals("2", field("wtis_payatttask", task, "insuccessnum"));
        assertEquals("1", field("wtis_payatttask", task, "infailnum"));
        assertEquals("C", field("wtis_payatttask", task, "integratestatus"));
        assertEquals("E", field("wtis_payatttask", task, "integratebusstatus"));
    }

    @Test
    void wholeVersionFailureMarksEveryRow() {
        Map<String, Object> state = Map.of("version", "V1", "success", "2", "reasonCode", "1032");
        // The answer "1" means the call was handled, although the version failed. Every detail
        // becomes 3, every data row takes 1032, and infailnum reaches 3.
        assertEquals("1", service.setGlobalAttRecordState(state).get("success"));
        assertEquals("3", field("wtis_payatttaskdetail", details[1], "integrstatus"));
        assertEquals("1032", field("wtis_payattdatainfo", data[0], "abnreason"));
        assertEquals("3", field("wtis_payatttask", task, "infailnum"));
        assertEquals("D", field("wtis_payatttask", task, "integratebusstatus"));
    }

    @Test
    void missingMapOrVersionAnswersTwo() {
        service.setAttRecordState(null);
        // A null map or an empty version answers "2" and writes nothing, so detail 0 still holds
        // 1.
        assertEquals("2", service.setGlobalAttRecordState(null).get("success"));
        assertEquals("2", service.setGlobalAttRecordState(Map.of("version", "", "success", "2")).get("success"));
        assertEquals("1", field("wtis_payatttaskdetail", details[0], "integrstatus"));
    }

    @Test
    void pullsIntegrableFilesByPageAndTheirRecords() {
        // start and end are accepted as numbers or as strings; start 1 with end 1 gives the second
        // file alone.
        assertEquals(List.of(files[0], files[1]), service.pullAttfile(Map.of("version", "V1", "start", 0, "end", 9)));
        assertEquals(List.of(files[1]), service.pullAttfile(Map.of("version", "V1", "start", "1", "end", "1")));

        Map<String, Object> records = service.pullAttRecord(Map.of("version", "V1", "successfileid", List.of(files[1])));
        assertEquals(1, records.get("total"));
        List<?> values = (List<?>) ((List<?>) records.get("data")).get(0);
        List<?> names = (List<?>) records.get("dataindex");
        // The first eight values are the data id, idcode, version, file id, depemp and employee,
        // followed by the entry's begin and end dates in epoch milliseconds.
        assertEquals(Arrays.asList(data[1], "T1", "V1", files[1], 11L, 21L, day(2024, 1, 1).getTime(), day(2024, 1, 31).getTime()),
                values.subList(0, 8));
        // Other columns are found by name through dataindex: attperiodid is the entry's masterid
        // and personid is the file's attperson.
        assertEquals(900L, values.get(names.indexOf("attperiodid")));
        assertEquals(31L, values.get(names.indexOf("personid")));
    }

    @Test
    void unknownVersionPullsNoRecords() {
        assertTrue(service.pullAttRecord(Map.of("version", "V9", "successfileid", List.of(files[0]))).isEmpty());
    }

    @Test
    void periodsAndItemsArePagedAndCounted() {
        for (int i = 0; i < 5; i++) {
            save("wtp_attperiod", "number", "P" + i, "enable", i < 4 ? "1" : "0");
            save("wtbd_attitem", "number", "I" + i, "enable", "1");
        }
        QFilter[] enabled = {new QFilter("enable", "=", "1")};
        // start 2 with end 2 gives two rows, P2 and P3, so end acts as a row count here; the count
        // calls take only filters.
        Map<String, Object> page = Map.of("filters", enabled, "start", 2, "end", 2);
        assertEquals("P2", service.getAttperiod(page)[0].getString("number"));
        assertEquals(2, service.getAttperiod(page).length);
        assertEquals(4, service.getAttperiodCount(Map.of("filters", enabled)));
        assertEquals("I2", service.getAttitem(page)[0].getString("number"));
        assertEquals(5, service.getAttitemCount(Map.of("filters", enabled)));
    }

    @Test
    void integratedFilesAreThoseWithSuccessfulDetails() {
        Rows.set("wtis_payatttaskdetail", details[0], "integrstatus", "2");
        save("wtis_payattpushtask", "taskid", task, "attperiodentry", entry);
        // Only files with a successful detail appear, and files[1] is left out rather than mapped
        // to false. The single-file form also needs the matching entry, and an empty set gives an
        // empty map.
        assertEquals(Map.of(files[0], Boolean.TRUE), service.queryExistSalaryIntegrationService(Set.of(files[0], files[1])));
        assertTrue(service.queryExistSalaryIntegrationService(files[0], entry));
        assertFalse(service.queryExistSalaryIntegrationService(files[0], entry + 1000));
        assertFalse(service.queryExistSalaryIntegrationService(files[1], entry));
        assertEquals(Collections.emptyMap(), service.queryExistSalaryIntegrationService(Set.of()));
    }
}
