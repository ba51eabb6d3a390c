/*
 * Drives the integration rule form end to end against a cleared entity store. It seeds attendance
 * items and opens a new rule. It then checks how the datasource value switches the issumcomp field
 * and the required person dimension, and which items the entry picker offers. Last, it checks that
 * a refused save leaves the stored rule unchanged while a later save updates that rule in place.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.form.FormRunner;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class IntegrationruleEditTest {

    /**
     * Saves one wtbd_attitem row with the given itemtype and issave flag and returns its generated
     * id, so the test controls exactly which items exist before the form opens.
     */
    private static long item(String type, boolean saved) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject item = helper.generateEmptyDynamicObject();
        item.set("itemtype", type);
        item.set("issave", saved);
        return helper.saveOne(item).getLong("id");
    }

    @Test
    void ruleNeedsItemsPickedForItsDataSource() {
        EntityStore.clear();
        // Of these three items only the saved type-3 one is expected in the picker for source B;
        // the type-1 item and the unsaved type-3 item must be left out.
        item("1", true);
        long summary = item("3", true);
        item("3", false);
        FormView rule = FormRunner.open("wtis_integrationrule");
        // a new rule defaults to attendance results with summary rows, whose person dimension is required
        assertEquals("A", rule.getModel().getValue("datasource"));
        assertTrue(rule.isVisible("issumcomp"));
        assertTrue(((FieldEdit) rule.getControl("persondimensonid")).isMustInput());

        // A save with no entry rows must be refused with a tip, and the zero-length load proves
        // nothing was written.
        FormRunner.operate(rule, "save");
        assertEquals(List.of("推送考勤项目不可为空，请填写。"), rule.shown("tip"));
        assertEquals(0, new HRBaseServiceHelper("wtis_integrationrule").loadDynamicObjectArray(new QFilter[0]).length);

        // Switching to B must hide issumcomp, reset its stored value to false and drop the
        // required flag on the person dimension, all from one value change.
        rule.getModel().setValue("datasource", "B");
        assertFalse(rule.isVisible("issumcomp"));
        assertFalse(rule.getModel().getDataEntity().getBoolean("issumcomp"));
        assertFalse(((FieldEdit) rule.getControl("persondimensonid")).isMustInput());

        // addrow opens the multi-select item picker: saved summary-type items only for source B
        FormRunner.operate(rule, "addrow");
        ListView picker = (ListView) rule.getShownForms().get(0);
        assertEquals(List.of(summary), picker.getData().stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        FormRunner.pick(picker, summary);
        assertEquals(summary, rule.getModel().getEntryEntity("entryentity").get(0).getLong("attitemld_id"));

        FormRunner.operate(rule, "save");
        DynamicObject[] saved = new HRBaseServiceHelper("wtis_integrationrule").loadDynamicObjectArray(new QFilter[0]);
        assertEquals(1, saved.length);
        assertEquals("B", saved[0].getString("datasource"));
        assertEquals(summary, saved[0].getDynamicObjectCollection("entryentity").get(0).getLong("attitemld.id"));

        // the stored rule opened again; back to attendance results, its person dimension must be filled before a save
        FormView stored = FormRunner.open("wtis_integrationrule", saved[0].getPkValue());
        assertFalse(stored.isVisible("issumcomp"));
        stored.getModel().setValue("datasource", "A");
        FormRunner.operate(stored, "save");
        assertEquals(List.of("请填写“persondimensonid”。"), stored.shown("error"));
        // Reloading from storage shows the refused save wrote nothing: the stored datasource is
        // still B.
        assertEquals("B", new HRBaseServiceHelper("wtis_integrationrule").loadSingle(saved[0].getPkValue()).getString("datasource"));
        stored.getModel().setValue("persondimensonid", 1L);
        FormRunner.operate(stored, "save");
        saved = new HRBaseServiceHelper("wtis_integrationrule").loadDynamicObjectArray(new QFilter[0]);
        // One row holding A shows the second save updated the reopened rule rather than inserting
        // another.
        assertEquals("1/A", saved.length + "/" + saved[0].getString("datasource"));
    }
}
