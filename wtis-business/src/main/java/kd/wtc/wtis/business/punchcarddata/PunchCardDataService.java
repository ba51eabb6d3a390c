/*
 * Synchronizes raw punch-card records into sign cards. dealWithTask loads the records due at the
 * current time, splits their ids into batches and runs each batch on a shared thread pool. For
 * each batch, dealWithData first preloads enabled devices and attendance files, keyed by employee
 * number and by card. It then checks each record, builds a SignCardDTO from the matching file and
 * device, and sends all DTOs in a single call to the wtpd ISignCardService. Every record ends with
 * status "1" (failed) or "2" (synced), its times counter incremented and a reason set, and the
 * whole batch is saved in one call at the end.
 */
package kd.wtc.wtis.business.punchcarddata;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 打卡数据同步-服务
 *
 */
public class PunchCardDataService {
    private static final Log LOG = LogFactory.getLog(PunchCardDataService.class);

    private static final String SYSTEM_TYPE = "wtc-wtis-business";
    /**
     * With 4 processors this gives 5, so ENGINE_POOL_SIZE is 10 threads.
     */
    static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    static final int ENGINE_POOL_SIZE = DEFAULT_POOL_SIZE * 2;
    static final String ENGINE_POOL_NAME = "ExecPunchCardPool";
    /**
     * Created once when the class loads and shared by every batch; a creation failure is rethrown
     * as WTCException, so the class cannot load without its pool.
     */
    private static final ExecutorService EXECUTOR_SERVICE;
    /**
     * Batch size comes from the project parameter, with 2000 when it is absent; it is read once
     * per instance.
     */
    private final int MAX_NUMBER = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtis.punchcard.batchSize", 2000);
    static {
        try {
            EXECUTOR_SERVICE = ThreadPools.newExecutorService(ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
        } catch (Exception e) {
            throw new WTCException(e, ResManager.loadKDString("打卡数据同步线程池初始化异常！",
                "PunchCardDataService_6", SYSTEM_TYPE, new Object[0]));
        }
    }

    public static PunchCardDataService getInstance() {
        // The instance comes from the application context rather than from a constructor, so
        // MAX_NUMBER is read once for that bean.
        return WTCAppContextHelper.getBean(PunchCardDataService.class);
    }

    /**
     * 处理任务,拆分任务,执行任务
     */
    public void dealWithTask() {
        // One timestamp selects which sync tasks are due in this run.
        Date curDate = new Date();
        LOG.info("PunchCardDataService.dealWithTask start, curDate={}", curDate);
        DynamicObject[] synTaskData = PunchCardDataHelper.getInstance().getSynTaskData(curDate);
        List<Long> idList = Arrays.stream(synTaskData).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        if (idList.isEmpty()) {
            LOG.info("PunchCardDataService.dealWithTask  idList.isEmpty()");
            return;
        }
        LOG.info("PunchCardDataService.dealWithTask idList={}", idList.size());
        // For example, 4500 ids with a batch size of 2000 give batches of 2000, 2000 and 500, each
        // a separate pool task; dealWithTask returns without waiting for them.
        List<List<Long>> partition = Lists.partition(idList, MAX_NUMBER);
        for (List<Long> list : partition) {
            EXECUTOR_SERVICE.execute(() -> {
                LOG.info("dealWithTask.dealWithTask subtask start");
                // Each task reloads its records by id on the worker thread, so no loaded objects
                // are shared between threads.
                DynamicObject[] taskData = PunchCardDataHelper.getDataByIdList(list);
                dealWithData(taskData);
                LOG.info("dealWithTask.dealWithTask subtask end");
            });
        }
    }

    /**
     * 处理数据
     */
    public static void dealWithData(DynamicObject[] punchCardData) {
        LOG.info("PunchCardDataService.dealWithData start");
        // numberMap and cardMap are filled by getInfo and then only read by checkData; each key
        // maps to every normal attendance-file version for that number or card.
        Map<String, List<DynamicObject>> numberMap = Maps.newHashMapWithExpectedSize(punchCardData.length);
        Map<String, List<DynamicObject>> cardMap = Maps.newHashMapWithExpectedSize(punchCardData.length);
        Map<String, DynamicObject> equipmentMap = getInfo(punchCardData, numberMap, cardMap);
        // One modify time is stamped on every record of the batch, whether it fails or succeeds.
        Date modifyTime = new Date();
        List<SignCardDTO> signCards = Lists.newArrayListWithExpectedSize(punchCardData.length);
        // Holds only records that produced a SignCardDTO, in the same order as signCards, so results
        // can be mapped back by id.
        List<DynamicObject> successDynList = Lists.newArrayListWithExpectedSize(punchCardData.length);
        try {
            for (DynamicObject dy : punchCardData) {
                SignCardDTO signCard;
                try {
                    signCard = checkData(dy, modifyTime, equipmentMap, numberMap, cardMap);
                } catch (Exception ex) {
                    // A record whose check throws fails alone; the rest of the batch goes on.
                    LOG.warn("PunchCardDataService_checkData error", ex);
                    setFailDy(dy, ResManager.loadKDString("系统错误，请稍后重试", "PunchCardDataService_0", SYSTEM_TYPE,
                        new Object[0]), modifyTime);
                    continue;
                }
                if (signCard != null) {
                    signCards.add(signCard);
                    successDynList.add(dy);
                }
            }
            // If every record failed its check, the remote call is skipped and only the fail
            // states are saved.
            if (!CollectionUtils.isEmpty(signCards)) {
                LOG.info("sync punchcarddata to signcard start");
                // The service returns a map from record id to error message for the sign cards it
                // rejected; ids missing from the map count as imported.
                Map<Long, String> result = (Map<Long, String>) HRMServiceHelper.invokeBizService("wtc", "wtpd",
                    "ISignCardService", "batchImportSignCards", new Object[] {signCards});
                if (!CollectionUtils.isEmpty(result)) {
                    Set<Long> ids = result.keySet();
                    successDynList.stream().forEach(dy -> {
                        if (ids.contains(dy.getLong("id"))) {
                            setFailDy(dy, result.get(dy.getLong("id")), modifyTime);
                        } else {
                            setSuccessDy(dy, modifyTime);
                        }
                    });
                } else {
                    successDynList.stream().forEach(dy -> setSuccessDy(dy, modifyTime));
                }
            }
        } catch (Exception ex) {
            LOG.warn("PunchCardDataService_sync_punchcarddata_to_signcard error", ex);
            dealWithSyncError(punchCardData, modifyTime);
        }
        // Runs after the try, so the batch is saved whether the import succeeded or not.
        PunchCardDataHelper.saveData(punchCardData);
    }

    private static void dealWithSyncError(DynamicObject[] punchCardData, Date modifyTime) {
        for (DynamicObject dy : punchCardData) {
            // Only records still at "0" (not yet processed) are touched, so failure reasons set
            // earlier are kept.
            if (HRStringUtils.equals("0", dy.getString("status"))) {
                String msg =
                    ResManager.loadKDString("系统错误，请稍后重试", "PunchCardDataService_0", SYSTEM_TYPE, new Object[0]);
                setFailDy(dy, msg, modifyTime);
            }
        }
    }

    /**
     * 获取必要信息
     */
    private static Map<String, DynamicObject> getInfo(DynamicObject[] punchCardData,
        Map<String, List<DynamicObject>> numberMap, Map<String, List<DynamicObject>> cardMap) {
        // Gathers the distinct device codes, employee numbers and cards of the batch so that each
        // lookup runs as one "in" query instead of one query per record.
        Set<String> equipNumberSet = Sets.newHashSetWithExpectedSize(punchCardData.length);
        Set<String> numberSet = Sets.newHashSetWithExpectedSize(punchCardData.length);
        Set<String> cardSet = Sets.newHashSetWithExpectedSize(punchCardData.length);
        for (DynamicObject dy : punchCardData) {
            equipNumberSet.add(dy.getString("equipnumber"));
            String number = dy.getString("number");
            if (HRStringUtils.isNotEmpty(number)) {
                numberSet.add(number);
            }
            String card = dy.getString("card");
            if (HRStringUtils.isNotEmpty(card)) {
                cardSet.add(dy.getString("card"));
            }
        }
        // Returns only enabled devices, keyed by device code; records whose code is missing here
        // fail later in checkData.
        Map<String, DynamicObject> equipmentMap = PunchCardEquipmentHelper.getEquipmentList(equipNumberSet);
        HRBaseServiceHelper attPersonHelper = new HRBaseServiceHelper("wtp_attendperson");
        // Attendance persons are resolved from employee numbers; numberIdMap maps each person id
        // back to its number so that files found by person can be grouped by number.
        DynamicObject[] attPersonDys =
            attPersonHelper.query("id,number", new QFilter[] {new QFilter("number", "in", numberSet)});
        Set<Long> attPersonIdSet = Sets.newHashSetWithExpectedSize(attPersonDys.length);
        Map<Long, String> numberIdMap = Maps.newHashMapWithExpectedSize(attPersonDys.length);
        for (DynamicObject dy : attPersonDys) {
            attPersonIdSet.add(dy.getLong("id"));
            numberIdMap.put(dy.getLong("id"), dy.getString("number"));
        }
        HRBaseServiceHelper cardHelper = new HRBaseServiceHelper("wtp_cardschedule");
        // The file query by person runs only when at least one number matched a person.
        if(!attPersonIdSet.isEmpty()) {
            getAttFileInfoByNumber(numberMap, attPersonIdSet, numberIdMap);
        }
        QFilter qFilter = new QFilter("card", "in", cardSet);
        // Card schedules in data statuses "0", "1" and "2" are loaded for the batch's cards.
        QFilter status = new QFilter("datastatus", "in", Arrays.asList("0", "1", "2"));
        DynamicObject[] cardDyArr = cardHelper.loadDynamicObjectArray(new QFilter[] {qFilter, status});
        // With no card schedules, cardMap stays empty and card lookups in checkData fail with the
        // card-not-found reason.
        if (cardDyArr == null || cardDyArr.length == 0) {
            return equipmentMap;
        }
        getAttFileInfoByCard(cardMap, cardDyArr);
        return equipmentMap;
    }

    private static void getAttFileInfoByCard(Map<String, List<DynamicObject>> cardMap, DynamicObject[] cardDyArr) {
        // Keys each schedule's attendance-file id to its card; when two schedules share an id, the
        // later one wins.
        Map<Long, String> idAndCardMap = Maps.newHashMapWithExpectedSize(cardDyArr.length);
        Set<Long> attFileIdSet = Sets.newHashSetWithExpectedSize(cardDyArr.length);
        for (DynamicObject dy : cardDyArr) {
            long id = dy.getLong("attfileid.id");
            idAndCardMap.put(id, dy.getString("card"));
            attFileIdSet.add(id);
        }
        AttFileQueryParam cardAttFileQueryParam = new AttFileQueryParam();
        // Queries normal-status files across all versions, not only the current one, and without
        // permission checks, because the version is chosen later by punch time.
        cardAttFileQueryParam.setBeCurrent(Boolean.FALSE);
        cardAttFileQueryParam.setAuthCheck(Boolean.FALSE);
        cardAttFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        cardAttFileQueryParam.setSetBoIds(attFileIdSet);
        List<DynamicObject> attFileDyByCard =
            AttFileQueryServiceImpl.getInstance().queryAttFiles(cardAttFileQueryParam);
        for (DynamicObject dy : attFileDyByCard) {
            // Each returned file version is matched to its card through its boid, which was the
            // attendance-file id taken from the schedule.
            String card = idAndCardMap.get(dy.getLong("boid"));
            if (HRStringUtils.isNotEmpty(card)) {
                List<DynamicObject> list = cardMap.get(card);
                // Builds the list lazily; put is repeated each time but only matters on the first.
                if (list == null) {
                    list = Lists.newArrayListWithExpectedSize(16);
                }
                list.add(dy);
                cardMap.put(card, list);
            }
        }
    }

    private static void getAttFileInfoByNumber(Map<String, List<DynamicObject>> numberMap, Set<Long> attPersonIdSet,
        Map<Long, String> numberIdMap) {
        AttFileQueryParam numberAttFileQueryParam = new AttFileQueryParam();
        numberAttFileQueryParam.setBeCurrent(Boolean.FALSE);
        numberAttFileQueryParam.setAuthCheck(Boolean.FALSE);
        numberAttFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        numberAttFileQueryParam.setPersonSetIds(attPersonIdSet);
        // Same query settings as the card path, but selected by attendance person ids; each
        // version is grouped under the number of its person.
        List<DynamicObject> attFileDyByNumber =
            AttFileQueryServiceImpl.getInstance().queryAttFiles(numberAttFileQueryParam);
        for (DynamicObject dy : attFileDyByNumber) {
            long attPersonId = dy.getLong("attperson.id");
            String number = numberIdMap.get(attPersonId);
            if (HRStringUtils.isEmpty(number)) {
                continue;
            }
            List<DynamicObject> list = numberMap.get(number);
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(16);
            }
            list.add(dy);
            numberMap.put(number, list);
        }
    }

    /**
     * Validates one record and returns its SignCardDTO, or null after marking the record failed.
     * Checks run in order: device match, then date and time parse, then attendance file match,
     * then whether the file is discarded.
     */
    private static SignCardDTO checkData(DynamicObject dy, Date modifyTime, Map<String, DynamicObject> equipmentMap,
        Map<String, List<DynamicObject>> numberMap, Map<String, List<DynamicObject>> cardMap) {
        String equipNumber = dy.getString("equipnumber");
        DynamicObject equipDy = equipmentMap.get(equipNumber);
        if (HRObjectUtils.isEmpty(equipDy)) {
            String msg = ResManager.loadKDString("打卡数据的识别码与系统打卡设备的识别码不匹配", "PunchCardDataService_1", SYSTEM_TYPE,
                new Object[0]);
            setFailDy(dy, msg, modifyTime);
            return null;
        }
        String dateStr = dy.getString("punchcarddate");
        String timeStr = dy.getString("punchcardtime");
        // The first 11 characters of the date string are joined with the time, so dateStr must be
        // at least 11 characters or substring throws, which fails this record.
        Date punchCardDate = WTCDateUtils.str2Date(dateStr.substring(0, 11) + " " + timeStr, null);
        if (punchCardDate == null) {
            String msg = ResManager.loadKDString("打卡时间转化异常", "PunchCardDataService_2", SYSTEM_TYPE, new Object[0]);
            setFailDy(dy, msg, modifyTime);
            return null;
        }
        SignCardDTO signCard = new SignCardDTO();
        DynamicObject matchAttFileDy =
            getMatchAttFile(dy, numberMap, cardMap, punchCardDate, modifyTime, signCard);
        if (matchAttFileDy == null) {
            // Every null path in getMatchAttFile has already marked the record failed; this guard
            // keeps times from being incremented a second time in that case.
            if (!"1".equals(dy.getString("status"))) {
                String msg = ResManager.loadKDString("系统中没有找到打卡日期对应的档案", "PunchCardDataService_5", SYSTEM_TYPE,
                    new Object[0]);
                setFailDy(dy, msg, modifyTime);
            }
            return null;
        }
        String usableStatus = matchAttFileDy.getString("usablestatus");
        // Files with usable status "-1" are rejected even when they matched the punch time.
        if (HRStringUtils.equalsIgnoreCase("-1", usableStatus)) {
            String msg = ResManager.loadKDString("考勤档案已废弃。", "PunchCardDataService_7", SYSTEM_TYPE, new Object[0]);
            setFailDy(dy, msg, modifyTime);
            return null;
        }
        // The DTO id is the punch record id, which is how the import result map is matched back to
        // records.
        signCard.setId(dy.getLong("id"));
        signCard.setAttPersonId(matchAttFileDy.getLong("attperson.id"));
        signCard.setAttFileBoId(matchAttFileDy.getLong("boid"));
        signCard.setAttFileId(matchAttFileDy.getLong("id"));
        signCard.setOrgId(matchAttFileDy.getLong("org.id"));
        // Sets the sign time, time zone and offset; the device must have a time zone or this
        // throws, which fails this record.
        dealWithTimeZone(dy, equipDy, punchCardDate, signCard);
        signCard.setSource(equipDy.getLong("signsource.id"));
        signCard.setDeviceId(equipDy.getLong("id"));
        signCard.setAccessTag(dy.getString("accesstag"));
        signCard.setPresetBiz1(dy.getString("presetbiz1"));
        signCard.setPresetBiz2(dy.getString("presetbiz2"));
        return signCard;
    }

    /**
     * 处理时区
     */
    private static void dealWithTimeZone(DynamicObject dy, DynamicObject equipDy, Date punchCardDate,
        SignCardDTO signCard) {
        DynamicObject punchCardTimeZone = dy.getDynamicObject("timezone");
        DynamicObject equipTimeZone = equipDy.getDynamicObject("timezone");
        // The device's time zone is always the one recorded on the sign card; a zone on the punch
        // record only shifts the time.
        int equTimeDif = equipTimeZone.getInt("timedif");
        if (HRObjectUtils.isEmpty(punchCardTimeZone)) {
            signCard.setTimeZoneId(equipTimeZone.getLong("id"));
            signCard.setTimeDiff(equTimeDif);
            signCard.setSignDateTime(punchCardDate);
            return;
        }
        int dataTimeDif = punchCardTimeZone.getInt("timedif");
        // Converts from the record's zone to the device's zone by whole hours. For example, a
        // punch at 09:00 with a record difference of 0 and a device difference of 8 becomes 17:00.
        int dif = equTimeDif - dataTimeDif;
        Date date = WTCDateUtils.add(punchCardDate, Calendar.HOUR_OF_DAY, dif);
        signCard.setTimeZoneId(equipTimeZone.getLong("id"));
        signCard.setTimeDiff(equTimeDif);
        signCard.setSignDateTime(date);
    }

    /**
     * Tries the employee number first and falls back to the card only when the number has no file
     * version effective at the punch time; the DTO's attendance card is set only on the card path.
     */
    private static DynamicObject getMatchAttFile(DynamicObject dy, Map<String, List<DynamicObject>> numberMap,
        Map<String, List<DynamicObject>> cardMap, Date date, Date modifyTime, SignCardDTO signCard) {
        String number = dy.getString("number");
        List<DynamicObject> numberList = numberMap.get(number);
        if (numberList != null) {
            DynamicObject dynamicObject = dealWithBsEdTime(numberList, date);
            if (dynamicObject != null) {
                return dynamicObject;
            }
        }
        String card = dy.getString("card");
        if (WTCStringUtils.isEmpty(card)) {
            String msg = ResManager.loadKDString("系统中没有找到打卡日期对应的档案", "PunchCardDataService_5", SYSTEM_TYPE,
                new Object[0]);
            setFailDy(dy, msg, modifyTime);
            return null;
        }
        return dealWithAttFileByCard(dy, date, modifyTime, signCard, cardMap);
    }

    /**
     * Sorts the versions by bsed, newest first, and returns the first one that starts on or before
     * the punch time, which is the version in effect then. For example, versions starting on day 1
     * and day 10 with a punch on day 5 give the day-1 version; a punch before every start gives
     * null. The sort reorders the list held in the shared map.
     */
    private static DynamicObject dealWithBsEdTime(List<DynamicObject> attFileList, Date punchCardDate) {
        Comparator<DynamicObject> timeComparator = (dy1, dy2) -> {
            return dy2.getDate("bsed").compareTo(dy1.getDate("bsed"));
        };
        Collections.sort(attFileList, timeComparator);
        for (DynamicObject dy : attFileList) {
            Date bsEd = dy.getDate("bsed");
            if (punchCardDate.compareTo(bsEd) >= 0) {
                return dy;
            }
        }
        return null;
    }

    private static DynamicObject dealWithAttFileByCard(DynamicObject dy, Date date, Date modifyTime,
        SignCardDTO signCard, Map<String, List<DynamicObject>> cardMap) {
        String card = dy.getString("card");
        List<DynamicObject> cardList = cardMap.get(card);
        if (cardList == null) {
            String msg =
                ResManager.loadKDString("考勤档案中找不到相应的考勤卡号", "PunchCardDataService_3", SYSTEM_TYPE, new Object[0]);
            setFailDy(dy, msg, modifyTime);
            return null;
        }
        // A card whose file versions belong to more than one attendance person is ambiguous, so
        // the record fails instead of picking one.
        Set<Long> personCount = cardList.stream().map(dyn -> dyn.getLong("attperson.id")).collect(Collectors.toSet());
        if (personCount.size() > 1) {
            String msg = ResManager.loadKDString("系统存在多个相同的考勤卡号", "PunchCardDataService_4", SYSTEM_TYPE, new Object[0]);
            setFailDy(dy, msg, modifyTime);
            return null;
        }
        DynamicObject dynamicObject = dealWithBsEdTime(cardList, date);
        if (null == dynamicObject) {
            String msg = ResManager.loadKDString("系统中没有找到打卡日期对应的档案", "PunchCardDataService_5", SYSTEM_TYPE, new Object[0]);
            setFailDy(dy, msg, modifyTime);
            return null;
        }
        signCard.setAttCard(dy.getString("card"));
        return dynamicObject;
    }

    private static void setFailDy(DynamicObject dy, String reason, Date modifyTime) {
        // Each attempt increments times, whether it fails or succeeds; status "1" marks failure
        // and reason holds the message.
        dy.set("times", dy.getInt("times") + 1);
        dy.set("status", "1");
        dy.set("reason", reason);
        dy.set("modifytime", modifyTime);
    }

    private static void setSuccessDy(DynamicObject dy, Date modifyTime) {
        dy.set("times", dy.getInt("times") + 1);
        // Status "2" marks success, and the reason from any earlier failure is cleared.
        dy.set("status", "2");
        dy.set("reason", "");
        dy.set("modifytime", modifyTime);
    }

}
