/*
 * Builds the list of attendance files for a data-add run from two sources: an org range and a list
 * of explicitly chosen file IDs. The org range takes the selected attendance orgs and admin orgs,
 * widens them to all their subordinates, and limits files to the dates of one attendance period,
 * leaving out excluded files by their boid. The final org-range list comes from a query filtered
 * by custom permission, with one version kept per boid. Both range queries also add person IDs
 * into the caller's allPersonIds list, which acts as a second, shared output. The two lists are
 * then merged by boid.
 */
package kd.wtc.wtis.business.web.attdataintegrate;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;

import org.apache.commons.collections.CollectionUtils;

public class AttDataAddHelper {
    private static final Log logger = LogFactory.getLog(AttDataAddHelper.class);




    /**
     * 获取考勤档案，考勤组织范围+人员范围
     */
    public static List<DynamicObject> getAttDataAddFiles(Map<String, Object> params , List<Long> attFileIds , List<Long> allPersonIds) {
        // allPersonIds must be mutable because both range queries append to it, and duplicates can
        // build up across the two calls.
        List<DynamicObject> orgRangeList = queryAttFilesByOrgRange(params,allPersonIds);
        List<DynamicObject> personRangeList = queryAttFilesByPersonRange(attFileIds,allPersonIds);
        // Merge order matters here: a person-range file replaces any org-range file that has the
        // same boid.
        return remDuplicateAttFiles(orgRangeList,personRangeList);
    }


    /**
     * 考勤组织范围
     */
    public static List<DynamicObject> queryAttFilesByOrgRange(Map<String, Object> params , List<Long> allPersonIds){
        List<DynamicObject> attFiles = new ArrayList<>(16);
        List<Long> orgList = (List<Long>) params.get("ORG_ID_LIST");
        List<Long> adminOrgList = (List<Long>) params.get("ADMIN_ORG_ID_LIST");
        // With no org and no admin org selected there is no org range, so the method returns an
        // empty list and adds no person IDs.
        if (CollectionUtils.isEmpty(orgList) && CollectionUtils.isEmpty(adminOrgList)) {
            return attFiles;
        }
        // These are file IDs; they are mapped to their boids below, so the exclusion covers every
        // version of each excluded file.
        List<Long> excludeSet = (List<Long>) params.get("EXCLUDE_FILE_LIST");
        // 组织的所有下级组织ID
        List<Long> orgAllSubList = Lists.newArrayListWithExpectedSize(10);
        // 行政组织所有下级行政组织ID
        List<Map<String, Object>> adminOrgAllSubList = Lists.newArrayListWithExpectedSize(10);
        // 需排除的档案BOID
        Set<Long> excludeBoSet = new HashSet<>(10);

        if (! CollectionUtils.isEmpty(orgList)) {
            orgAllSubList = OrgServiceHelper.getAllSubordinateOrgs("26", orgList, true);
        }
        // 获取行政组织所有下级组织
        if (! CollectionUtils.isEmpty(adminOrgList)) {
            // Admin org subordinates are resolved as of the current time and come back as maps
            // holding an orgId entry.
            adminOrgAllSubList = HAOSMServiceImpl.getInstance().batchGetAllSubOrg(adminOrgList, new Date());
        }
        if (CollectionUtils.isEmpty(orgAllSubList) && CollectionUtils.isEmpty(adminOrgAllSubList)) {
            logger.info("AttDataAddHelper.queryAttFilesByOrgRange is empty");
            return attFiles;
        }

        // Loads the boid of each excluded file ID so the file query can drop those boids.
        List<DynamicObject> boList = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("boid", new ArrayList<>(excludeSet));
        if (! CollectionUtils.isEmpty(boList)) {
            excludeBoSet  = boList.stream().map(item -> item.getLong("boid")).collect(Collectors.toSet());
        }
        Object id = params.get("attperiodId");

        HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        // The period entry is loaded by attperiodId; its begindate and enddate bound the file
        // query, and if it is missing the result is empty.
        DynamicObject periodDyn = periodHelper.loadSingle(id);
        if (null == periodDyn) {
            logger.info("AttDataAddHelper.periodDyn is empty");
            return attFiles;
        }

        // 封装查询参数
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setStartDate(periodDyn.getDate("begindate"));
        param.setEndDate(periodDyn.getDate("enddate"));
        param.setBoDelSetIds(excludeBoSet);
        //查询属性
        param.setProperties(AttFileQueryParam.usuallyProperties
                +","+"org"
                +","+ "usablestatus");
        // 考勤组织
        if (!CollectionUtils.isEmpty(orgAllSubList)) {
            param.setOrgSetIds(new HashSet<>(orgAllSubList));
        }
        // 行政组织
        if (!CollectionUtils.isEmpty(adminOrgAllSubList)) {
            for (Map<String, Object> map : adminOrgAllSubList) {
                // The subordinate orgIds are added onto the ADMIN_ORG_ID_LIST from params itself,
                // so that list must be mutable and grows with each call. The HashSet removes
                // duplicates between selected and subordinate orgs.
                adminOrgList.add((Long)map.get("orgId"));
            }
            param.setAffiliateAdminOrgSetIds(new HashSet<>(adminOrgList));
        }
        param.setAuthCheck(Boolean.FALSE);
        param.setAttStatus(AttStatusEnum.ATT_NORMAL);
        param.setBeCurrent(Boolean.FALSE);
        logger.info("AttDataAddHelper.queryAttFilesByOrgRange,request = {}" , JSON.toJSONString(param));
        List<DynamicObject> allFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        // The person IDs come from this query, which has no permission check, so allPersonIds also
        // holds people whose files the permission-filtered query below drops.
        allPersonIds.addAll(allFiles.stream()
                .map(dyn ->dyn.getLong("attperson.id")).collect(Collectors.toSet()));
        // 按自定义权限查询考勤档案
        param.setOrgAuthCheck(Boolean.TRUE);
        param.setAppId("wtis");
        param.setFormId("wtis_payattdatainfo");
        param.setPermField("attfile");
        attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);

        // On a boid clash the file with the later bsed wins; for example, bsed times 100 and 200
        // keep the 200 file, and equal times keep the one met first. The order of the result then
        // follows the map's values.
        if (WTCCollections.isNotEmpty(attFiles)) {
            // 同一BOID只保留生效日期最晚的档案
            Map<Long,DynamicObject> attFileMaps = attFiles.stream()
                    .collect(Collectors.<DynamicObject, Long, DynamicObject>toMap(dy -> dy.getLong("boid"),Function.identity(),
                            (dyn1, dyn2) -> dyn1.getDate("bsed").getTime() >= dyn2.getDate("bsed").getTime()?dyn1:dyn2));
            attFiles = new ArrayList<>(attFileMaps.values());
        }

        logger.info("AttDataAddHelper.queryAttFilesByOrgRange,responseSize = {}" , attFiles.size());
        return attFiles;
    }



    /**
     * 获取人员范围的考勤档案数据（选择了人员及人员组）
     * @return  List<DynamicObject>
     */
    public static List<DynamicObject> queryAttFilesByPersonRange(List<Long> attFileIds , List<Long> allPersonIds){
        List<DynamicObject> attFiles = new ArrayList<>(16);
        // With no file IDs, nothing is queried and allPersonIds is left as it was.
        if (WTCCollections.isNotEmpty(attFileIds)) {
            AttFileQueryParam param = new AttFileQueryParam();
            param.setqFilter(new QFilter("id", "in", attFileIds));
            param.setProperties(AttFileQueryParam.usuallyProperties+","+"org"
                    +","+ "usablestatus");
            param.setAuthCheck(Boolean.FALSE);
            // Here the status is set to null, while the org range uses ATT_NORMAL, and the
            // permission check is also off.
            param.setAttStatus(null);
            attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
            allPersonIds.addAll(attFiles.stream()
                    .map(dyn ->dyn.getLong("attperson.id")).collect(Collectors.toSet()));
        }
        return attFiles;
    }



    /**
     * 合并业务范围和人员范围,并去重
     */
    public static List<DynamicObject> remDuplicateAttFiles(List<DynamicObject> orgRangeList , List<DynamicObject> personRangeList){
        // Keys are the boid read as a string; later puts overwrite earlier ones. For example, org
        // files with boids 5 and 8 and person files with boids 5 and 6 give three files, where
        // boid 5 is the person-range one. The output order is the hash map's, not the input order.
        Map<String, DynamicObject> attFilesMap = new HashMap<String, DynamicObject>(orgRangeList.size());
        for (DynamicObject orgRange : orgRangeList) {
            attFilesMap.put(orgRange.getString("boid"), orgRange);
        }

        // 人员合并
        for (DynamicObject personRange : personRangeList) {
            attFilesMap.put(personRange.getString("boid"), personRange);
        }
        List<DynamicObject> attFilesList = new ArrayList<>(attFilesMap.size());
        for (Map.Entry<String, DynamicObject> entry : attFilesMap.entrySet()) {
            attFilesList.add(entry.getValue());
        }

        return attFilesList;
    }


}
