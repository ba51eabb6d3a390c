/*
 * Lets tests write rows into the entity store through HRBaseServiceHelper and read them back by
 * id, by field or as a whole table; each call makes a new helper, so the store is the only state
 * shared.
 */
package kd.wtc.wtis.business;

import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Puts rows into the stand-in store and reads them back, as the tests need. */
public final class Rows {

    private Rows() {
    }

    public static long save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        // keyValues alternates field name and value; an odd count makes keyValues[i + 1] run past
        // the end and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        helper.save(row);
        return row.getLong("id");
    }

    public static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    public static void set(String entity, long id, String field, Object value) {
        DynamicObject row = load(entity, id);
        row.set(field, value);
        new HRBaseServiceHelper(entity).save(row);
    }

    public static DynamicObject[] all(String entity) {
        return new HRBaseServiceHelper(entity).query(new QFilter[0]);
    }

    public static String field(String entity, long id, String field) {
        return load(entity, id).getString(field);
    }

    /**
     * month is 1-based here and shifted down for GregorianCalendar, so day(2024, 1, 31) is 31
     * January 2024 at midnight in the JVM's default zone.
     */
    public static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }
}
