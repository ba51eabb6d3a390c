package kd.wtc.wtis.fromplugin.web.integration;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Shared data set of the generation jobs: user, org, admin orgs, four attendance files of period 2024-01 (F1 with a
 * sealed record and period sum of ITEM, F2 without data, F3 discarded, F4 with ITEM in both records and QT data), the
 * items and an integration rule per data source; and a helper that creates and runs a generation task from the list.
 */
public final class AttFixture {
    public static final long USER = 11L;
    public static final long OTHER_USER = 12L;
    public static final long ORG = 21L;
    public static final long ADMIN_ORG = 31L;
    public static final long SUB_ADMIN_ORG = 32L;
    public static final long PERIOD = 41L;
    public static final long ITEM = 51L;
    public static final long ITEM2 = 52L;
    public static final long F1 = 61L;
    public static final long F2 = 62L;
    public static final long F3 = 63L;
    public static final long F4 = 64L;
    /** A file outside both admin orgs, without data. */
    public static final long F5 = 65L;
    /** Rule with data source A (records) that also sends QT data. */
    public static final long RULE_A = 71L;
    /** Rule with data source B (period sums). */
    public static final long RULE_B = 72L;

    private AttFixture() {
    }

    /**
     * Months are 1-based here and shifted to GregorianCalendar's 0-based month. The year is always
     * 2024, so day(1, 31) is 2024-01-31.
     */
    public static Date day(int month, int day) {
        return new GregorianCalendar(2024, month - 1, day).getTime();
    }

    /**
     * keyValues alternates a String key and its value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    public static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.saveOne(row);
    }

    public static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    public static DynamicObject[] rows(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters);
    }

    /** Clears the store and puts the data set in; the current user is USER. */
    public static void setUp() {
        // The store is emptied before the context and rows are set, so ids from earlier tests
        // cannot collide.
        EntityStore.clear();
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setOrgId(ORG);
        save("bos_user", "id", USER, "name", "张三");
        save("bos_user", "id", OTHER_USER, "name", "李四");
        save("bos_org", "id", ORG, "name", "考勤组织");
        save("haos_adminorghr", "id", ADMIN_ORG, "name", "行政组织");
        save("haos_adminorghr", "id", SUB_ADMIN_ORG, "name", "下级组织", "parent", ADMIN_ORG);
        long master = save("wtp_attperiod", "name", "2024年").getLong("id");
        // PERIOD is an entry of the yearly period saved just above, and spans 2024-01-01 to
        // 2024-01-31.
        save("wtp_attperiodentry", "id", PERIOD, "name", "2024-01", "masterid", master,
                "begindate", day(1, 1), "enddate", day(1, 31));
        // dataaccuracy 2 is why ITEM values show as 1.50 or 0.00.
        save("wtbd_attitem", "id", ITEM, "boid", ITEM, "name", "加班时长", "number", "OT", "dataaccuracy", 2, "precisiontail", "1");
        save("wtbd_attitem", "id", ITEM2, "boid", ITEM2, "name", "出勤天数", "number", "AD", "dataaccuracy", 1, "precisiontail", "1");
        // F3's usablestatus "-1" marks it as discarded. F5 has admin org 0, so it lies outside
        // both admin orgs.
        file(F1, "0", ADMIN_ORG);
        file(F2, "0", SUB_ADMIN_ORG);
        file(F3, "-1", ADMIN_ORG);
        file(F4, "0", ADMIN_ORG);
        file(F5, "0", 0L);
        record(F1, ITEM, "1.50");
        record(F4, ITEM, "2.00");
        // The quota detail and QT line give F4 QT data for ITEM on 2024-01-15. Only a rule with
        // issendqtdata reads it.
        long quota = save("wtte_quotadetail", "attitemvid", ITEM, "attitemvalue", BigDecimal.ONE, "vestday", day(1, 15)).getLong("id");
        save("wtte_qtlinedetail", "attfilebo", F4, "attfileid", F4, "departvalueid", quota, "busstatus", "0");
        // This is F1's period total for RULE_B's ITEM2. personid 161 and attperattperiodpk 261
        // follow the +100 and +200 ids of file().
        long total = save("wtctd_atttotalbase", "perattperiodid", PERIOD, "attfileid", F1, "attfilevid", F1, "personid", F1 + 100,
                "attperattperiodpk", F1 + 200, "perperiodbegindate", day(1, 1), "perperiodenddate", day(1, 31)).getLong("id");
        save("wtctd_atttotaldetail", "attmain", total, "attitemid", ITEM2, "perattperiodid", PERIOD, "valuelong", new BigDecimal("21"));
        rule(RULE_A, "A", true, ITEM);
        rule(RULE_B, "B", false, ITEM2);
    }

    /** An attendance file (id = boid) of person id+100 in ORG and the admin org, its person period and seal state. */
    private static void file(long id, String usable, long adminOrg) {
        // The person id is the file id plus 100, so F1 gives 161.
        save("wtp_attendperson", "id", id + 100, "name", "员工" + id, "number", "P" + id);
        DynamicObject tag = new DynamicObject(new DynamicObjectType("wtp_atttag"));
        tag.set("attendstatus", "1");
        // Month 11 is December, so the file and its business dates run to 2999-12-31.
        save("wtp_attfilebase", "id", id, "boid", id, "number", "F" + id, "name", "员工" + id, "attperson", id + 100,
                "org", ORG, "affiliateadminorg", adminOrg, "usablestatus", usable, "atttag", tag, "iscurrentversion", true,
                "bsed", day(1, 1), "bsled", new GregorianCalendar(2999, 11, 31).getTime(), "startdate", day(1, 1),
                "enddate", new GregorianCalendar(2999, 11, 31).getTime());
        // The person period id is the file id plus 200, so F1 gives 261.
        save("wtp_perattperiod", "id", id + 200, "attfilebo", id, "attperiodentry", PERIOD,
                "perattbegindate", day(1, 1), "perattenddate", day(1, 31));
        // Settlement storage is 2024-02-01 and storageto is 2024-01-31, so the whole period counts
        // as stored.
        save("wtte_settleinfo", "perattperiod", id + 200, "storagedate", day(2, 1));
        save("wtp_attstateinfo", "attfilebo", id, "storageto", day(1, 31));
    }

    /** An attendance record of the file with the item's value on 2024-01-10. */
    public static void record(long file, long item, String value) {
        // Every record falls on 2024-01-10. A second call for the same file adds another record.
        long base = save("wtdtd_attrecordbase", "perattperiodid", PERIOD, "attfileid", file, "attfilevid", file,
                "personid", file + 100, "owndate", day(1, 10), "perperiodbegindate", day(1, 1), "perperiodenddate", day(1, 31))
                .getLong("id");
        save("wtdtd_attrecorddetail", "attmain", base, "attitemid", item, "owndate", day(1, 10), "valuelong", new BigDecimal(value));
    }

    private static void rule(long id, String dataSource, boolean sendQtData, long item) {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtis_integrationrule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("id", id);
        rule.set("number", "R" + id);
        rule.set("name", "规则" + dataSource);
        rule.set("enable", "1");
        rule.set("status", "C");
        rule.set("datasource", dataSource);
        rule.set("issendqtdata", sendQtData);
        rule.set("checkbatch", false);
        rule.set("issumcomp", false);
        // Each rule carries exactly one item row.
        rule.getDynamicObjectCollection("entryentity").addNew().set("attitemld", item);
        rules.save(rule);
    }

    /** Opens the creation form from the generation list (op addnew). */
    public static FormView add(ListView list) {
        FormRunner.operate(list, "addnew");
        return list.getShownForms().get(list.getShownForms().size() - 1);
    }

    /** Adds one rule/period row per rule through the rule picker (op newentry) and the period picker. */
    public static void ruleRows(FormView add, long... rules) {
        for (long rule : rules) {
            // The new row's index equals the row count before newentry, so the period picker opens
            // on that row.
            int before = add.getModel().getEntryEntity("datainfoentity").size();
            FormRunner.operate(add, "newentry");
            ListView picker = (ListView) add.getShownForms().get(add.getShownForms().size() - 1);
            FormRunner.pick(picker, rule);
            ListView periods = FormRunner.f7(add, "attperiod", before);
            FormRunner.pick(periods, PERIOD);
        }
    }

    /** Chooses the admin org ADMIN_ORG (with its sub-org) as scope through the batch picker (op addbatch). */
    public static void adminOrgScope(FormView add) {
        add.getModel().setValue("useorg", true);
        // The org rows are cleared first, so repeated calls leave ADMIN_ORG as the only scope.
        add.getModel().deleteEntryData("orgentity");
        FormRunner.operate(add, "addbatch");
        ListView picker = (ListView) add.getShownForms().get(add.getShownForms().size() - 1);
        FormRunner.pick(picker, ADMIN_ORG);
    }

    /** Creates and runs a generation task of the rules from the list (admin-org scope), answers its progress form. */
    public static ListView generate(long... rules) {
        ListView list = FormRunner.openList("wtis_payatttask");
        FormView add = add(list);
        adminOrgScope(add);
        ruleRows(add, rules);
        FormRunner.operate(add, "btnjobdispatch");
        closeProgress(list);
        return list;
    }

    /** Closes the last task progress form the list shows, delivering its task info to the list's taskcloseback. */
    public static void closeProgress(FormView list) {
        // Only progress forms not yet closed count. With none open, nothing happens.
        List<FormView> progress = list.getShownForms().stream().filter(v -> "sch_taskprogress".equals(v.getFormShowParameter().getFormId()) && !v.isClosed())
                .collect(Collectors.toList());
        if (!progress.isEmpty()) {
            FormRunner.close(progress.get(progress.size() - 1));
        }
    }

    /** The generation tasks, newest first. */
    public static DynamicObject[] tasks() {
        // The empty filter array loads every task.
        return new HRBaseServiceHelper("wtis_payatttask").loadDynamicObjectArray(new QFilter[0]);
    }
}
