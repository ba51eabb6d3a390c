/*
 * Pulls clock-in records from the Yunzhijia attendance gateway one page at a time for a date
 * window and stores them as punch-card data rows. pullPunchCard first validates the window with
 * verifyTaskRequest, then fills it with warpTaskRequest. It resolves eid, URL prefix and access
 * token, and loops pages through pullYzjPunchCards. Each page is deduplicated, mapped from open id
 * to user, person and attendance file, saved under one batch number, and then handed to
 * syncCardRecord on the sync thread pool. The distributed cache is shared state: it holds the
 * access token, and the day of the last run whose window ended today, which warpTaskRequest reads
 * back.
 */
package kd.wtc.wtis.business.punchcarddata.sync;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.api.client.ApiClient;
import kd.bos.api.client.ApiClientFactory;
import kd.bos.api.client.ApiRequest;
import kd.bos.api.client.ApiResult;
import kd.bos.api.client.HttpMethod;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.yzj.config.YzjConfigServiceHelper;
import kd.bos.yzj.model.YzjConfig;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.inte.PreDataTimeZone;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtis.business.punchcarddata.PunchCardDataHelper;
import kd.wtc.wtis.business.punchcarddata.PunchCardDataService;
import kd.wtc.wtis.common.kdstring.PunchCardKDString;
import kd.wtc.wtis.common.model.punchcard.YzjAttendanceVo;
import kd.wtc.wtis.constants.punchcarddata.PunchCardSynConstants;
import kd.wtc.wtis.utils.PunchCardUtil;

import org.apache.http.entity.ContentType;

/**
 * <p>
 * 云之家数据同步 接口实现 服务
 * </p>
 */
public class YzjPunchCardSyncService extends PunchCardSyncService implements PunchCardSynConstants {

    private static final Log LOG = LogFactory.getLog(YzjPunchCardSyncService.class);

    /**
     * Used by getUrlPrefix instead of any task-configured URL when the Yunzhijia config reports
     * deployment mode 1.
     */
    public static final String YZJ_URL_PREFIX_PUBLIC = "https://yunzhijia.com";

    /**
     * Cache key suffix for the gateway access token, which getAccessToken stores with a one-hour
     * expiry.
     */
    public static final String ACCESS_TOKEN_KEY = "yzjAccessToken";

    /**
     * Cache key suffix for the day, as LocalDate.toString text, of the last fully successful run
     * that ended today. pullPunchCard writes it with no expiry and warpTaskRequest reads it.
     */
    public static final String TASK_LATEST_KEY = "taskRunLatest";

    /**
     * Validation runs before the defaults are filled in. User-supplied dates are checked, and an
     * empty pair passes and is then replaced by the cached or default window. Only
     * UnsupportedEncodingException is caught here, so a KDBizException from token, eid or prefix
     * lookup ends the whole pull.
     */
    @Override
    public void pullPunchCard(Map<String, Object> taskReqMap) {

        LOG.info("SyncYzjPunchCardTask,pullPunchCard start");

        String errMsg = verifyTaskRequest(taskReqMap);
        if (!HRStringUtils.isEmpty(errMsg)) {
            LOG.info("SyncYzjPunchCardTask,taskReqMap error[{}]", errMsg);
            throw new KDBizException(errMsg);
        }

        // 补齐请求参数 (startDate endDate)
        warpTaskRequest(taskReqMap);

        // After warpTaskRequest these hold yyyy-MM-dd strings and are later cast to String for the
        // request body and the run-recording check.
        Object start = taskReqMap.get("startDate");
        Object end = taskReqMap.get("endDate");
        String eid = getEid(taskReqMap);
        if (HRStringUtils.isEmpty(eid)) {
            LOG.info("SyncYzjPunchCardTask,gain eid error");
            throw new KDBizException(PunchCardKDString.getEidErrTips());
        }

        // An empty prefix happens when the task has no url and no Yunzhijia config exists; the
        // pull stops before any request is sent.
        String yzjUrlPrefix = getUrlPrefix(taskReqMap);
        if (HRStringUtils.isEmpty(yzjUrlPrefix)) {
            LOG.info("SyncYzjPunchCardTask,gain yzjUrlPrefix error");
            throw new KDBizException(PunchCardKDString.getUrlPrefixErrTips());
        }

        // 默认拉取第一页
        boolean hasNext = true;
        // Page number sent as the start parameter. It begins at 1 and grows by one after each full
        // page.
        int index = 1;
        // 每页请求数据条数
        int size = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.yzj.pull.max.size", 200);
        try {
            // 请求参数拼接
            String param = "eid=" + URLEncoder.encode(eid, "UTF-8") +
                    "&workDateFrom=" + URLEncoder.encode((String) start, "UTF-8") +
                    "&workDateTo=" + URLEncoder.encode((String) end, "UTF-8") +
                    "&limit=" + URLEncoder.encode(String.valueOf(size), "UTF-8");

            HRBaseServiceHelper sysUser = new HRBaseServiceHelper("bos_user");
            // The eid is parsed as a number, so only bos_user rows whose eid column equals it
            // supply open ids. Records for any other open id are dropped later in syncPunchCards.
            QFilter eidFilter = new QFilter("eid", "=", Long.valueOf(eid));
            DynamicObject[] userDataArr = sysUser.query("id,useropenid", new QFilter[]{eidFilter});
            // With no users for this eid, nothing is requested and no run day is recorded.
            if (null == userDataArr || userDataArr.length == 0) {
                return;
            }
            // Maps open id to user id. If two rows share an open id, the later row's id wins.
            Map<String, Long> openIdMap = new HashMap<>(userDataArr.length);
            for (DynamicObject userData : userDataArr) {
                openIdMap.put(userData.getString("useropenid"), userData.getLong("id"));
            }
            while (hasNext) {
                // accessToken 获取
                String accessToken = getAccessToken(taskReqMap, yzjUrlPrefix, false);
                if (HRStringUtils.isEmpty(accessToken)) {
                    LOG.warn("SyncYzjPunchCardTask,get accessToken error.");
                    hasNext = false;
                    continue;
                }
                // 考勤数据url
                String attendUrlStr = getAttendanceUrl(yzjUrlPrefix, accessToken);
                ApiRequest syncRequest = new ApiRequest(HttpMethod.POST, attendUrlStr);
                syncRequest.setContentType(ContentType.APPLICATION_FORM_URLENCODED);
                // For example, with size 200 the body for page 3 ends with limit=200&start=3.
                String urlParam = param + "&start=" + URLEncoder.encode(String.valueOf(index), "UTF-8");
                syncRequest.setPostData(urlParam);
                Map<String, Object> map = pullYzjPunchCards(syncRequest, attendUrlStr, size, openIdMap);
                boolean isError = (boolean) map.get("error");
                // Only a failure that carries a gateway errorCode is retried, and only once. A
                // 10000401 code rebuilds the request with a refreshed token. Any other code
                // resends the same request. HTTP failures and unparsable bodies carry no errorCode
                // and are not retried.
                if (isError && null != map.get("errorCode")) {
                    // 若accessToken过期，再刷新一次token进行重试
                    if ((int) map.get("errorCode") == 10000401) {
                        LOG.info("SyncYzjPunchCardTask,accessToken expire,start refresh");
                        accessToken = getAccessToken(taskReqMap, yzjUrlPrefix, true);
                        attendUrlStr = getAttendanceUrl(yzjUrlPrefix, accessToken);
                        syncRequest = new ApiRequest(HttpMethod.POST, attendUrlStr);
                        syncRequest.setContentType(ContentType.APPLICATION_FORM_URLENCODED);
                        syncRequest.setPostData(urlParam);
                    }
                    LOG.info("SyncYzjPunchCardTask,pullPunchCard error,reTry start");
                    // The retry result replaces the first one, so its error and last flags decide
                    // whether paging continues.
                    map = pullYzjPunchCards(syncRequest, attendUrlStr, size, openIdMap);
                    isError = (boolean) map.get("error");
                }
                // A missing "last" flag counts as the last page. Error results never set it, so
                // any failure that survives the retry ends the loop, without recording the run.
                boolean isLast = null == map.get("last") || (boolean) map.get("last");
                // Paging continues only after a successful full page. Any error or short page
                // falls through to the stop branch.
                if (!isError && !isLast) {
                    index++;
                } else {
                    // 存在异常，不在尝试拉取
                    LOG.info("SyncYzjPunchCardTask,pullPunchCard end");
                    hasNext = false;

                    // 拉取的截至日期是今天，记录此次拉取时间
                    if (!isError && isLast && LocalDate.now().isEqual(
                            Objects.requireNonNull(WTCDateUtils.toLocalDate(WTCDateUtils.str2Date((String) end, "yyyy-MM-dd"))))) {
                        String cacheKey = WTCCacheUtils.getKey("wtis", TASK_LATEST_KEY);
                        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
                        redis.put(cacheKey, LocalDate.now().toString());
                    }
                }
            }
        } catch (UnsupportedEncodingException exception) {
            LOG.warn("SyncYzjPunchCardTask,get pullPunchCard error.", exception);
        }

    }

    /**
     * 拉取accessToken
     *
     * @param taskReqMap 手动(自动) 拉取 请求参数
     * @return accessToken
     */
    @Override
    public String getAccessToken(Map<String, Object> taskReqMap, String yzjUrlPrefix, boolean refresh) {
        // 查询缓存中是否存在未过期的accessToken
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String cacheKey = WTCCacheUtils.getKey("wtis", ACCESS_TOKEN_KEY);
        String accessToken = (String) redis.get(cacheKey);
        if (HRStringUtils.isNotEmpty(accessToken) && !refresh) {
            return accessToken;
        }
        String eid = getEid(taskReqMap);
        String attSecret = getAttSecret(taskReqMap);
        // A missing secret throws instead of returning null, which aborts the whole pull rather
        // than just stopping the loop.
        if (HRStringUtils.isEmpty(attSecret)) {
            LOG.warn("云之家移动签到数据同步,获取签到数据密钥失败");
            throw new KDBizException(PunchCardKDString.getAttSecretErrTips());
        }
        String accessTokenUrl = getAccessTokenUrl(yzjUrlPrefix);
        ApiRequest tokenRequest = new ApiRequest(HttpMethod.POST, accessTokenUrl);
        tokenRequest.setContentType(ContentType.APPLICATION_JSON);
        Map<String, Object> tokenParam = new HashMap<>(8);
        tokenParam.put("eid", eid);
        tokenParam.put("secret", attSecret);
        tokenParam.put("timestamp", new Date().getTime());
        tokenParam.put("scope", "resGroupSecret");
        tokenRequest.setPostData(tokenParam);
        ApiResult apiResult = ApiClientFactory.getInternal().execute(tokenRequest);
        // A transport failure throws here, and pullPunchCard does not catch it.
        if (!apiResult.isOk()) {
            String errorMsg = PunchCardKDString.getUrlTips(accessTokenUrl);
            LOG.warn(errorMsg);
            throw new KDBizException(errorMsg);
        }
        Object json = JSON.parseObject(apiResult.getData(), Object.class);
        if (json instanceof Map) {
            Map resultMap = (Map) json;
            // The token endpoint reports success as errorCode 0, unlike the attendance endpoint,
            // which pullYzjPunchCards checks against 200. Equality is Integer equals on the parsed
            // value.
            if (!resultMap.get("errorCode").equals(0)) {
                String errorMsg = PunchCardKDString.postRequestTips(accessTokenUrl, resultMap.get("description").toString());
                LOG.warn(errorMsg);
                throw new KDBizException(errorMsg);
            }
            Map data = (Map) resultMap.get("data");
            // 将获取的accessToken放到缓存中,有效期一个小时
            redis.put(cacheKey, data.get("accessToken").toString(), 3600, TimeUnit.SECONDS);
            return data.get("accessToken").toString();
        }
        return null;
    }

    /**
     * 拉取 accessToken url
     * @param yzjDomain 前缀
     * @return url
     */
    @Override
    public String getAccessTokenUrl(String yzjDomain) {
        return yzjDomain + "/gateway/oauth2/token/getAccessToken";
    }

    /**
     * 拉取云之家打卡数据
     *
     * @param syncRequest 请求对象
     * @param urlStr      请求url
     * @param size        请求数据条数
     * @param openIdMap   openId-userId map
     * @return 关键字段 error 接口返回值or调用解析异常 last 是否到达最后一页数据
     */
    private Map<String, Object> pullYzjPunchCards(ApiRequest syncRequest, String urlStr, int size, Map<String, Long> openIdMap) {
        // The returned map always holds error. errorCode is present only when the body parsed as
        // an object with a code other than 200, and last is present only on success. Timeouts come
        // from project parameters, defaulting to 120000 ms read and 60000 ms connect.
        Map<String, Object> result = new HashMap<>(8);

        ApiClient.Option option = new ApiClient.Option();
        option.readTimeout = WTCAppContextHelper.getProjectParams()
                .getIntValue("kd.wtc.wtbs.yzj.pull.read.timeout", 120000);
        option.connectTimeout = WTCAppContextHelper.getProjectParams()
                .getIntValue("kd.wtc.wtbs.yzj.pull.connect.timeout", 60000);
        long startTime = System.currentTimeMillis();
        ApiClient client = ApiClientFactory.getInternal(option);

        // Each call builds its own client with these options, and the elapsed milliseconds are
        // logged after it returns.
        ApiResult apiResult = client.execute(syncRequest);

        long endTime = System.currentTimeMillis();
        LOG.info("SyncYzjPunchCardTask,pullYzjPunchCards,cost={}ms", endTime - startTime);

        if (!apiResult.isOk()) {
            String errorMsg = PunchCardKDString.getUrlTips(urlStr);
            LOG.warn(errorMsg);
            result.put("error", true);
            return result;
        }
        Object json = JSON.parseObject(apiResult.getData(), Object.class);
        if (!(json instanceof Map)) {
            String errorMsg = PunchCardKDString.pullPunchCardTips(urlStr);
            LOG.warn(errorMsg);
            result.put("error", true);
            return result;
        }
        Map resultMap = (Map) json;
        if (!resultMap.get("errorCode").equals(200)) {
            String errorMsg = PunchCardKDString.pullPunchCardTips(urlStr);
            LOG.warn(errorMsg + "errCode={},errMsg={}", resultMap.get("errorCode"), resultMap.get("error"));
            result.put("error", true);
            result.put("errorCode", resultMap.get("errorCode"));
            return result;
        }
        List<Map<String, Object>> data = (List) resultMap.get("data");
        result.put("error", false);
        // A page is the last when it is empty or shorter than size. When the total is an exact
        // multiple of size, the final full page reports last false, and one more request returns
        // the empty page that ends the loop.
        if (HRCollUtil.isEmpty(data) || data.size() < size) {
            result.put("last", true);
        } else {
            result.put("last", false);
        }
        LOG.info("SyncYzjPunchCardTask,get yzjPunchCard success,start syncPunchCards,size={}",
                HRCollUtil.isEmpty(data) ? 0 : data.size());

        // The page is saved before this method returns, so each page is stored before the next is
        // requested. Exceptions from saving propagate into the paging loop.
        syncPunchCards(data, openIdMap);
        return result;
    }

    /**
     * 打卡记录 同步
     *
     * @param data      请求结果集
     * @param openIdMap openId-userId map
     */
    public void syncPunchCards(List<Map<String, Object>> data, Map<String, Long> openIdMap) {
        // Runs four steps in order: drop records already stored, convert the rest to value
        // objects, keep only open ids known for this eid, then save. Each step returns early when
        // nothing is left.
        if (HRCollUtil.isEmpty(data)) {
            return;
        }

        // 校验，判断数据是否重复
        List<Map<String, Object>> punchCardList = verifyPunchCards(data);
        if (HRCollUtil.isEmpty(punchCardList)) {
            LOG.info("SyncYzjPunchCardTask,get yzjPunchCard success,punchCardList is empty");
            return;
        }
        // 数据转换
        List<YzjAttendanceVo> voList = translatePunchCardData(punchCardList);
        // Records whose open id is not among the eid's bos_user rows are discarded here.
        voList = voList.stream().filter(vo -> null != openIdMap.get(vo.getOpenId())).collect(Collectors.toList());
        if (HRCollUtil.isEmpty(voList)) {
            LOG.info("SyncYzjPunchCardTask,get yzjPunchCard success,YzjAttendanceVoList is empty");
            return;
        }
        // 保存打卡记录
        Set<Long> userIds = new HashSet<>(voList.size());
        for (YzjAttendanceVo vo : voList) {
            // The lookup cannot yield null at this point because the stream above kept only open
            // ids present in the map.
            long userId = openIdMap.get(vo.getOpenId());
            userIds.add(userId);
        }
        savePunchCards(voList, userIds, openIdMap);
    }

    /**
     * 保存打卡记录
     *
     * @param voList 云之家打卡信息
     */
    private void savePunchCards(List<YzjAttendanceVo> voList, Set<Long> userIds, Map<String, Long> openIdMap) {
        // person
        Set<Long> personIds = new HashSet<>(userIds.size());
        // Resolves users to persons through the HRPI service, whose result must report success
        // true and a data map keyed by user id with a person field. Users without an entry are
        // skipped, and their records later find no attendance file.
        List<Long> userIdList = new ArrayList<>(userIds);
        Map<Long, Long> userIdMap = new HashMap<>(userIds.size());
        // user转换为 person  map结构如下（userId,personId）
        Map<String, Object> userInfo = HRPIMServiceImpl.getInstance().queryPersonInfoByUserIds(userIdList);
        if (userInfo != null && (boolean) userInfo.get("success") && userInfo.get("data") != null) {
            Map<Long, Object> userData = (Map) userInfo.get("data");
            for (Long userId : userIds) {
                Map data = (Map) userData.get(userId);
                if (data != null) {
                    personIds.add((Long) data.get("person"));
                    userIdMap.put(userId, (Long) data.get("person"));
                }
            }
        }
        // With no user resolved to a person, nothing is saved for this page.
        if (HRMapUtils.isEmpty(userIdMap)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("SyncYzjPunchCardTask,not found hrpi person.");
            }
            return;
        }
        // 查询考勤档案
        String queryFields = "id,boid,number,attperson.id,bsed,bsled," +
                "startdate,enddate,personnum";
        AttFileQueryParam queryParam = new AttFileQueryParam();
        // Authorization checks are turned off and the attendance status is left null, so the query
        // is limited only by person ids.
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setProperties(queryFields);
        queryParam.setAttStatus(null);
        queryParam.setAttPersonSetIds(personIds);
        List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance()
                .queryAttFiles(queryParam);
        // File boids feed the card-schedule lookup. Grouping by person id keeps every file a
        // person has, because getAttFileDy later picks the one whose date span covers each punch.
        Set<Long> attFileBoIds = attFileList.stream()
                .map(attFile -> (attFile.getLong("boid"))).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> attFileMap = attFileList.stream()
                .collect(Collectors.groupingBy(attFile -> attFile.getLong("attperson.id")));
        // 考勤档案获取失败，直接返回
        if (HRMapUtils.isEmpty(attFileMap)) {
            return;
        }
        // One batch number tags every row of this page so the async step reloads exactly these
        // rows.
        String batchNumber = PunchCardUtil.getBatchNumber();
        List<DynamicObject> punchCardDys = genPunchCardDys(voList, attFileMap, userIdMap, openIdMap, attFileBoIds, batchNumber);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_punchcarddata");
        // 不校验保存结果
        helper.save(punchCardDys.toArray(new DynamicObject[0]));

        // 异步处理本批次打卡数据
        try {
            long startTime = System.currentTimeMillis();
            // The logged time covers only handing the task to the pool, not the processing. A
            // failure to submit is logged and not rethrown, so saved rows keep status 0.
            PunchCardSyncThreadPoolExecutor.execute(() -> syncCardRecord(batchNumber));
            long endTime = System.currentTimeMillis();
            LOG.info("SyncYzjPunchCardTask,sync_cardData_{}", endTime - startTime);
        } catch (Exception e) {
            LOG.warn("SyncYzjPunchCardTask,sync_cardData_error ", e);
        }

    }

    /**
     * @param batchNumber 批次
     */
    @Override
    public void syncCardRecord(String batchNumber) {
        // Loads the rows saved under the batch number and passes them to
        // PunchCardDataService.dealWithData; an empty batch does nothing. Any Exception or Error
        // is logged and rethrown wrapped in a KDBizException with an empty error code.
        try {
            long startTime = System.currentTimeMillis();
            DynamicObject[] punchCardDys = PunchCardDataHelper.getDataByBatchNumber(batchNumber);
            if (null == punchCardDys || punchCardDys.length == 0) {
                return;
            }
            PunchCardDataService.dealWithData(punchCardDys);
            long endTime = System.currentTimeMillis();
            LOG.info("SyncYzjPunchCardTask,sync_cardData：{}", endTime - startTime);
        } catch (Exception e) {
            LOG.warn("SyncYzjPunchCardTask,sync_cardData_error", e);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        } catch (Throwable thr) {
            LOG.warn("SyncYzjPunchCardTask,sync_cardData_thr", thr);
            throw new KDBizException(thr, new ErrorCode("", thr.getMessage()));
        }

    }

    /**
     * 拼接刷卡对象
     *
     * @param dataList    list
     * @param attFileMap  Map
     * @param userIdMap   userIdMap
     * @param openIdMap   openIdMap
     * @param attFileBoIds attFileBoIds
     * @param batchNumber 批次
     * @return 刷卡结果集
     */
    private List<DynamicObject> genPunchCardDys(List<YzjAttendanceVo> dataList, Map<Long, List<DynamicObject>> attFileMap,
                                                Map<Long, Long> userIdMap, Map<String, Long> openIdMap, Set<Long> attFileBoIds, String batchNumber) {
        // 查询考勤档案的考勤卡排班
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        // bo id 集合
        param.setFileBoIdSet(attFileBoIds);
        // <boId,List<AttFileSchedule>>
        Map<Long, List<DynamicObject>> attCardMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(AttFileScheduleEnum.CARD, param);
        // Builds one unsaved punch-card row per record that has a covering attendance file. All
        // rows share the current user as creator and modifier and one timestamp, so the output
        // list can be shorter than the input.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_punchcarddata");
        List<DynamicObject> punchCardDys = new ArrayList<>(dataList.size());
        Long uid = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        // 遍历每一条数据
        for (YzjAttendanceVo vo : dataList) {
            Date punchTime = new Date(vo.getTime());
            // Records with no person or no file covering the punch time are skipped, not saved
            // with blanks.
            DynamicObject attFileDy = getAttFileDy(vo, attFileMap, userIdMap, openIdMap);
            if (null == attFileDy) {
                continue;
            }
            // 新建打卡数据对象
            DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
            // 工号
            dynamicObject.set("number", attFileDy.getString("personnum"));
            // 获取考勤卡号
            String attCard = getAttCard(attFileDy.getLong("boid"), attCardMap, punchTime);
            // 考勤卡号
            dynamicObject.set("card", attCard);
            // 日期
            dynamicObject.set("punchcarddate", WTCDateUtils.str2Date(vo.getDay(), "yyyy-MM-dd"));
            // 考勤时间
            dynamicObject.set("punchcardtime", WTCDateUtils.date2Str(punchTime, "HH:mm:ss"));
            // 时区 北京
            dynamicObject.set("timezone", PreDataTimeZone.PD_TIME_ZONE_BEIJING_ID);
            // 打卡时设备名 缺省 云之家
            dynamicObject.set("equipment", PunchCardKDString.yzjDefaultTips());
            // 设备号
            dynamicObject.set("equipnumber", "1010_S");
            // 提交源名称
            dynamicObject.set("signsourcename", PunchCardKDString.yzjTips());
            // 打卡地点
            dynamicObject.set("place", vo.getPosition().length() > 200 ? vo.getPosition().substring(0, 200) : vo.getPosition());
            // 刷卡结果,默认为0:未处理
            dynamicObject.set("status", "0");
            // 刷卡次数
            dynamicObject.set("times", 0);
            // 流水编号
            dynamicObject.set("dataid", vo.getClockId());
            // 批次
            dynamicObject.set("batchnumber", batchNumber);
            // 提交源
            dynamicObject.set("signsource", "1");
            dynamicObject.set("creator", uid);
            dynamicObject.set("modifier", uid);
            dynamicObject.set("createtime", currDate);
            dynamicObject.set("modifytime", currDate);
            punchCardDys.add(dynamicObject);
        }
        return punchCardDys;
    }

    /**
     * 获取针对当前时间的排班卡号
     *
     * @return 刷卡卡号
     */
    private String getAttCard(long boId, Map<Long, List<DynamicObject>> attCardMap, Date punchTime) {
        // Returns the card value of the first schedule entry whose bsed and bsled both exist and
        // enclose the punch time, with both ends inclusive. For example, an entry spanning the 1st
        // to the 31st matches a punch on the 15th, and also one exactly at bsed.
        List<DynamicObject> cardEntry = attCardMap.get(boId);
        if (null == cardEntry) {
            return null;
        }
        for (DynamicObject attCard : cardEntry) {
            if (attCard.getDate("bsed") != null && attCard.getDate("bsed").compareTo(punchTime) <= 0
                    && attCard.getDate("bsled") != null && attCard.getDate("bsled").compareTo(punchTime) >= 0) {
                return attCard.getString(AttFileScheduleEnum.CARD.getKey());
            }
        }
        return null;
    }

    /**
     * 获取单条打卡数据的考勤档案
     *
     * @param vo          打卡信息
     * @param attFileMap  attFileMap
     * @param userIdMap   userIdMap
     * @param openIdMap   openIdMap
     * @return 考勤档案
     */
    private DynamicObject getAttFileDy(YzjAttendanceVo vo, Map<Long, List<DynamicObject>> attFileMap,
                                       Map<Long, Long> userIdMap, Map<String, Long> openIdMap) {
        // The open id is known to be in openIdMap because syncPunchCards filtered out the others.
        long userId = openIdMap.get(vo.getOpenId());
        Long personId = userIdMap.get(userId);
        if (null == personId) {
            return null;
        }
        List<DynamicObject> attFileDys = attFileMap.get(personId);
        if (null == attFileDys) {
            return null;
        }
        Date punchTime = new Date(vo.getTime());
        // The first file in query order whose startdate and enddate enclose the punch time is
        // used, with both bounds inclusive.
        for (DynamicObject attFileDy : attFileDys) {
            Date startDate = attFileDy.getDate("startdate");
            Date endDate = attFileDy.getDate("enddate");
            if (!startDate.after(punchTime) && !endDate.before(punchTime)) {
                return attFileDy;
            }
        }
        return null;
    }

    /**
     * 打卡信息转换
     *
     * @param data Map
     * @return 云之家 打卡信息转换
     */
    private List<YzjAttendanceVo> translatePunchCardData(List<Map<String, Object>> data) {

        // Copies fields from each raw JSON map into a value object with direct casts, so each
        // field must arrive with the cast type or the cast throws.
        List<YzjAttendanceVo> list = new ArrayList<>(data.size());
        for (Map<String, Object> map : data) {
            YzjAttendanceVo vo = new YzjAttendanceVo();
            vo.setClockId((String) map.get("clockId"));
            vo.setDay((String) map.get("day"));
            vo.setOpenId((String) map.get("openId"));
            vo.setTime((Long) map.get("time"));
            vo.setClockInSource((Integer) map.get("clockInSource"));
            vo.setClockInType((String) map.get("clockInType"));
            // The approval status is read only when clockInSource equals 7 and approveResult is a
            // non-empty map; otherwise it stays unset.
            if (7 == (Integer) map.get("clockInSource")) {
                Map<String, Object> approveResult = (Map<String, Object>) map.get("approveResult");
                if (!HRMapUtils.isEmpty(approveResult)) {
                    vo.setApproveStatus((String) approveResult.get("approveStatus"));
                }
            }
            vo.setPositionResult((String) map.get("positionResult"));
            vo.setPosition((String) map.get("position"));
            list.add(vo);
        }
        return list;
    }

    /**
     * 校验方法
     *
     * @param data Map
     * @return 打卡结果
     */
    @Override
    public List<Map<String, Object>> verifyPunchCards(List<Map<String, Object>> data) {

        // 去除已存在的数据
        return filterRepeatedData(data);
    }

    /**
     * 打卡数据去重
     *
     * @param data Map
     * @return list
     */
    private List<Map<String, Object>> filterRepeatedData(List<Map<String, Object>> data) {
        // Filters only against rows already stored with the same equipment number and a dataid
        // among this page's clock ids. Records whose clockId is not stored are kept in their
        // original order.
        Set<String> externalIds = data.stream().map(map -> (String) map.get("clockId")).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtis_punchcarddata");
        // 设备号 和 流水编号进行去重
        QFilter equipNoQFilter = new QFilter("equipnumber", "=", "1010_S");
        QFilter externalQFilter = new QFilter("dataid", "in", externalIds);
        DynamicObject[] result = helper.query("dataid", new QFilter[]{equipNoQFilter, externalQFilter});
        // 已存在的流水编号
        Set<String> existIds = Arrays.stream(result).map(dy -> dy.getString("dataid")).collect(Collectors.toSet());
        LOG.info("SyncYzjPunchCardTask,RepeatedData size[{}]", existIds.size());
        return data.stream().filter(map -> !existIds.contains((String) map.get("clockId"))).collect(Collectors.toList());
    }

    /**
     * 获取url前缀
     *
     * @param taskReqMap 手动(自动) 拉取 请求参数
     * @return url前缀
     */
    @Override
    public String getUrlPrefix(Map<String, Object> taskReqMap) {
        // 任务配置的url地址
        String yzjUrl = (String) taskReqMap.get("url");
        // 若是公有云部署模式，则直接使用公共域名
        YzjConfig yzjConfig = YzjConfigServiceHelper.getConfig();
        // Mode 1 overrides even a task-configured url. In any other mode the task url is kept when
        // present.
        if (null != yzjConfig && yzjConfig.getDeploymentMode() == 1) {
            yzjUrl = YZJ_URL_PREFIX_PUBLIC;
        }
        // 私有云模式，优先使用任务配置的url
        if (HRStringUtils.isEmpty(yzjUrl)) {
            LOG.info("SyncYzjPunchCardTask,cannot gain yzjUrl from sys 3rd param,try to gain from private cloud");
            // 若配置地址为空，则使用私有云查询出的url
            yzjUrl = (null != yzjConfig) ? yzjConfig.getUrl() : "";
        }
        return yzjUrl;
    }

    /**
     * 获取eid
     *
     * @param taskReqMap 手动(自动) 拉取 请求参数
     * @return eid
     */
    @Override
    public String getEid(Map<String, Object> taskReqMap) {

        // 获取资源参数
        YzjConfig yzjConfig = YzjConfigServiceHelper.getConfig();
        // Without a config the task's eid is used. The eid from the system config takes priority
        // over the task's eid.
        String eid = null != yzjConfig ? yzjConfig.getEid() : null;
        // When both the config and the task lack an eid, null is returned and pullPunchCard stops.
        if (HRStringUtils.isEmpty(eid)) {
            LOG.info("SyncYzjPunchCardTask,cannot gain eid from sys app param,try to gain from app task param");
            // 若配置的eid为空，则使用任务配置查询参数
            eid = (String) taskReqMap.get("eid");
        }
        return eid;
    }

    /**
     * 获取attSecret
     *
     * @param taskReqMap 手动(自动) 拉取 请求参数
     * @return attSecret
     */
    @Override
    public String getAttSecret(Map<String, Object> taskReqMap) {
        // The system parameter takes priority; the task's secret key is used only when that
        // parameter is empty.
        String attSecret = SystemParamQueryUtil.getPunchCardAttSecret();

        if (HRStringUtils.isEmpty(attSecret)) {
            LOG.info("SyncYzjPunchCardTask,cannot gain yzjUrl from sys app param,try to gain from task param");
            // 若系统中未配置密钥，则使用任务配置查询参数
            attSecret = (String) taskReqMap.get("secret");
        }
        return attSecret;
    }

    /**
     * 获取云之家 打卡数据 url
     *
     * @param yzjUrlPrefix url前缀
     * @param accessToken    accessToken
     * @return 云之家 打卡数据 url
     */
    @Override
    public String getAttendanceUrl(String yzjUrlPrefix, String accessToken) {
        // The token goes into the query string through String.format without URL encoding.
        String attendanceUrl = yzjUrlPrefix + "/gateway/attendance-data/v1/clockIn/list?accessToken=%s";
        return String.format(attendanceUrl, accessToken);
    }

    /**
     * 请求参数校验
     * @param taskReqMap 请求参数
     * @return 校验结果
     */
    @Override
    public String verifyTaskRequest(Map<String, Object> taskReqMap) {
        // Returns an error message, or null when valid. Exactly one empty date is an error, and
        // both empty is valid so that warpTaskRequest can fill defaults.
        String start = (String) taskReqMap.get("startDate");
        String end = (String) taskReqMap.get("endDate");
        if (HRStringUtils.isEmpty(start) && !HRStringUtils.isEmpty(end)
                || !HRStringUtils.isEmpty(start) && HRStringUtils.isEmpty(end)) {
            return PunchCardKDString.dateErrTips();
        }
        if (!HRStringUtils.isEmpty(start) && !HRStringUtils.isEmpty(end)) {
            // Both dates must parse as yyyy-MM-dd. A null from either parse means the format is
            // wrong.
            Date startDate = WTCDateUtils.str2Date(start, "yyyy-MM-dd");
            Date endDate = WTCDateUtils.str2Date(end, "yyyy-MM-dd");
            if (null == startDate || null == endDate) {
                return PunchCardKDString.dateFormatErrTips();
            }

            if (startDate.after(endDate)) {
                return PunchCardKDString.dateRangeErrTips();
            }
            // 最大可拉取天数
            int dateRange = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtbs.yzj.dateRange.max", 5);
            if (WTCDateUtils.daysBetween(startDate, endDate) > dateRange) {
                return PunchCardKDString.dateRangeMaxErrTips(dateRange);
            }
        }

        return null;
    }

    /**
     * 手动请求任务参数补齐
     *
     * @param taskReqMap 请求参数
     */
    @Override
    public void warpTaskRequest(Map<String, Object> taskReqMap) {
        // Fills the window only when both dates are empty; a user-supplied pair is left as is.
        String start = (String) taskReqMap.get("startDate");
        String end = (String) taskReqMap.get("endDate");
        // When no run is recorded, the window is yesterday plus today. Otherwise it runs from the
        // last run's day through today (today only when the last run was today).
        if (HRStringUtils.isEmpty(start) && HRStringUtils.isEmpty(end)) {
            DistributeSessionlessCache redis = WTCCacheUtils.getCache();
            String cacheKey = WTCCacheUtils.getKey("wtis", TASK_LATEST_KEY);
            String taskRunLast = (String) redis.get(cacheKey);
            LocalDate now = LocalDate.now();
            // 若此项为空，说明为第一次拉卡数据
            if (HRStringUtils.isEmpty(taskRunLast)) {
                // 第一次拉取卡数据 起始日期取今天以及之前的一天
                taskReqMap.put("startDate", now.minusDays(1).toString());
                taskReqMap.put("endDate", now.toString());
            } else {
                // If the cached value does not parse, both dates stay unset. If it holds a day
                // three days ago, the window runs from that day through today.
                Date taskRunLastDate = WTCDateUtils.str2Date(taskRunLast, "yyyy-MM-dd");
                if (null != taskRunLastDate) {
                    taskReqMap.put("startDate", WTCDateUtils.toLocalDate(taskRunLastDate).toString());
                    taskReqMap.put("endDate", now.toString());
                }
            }
        }
    }

}
