package kd.wtc.wtis.business.punchcarddata;

import static kd.wtc.wtis.business.Rows.day;
import static kd.wtc.wtis.business.Rows.load;
import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.bos.yzj.cloud.YzjCloudServer;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtis.business.punchcarddata.task.SyncPunchCardDataTask;
import kd.wtc.wtis.business.schedule.SyncYzjPunchCardTask;

/** Punch data synced to sign cards (scheduled, with retries and purge) and clock-ins pulled from the clock-in cloud. */
class PunchCardSyncTest {

    static final long PERSON = 7001L;
    static final long FILE_BO = 7101L;

    /** Beijing-time devices D1, the cloud's 1010_S (enabled) and D0 (disabled); person E001 with a normal file from 2024. */
    @BeforeEach
    void fixture() {
        EntityStore.clear();
        // Every device below points to time zone 1, whose timedif is 8.
        save("inte_timezone", "id", 1L, "timedif", 8);
        save("wtpm_punchcardequip", "number", "D1", "enable", "1", "timezone", 1L, "signsource", 11L);
        save("wtpm_punchcardequip", "number", "D0", "enable", "0", "timezone", 1L);
        // 1010_S is the device number that pulled clock-in rows carry, as the stored row in the
        // cloud test shows.
        save("wtpm_punchcardequip", "number", "1010_S", "enable", "1", "timezone", 1L);
        save("wtp_attendperson", "id", PERSON, "number", "E001");
        // The tag is an unsaved DynamicObject set straight into the file row, so the file holds
        // the tag object itself, not an id.
        DynamicObject tag = new DynamicObject(new DynamicObjectType("wtp_atttag"));
        tag.set("attendstatus", "1");
        save("wtp_attfilebase", "boid", FILE_BO, "attperson", PERSON, "personnum", "E001", "org", 1L, "atttag", tag,
                "usablestatus", "1", "bsed", day(2024, 1, 1), "startdate", day(2024, 1, 1), "enddate", day(2999, 12, 31));
    }

    static long punch(String device, String date, String time, String status, int times, int monthsOld) {
        // Both times go back monthsOld months and one more minute, so even monthsOld 0 lies before
        // the job's run. The tests use 4 for rows the purge must delete.
        Calendar created = Calendar.getInstance();
        created.add(Calendar.MONTH, -monthsOld);
        created.add(Calendar.MINUTE, -1);
        return save("wtis_punchcarddata", "equipnumber", device, "number", "E001", "punchcarddate", date, "punchcardtime", time,
                "status", status, "times", times, "createtime", created.getTime(), "modifytime", created.getTime());
    }

    static DynamicObject[] cards() {
        return new HRBaseServiceHelper("wtpd_signcard").query(new QFilter[0]);
    }

    @Test
    void scheduledSyncSendsGoodRowsRecordsRefusalsAndPurgesOldRows() throws Exception {
        // The file is locked through 10 March. SignCardService refuses a card whose day is not
        // after lockto, which hits the 4 March punch but not the 20 March one.
        save("wtp_attstateinfo", "attfilebo", FILE_BO, "lockto", day(2024, 3, 10));
        long good = punch("D1", "2024-03-20 00:00:00", "08:30:00", "0", 0, 0);
        // This row was already refused once (status 1, times 1) and is tried again.
        long locked = punch("D1", "2024-03-04 00:00:00", "08:30:00", "1", 1, 0);
        long disabled = punch("D0", "2024-03-20 00:00:00", "18:00:00", "0", 0, 0);
        // The date lacks the zero-padded form that the other rows use.
        long shortDate = punch("D1", "2024-3-20", "18:00:00", "0", 0, 0);
        // Both rows are four months old: one is already synced (status 2) and one was refused
        // three times.
        long oldSynced = punch("D1", "2023-01-02 00:00:00", "08:00:00", "2", 1, 4);
        long oldSpent = punch("D1", "2023-01-03 00:00:00", "08:00:00", "1", 3, 4);
        new SyncPunchCardDataTask().execute(RequestContext.get(), new HashMap<>());
        ThreadPools.awaitIdle();

        assertEquals("2", load("wtis_punchcarddata", good).getString("status"));
        DynamicObject[] cards = cards();
        assertEquals(1, cards.length);
        assertEquals(good, cards[0].getLong("punchdata"));
        assertEquals(FILE_BO, cards[0].getLong("attfilebo"));
        // 30_600_000 ms is 8.5 hours, so signtime is 08:30 on 20 March, with the day built by
        // day() in the JVM's default zone.
        assertEquals(day(2024, 3, 20).getTime() + 30_600_000L, cards[0].getDate("signtime").getTime());
        DynamicObject refused = load("wtis_punchcarddata", locked);
        assertEquals("1", refused.getString("status"));
        // The refusal raises times from 1 to 2, keeps status 1, and stores the lock text with its
        // date as the reason.
        assertEquals(2, refused.getInt("times"));
        assertEquals("考勤档案已锁定至2024-03-10，不能导入打卡。", refused.getString("reason"));
        assertEquals("打卡数据的识别码与系统打卡设备的识别码不匹配", load("wtis_punchcarddata", disabled).getString("reason"));
        // The malformed date ends in the generic system-error text, not a specific reason.
        assertEquals("系统错误，请稍后重试", load("wtis_punchcarddata", shortDate).getString("reason"));
        assertNull(load("wtis_punchcarddata", oldSynced));
        assertNull(load("wtis_punchcarddata", oldSpent));
    }

    static Map<String, Object> clockIn(String clockId, String day, String time) {
        Map<String, Object> clockIn = new HashMap<>();
        clockIn.put("clockId", clockId);
        clockIn.put("day", day);
        clockIn.put("openId", "open-1");
        // Timestamp.valueOf reads day plus time in the JVM's default zone; the map carries the
        // result as epoch milliseconds.
        clockIn.put("time", Timestamp.valueOf(day + " " + time).getTime());
        clockIn.put("clockInSource", 1);
        clockIn.put("position", "HQ");
        return clockIn;
    }

    @Test
    void cloudPullStoresNewClockInsOfBothPagesSkipsStoredOnesAndSyncsThem() throws Exception {
        // c0 is already stored and synced under 1010_S, so the pull must skip it and leave it as
        // one row.
        save("wtis_punchcarddata", "equipnumber", "1010_S", "dataid", "c0", "status", "2");
        // The user's eid 100 and useropenid open-1 tie the clock-ins' openId to PERSON through
        // hrpi_person.
        long user = save("bos_user", "eid", 100L, "useropenid", "open-1");
        save("hrpi_person", "id", PERSON, "user", user);
        // A page size of 2 means the three clock-ins in range take two pages. The finally block
        // clears the property so later tests get the default.
        System.setProperty("kd.wtc.wtbs.yzj.pull.max.size", "2");
        try (YzjCloudServer cloud = new YzjCloudServer("100", "s3")) {
            cloud.give(clockIn("c0", "2024-03-19", "08:30:00"));
            cloud.give(clockIn("c1", "2024-03-20", "08:30:00"));
            cloud.give(clockIn("c2", "2024-03-21", "18:00:00"));
            cloud.give(clockIn("c3", "2024-03-30", "08:00:00"));
            Map<String, Object> params = new HashMap<>(Map.of("url", cloud.getUrl(), "eid", "100", "secret", "s3",
                    "startDate", "2024-03-19", "endDate", "2024-03-21"));
            new SyncYzjPunchCardTask().execute(RequestContext.get(), params);
            ThreadPools.awaitIdle();
        } finally {
            System.clearProperty("kd.wtc.wtbs.yzj.pull.max.size");
        }
        DynamicObject[] rows = new HRBaseServiceHelper("wtis_punchcarddata").query(new QFilter[0]);
        assertEquals(List.of("c0:2", "c1:2", "c2:2"), Arrays.stream(rows).map(r -> r.getString("dataid") + ":" + r.getString("status"))
                .sorted().collect(Collectors.toList()));
        // Only the new c1 and c2 become sign cards; c0 and the out-of-range c3 do not.
        assertEquals(2, cards().length);
    }

    @Test
    void scheduledCloudPullWithoutDatesRunsFromTheLastRunDayThroughToday() throws Exception {
        long user = save("bos_user", "eid", 100L, "useropenid", "open-1");
        save("hrpi_person", "id", PERSON, "user", user);
        LocalDate today = LocalDate.now();
        // The last run day is set to three days ago. With no startDate or endDate, the pull covers
        // that day through today, so c4 is left out and c3 and c1 are taken.
        WTCCacheUtils.getCache().put("wtis:taskRunLatest", today.minusDays(3).toString());
        String url;
        try (YzjCloudServer cloud = new YzjCloudServer("100", "s3")) {
            url = cloud.getUrl();
            cloud.give(clockIn("c4", today.minusDays(4).toString(), "08:30:00"));
            cloud.give(clockIn("c3", today.minusDays(3).toString(), "08:30:00"));
            cloud.give(clockIn("c1", today.minusDays(1).toString(), "18:00:00"));
            new SyncYzjPunchCardTask().execute(RequestContext.get(), new HashMap<>(Map.of("url", cloud.getUrl(), "eid", "100", "secret", "s3")));
            ThreadPools.awaitIdle();
        }
        DynamicObject[] rows = new HRBaseServiceHelper("wtis_punchcarddata").query(new QFilter[0]);
        assertEquals(List.of("c1", "c3"), Arrays.stream(rows).map(r -> r.getString("dataid")).sorted().collect(Collectors.toList()));
        assertEquals(today.toString(), WTCCacheUtils.getCache().get("wtis:taskRunLatest"));
        // The cloud is gone now: the failed pull records no run, so the next one starts from the same day.
        WTCCacheUtils.getCache().put("wtis:taskRunLatest", today.minusDays(3).toString());
        new SyncYzjPunchCardTask().execute(RequestContext.get(), new HashMap<>(Map.of("url", url, "eid", "100", "secret", "s3")));
        assertEquals(today.minusDays(3).toString(), WTCCacheUtils.getCache().get("wtis:taskRunLatest"));
    }

    @Test
    void cloudPullChecksItsParameters() {
        Map<String, Object> noEid = new HashMap<>(Map.of("url", "http://localhost:1"));
        Map<String, Object> noUrl = new HashMap<>(Map.of("eid", "100"));
        Map<String, Object> tooLong = new HashMap<>(Map.of("eid", "100", "startDate", "2024-03-01", "endDate", "2024-03-07"));
        SyncYzjPunchCardTask task = new SyncYzjPunchCardTask();
        assertEquals("获取云之家EID失败。", assertThrows(KDBizException.class, () -> task.execute(null, noEid)).getMessage());
        assertEquals("获取云之家域名失败。", assertThrows(KDBizException.class, () -> task.execute(null, noUrl)).getMessage());
        // tooLong has no url either, yet reports the range, so the range is checked after the eid
        // and before the url. 1 to 7 March exceeds the 5-day limit, and a null context is enough
        // to reach all three checks.
        assertEquals("日期范围超过最大限制：5天。", assertThrows(KDBizException.class, () -> task.execute(null, tooLong)).getMessage());
    }
}
