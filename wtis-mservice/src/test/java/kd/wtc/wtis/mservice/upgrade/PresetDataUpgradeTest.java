/*
 * Checks the upgrade step that runs after the SQL for the integration rule entity, which is
 * registered under an app id. One saved row has no original status and the other already holds
 * "C". The step must fill oristatus without touching a value that is already set.
 */
package kd.wtc.wtis.mservice.upgrade;

import static kd.wtc.wtis.business.Rows.field;
import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.EntityStore;
import kd.bos.service.upgrade.UpgradeResult;

class PresetDataUpgradeTest {

    @Test
    void postStepFillsOriginalStatusOfTheAppsBaseData() {
        EntityStore.clear();
        save("bos_entityobject", "number", "wtis_integrationrule", "bizappid", 1771868142759336960L);
        long fresh = save("wtis_integrationrule", "status", "C");
        long kept = save("wtis_integrationrule", "status", "A", "oristatus", "C");

        UpgradeResult result = new PresetDataUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "wtis.sql");
        assertTrue(result.isSuccess());
        // The log counts one row, the fresh one. The kept row keeps its "C" rather than taking its
        // status "A".
        assertTrue(result.getLog().contains("wtis_integrationrule: 1 rows"), result.getLog());
        assertEquals("C", field("wtis_integrationrule", fresh, "oristatus"));
        assertEquals("C", field("wtis_integrationrule", kept, "oristatus"));
    }
}
