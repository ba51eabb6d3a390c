/*
 * Tests a coordination log service and a message consumer against an entity store that is cleared
 * before each test. The first test saves a log with status "0", finds it by that status, loads it,
 * updates it to "1", and checks that the "0" filter then finds nothing. The second test feeds the
 * same message to a consumer twice and expects exactly one log, marked "1", and one task. After
 * each consume, ThreadPools.awaitIdle is called so the work the consumer starts has finished
 * before the next step and the assertions.
 */
package kd.wtc.wtis.mservice.coordination;

import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtis.business.Rows;

class CoordinationServiceTest {

    private static final String LOG = "wtis_coordinationlog";

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void savesQueriesLoadsAndUpdatesLogs() {
        CoordinationService service = new CoordinationService();
        DynamicObject log = new HRBaseServiceHelper(LOG).generateEmptyDynamicObject();
        log.set("taskcreatestatus", "0");
        service.saveLog(log);
        // Saving null must neither throw nor add a row, because the load below expects exactly one
        // log.
        service.saveLog(null);
        QFilter[] waiting = {new QFilter("taskcreatestatus", "=", "0")};
        assertEquals(log.getLong("id"), service.queryOriginalArray("taskcreatestatus", waiting)[0].getLong("id"));

        DynamicObject[] loaded = service.load(List.of(waiting));
        assertEquals(1, loaded.length);
        loaded[0].set("taskcreatestatus", "1");
        // The update writes status "1" to the store, so the same "0" filter returns no rows and a
        // direct field read gives "1".
        service.update(List.of(loaded));
        assertEquals(0, service.queryOriginalArray("id", waiting).length);
        assertEquals("1", Rows.field(LOG, log.getLong("id"), "taskcreatestatus"));
    }

    @Test
    void messageIsLoggedOnceAndItsTaskCreated() throws InterruptedException {
        long person = save("hrpi_person", "name", "Li");
        DynamicObject message = new HRBaseServiceHelper("hrcs_msgcenter").generateEmptyDynamicObject();
        message.set("msgcenterbo", 777L);
        message.set("person", person);
        MessageConsumer consumer = new MessageConsumer();
        consumer.consumerSaveMsg(message);
        ThreadPools.awaitIdle();
        // The second consume of an identical message must add neither a log nor a task; the
        // asserts below expect one of each.
        consumer.consumerSaveMsg(message);
        ThreadPools.awaitIdle();

        DynamicObject[] logs = Rows.all(LOG);
        assertEquals(1, logs.length);
        assertEquals("1", logs[0].getString("taskcreatestatus"));
        DynamicObject[] tasks = Rows.all("wtp_coordinationtask");
        assertEquals(1, tasks.length);
        // The task refers to its log by id through the "log" field.
        assertEquals(logs[0].getLong("id"), tasks[0].getLong("log"));
    }
}
