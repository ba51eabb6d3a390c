/*
 * Builds a modal list dialog of the attendance files under the administrative organizations chosen
 * on a form entity. showAttFileInfoDetails collects the selected org ids and excluded file boids
 * from the "orgentity" entries and widens the org set with every sub-organization. It then queries
 * normal-status attendance files with permission checks and wraps their ids in a
 * ListShowParameter. When no org is selected it returns a localized message string instead, so
 * callers must check the result's type. One shared instance is created lazily through the nested
 * holder class.
 */
package kd.wtc.wtis.business.web.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;

public class AttDataServiceImpl {

	private AttDataServiceImpl() {

	}

	public static AttDataServiceImpl getInstance() {
		return AttDataServiceImplInstance.singleton;
	}

	private static class AttDataServiceImplInstance {
		private static final AttDataServiceImpl singleton = new AttDataServiceImpl();
	}

	/**
	 * 获取所有下级行政组织（包括自身）
	 *
	 * @param adminOrgList 行政组织id
	 * @return java.util.List<java.lang.Long>
	 */
	public static List<Long> getSubAdminOrg(List<Long> adminOrgList) {
		// Sub-organizations are resolved as of the current moment, and each returned map carries
		// the id under "orgId".
		List<Map<String, Object>> adminOrgAllSubList =
				HAOSMServiceImpl.getInstance().batchGetAllSubOrg(adminOrgList, new Date());
		List<Long> subOrgIdList =
				adminOrgAllSubList.stream().map(item -> (Long) item.get("orgId")).collect(Collectors.toList());
		// The input ids are appended so the result also includes the organizations themselves. For
		// example, input [10] with subs [11, 12] yields [11, 12, 10], and duplicates are not
		// removed here.
		subOrgIdList.addAll(adminOrgList);
		return subOrgIdList;
	}

	/**
	 * 查询考勤档案信息详情
	 */
	public Object showAttFileInfoDetails(DynamicObject dynamicObject){
		Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
		Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
		// This list starts empty, so every excluded boid found by the collector goes into the
		// exclusion set.
		List<Long> includeAttFileBoIds = new ArrayList<>(0);
		getSelectAdminOrgAndExcludeAttFile(dynamicObject, adminOrgIds, excludeAttFileBoIds, includeAttFileBoIds);
		// The org set is empty both when no entries exist and when no entry is an HR admin org
		// with a non-zero id.
		if(CollectionUtils.isEmpty(adminOrgIds)){
			return ResManager.loadKDString("请选择挂靠行政组织。", "AttDataServiceImpl_0", "wtc-wtis-business", new Object[0]);
		}
		final Page<DynamicObject> dynamicObjectPage = queryAttFileF7(adminOrgIds, excludeAttFileBoIds);
		return getListShowParameter(dynamicObjectPage);
	}

	protected ListShowParameter getListShowParameter(Page<DynamicObject> dynamicObjectPage) {
		final List<DynamicObject> listRecords = dynamicObjectPage.getListRecords();
		// Only the ids of the found files are handed to the list form, through the custom
		// parameter "ids".
		final List<Long> ids = listRecords.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
		ListShowParameter parameter = new ListShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("ids", ids);
		parameter.setBillFormId("wtp_settlefilequerylist");
		parameter.setHasRight(true);
		final StyleCss styleCss = new StyleCss();
		styleCss.setWidth("1000");
		styleCss.setHeight("600");
		parameter.getOpenStyle().setInlineStyleCss(styleCss);
		return parameter;
	}

	protected Page<DynamicObject> queryAttFileF7(Set<Long> adminOrgIds, Set<Long> excludeAttFileBoIds) {
		final AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam(false);
		attFileF7QueryParam.setProperties("id");
		attFileF7QueryParam.setAffiliateAdminOrgSetIds(adminOrgIds);
		// Excluded attendance-file boids are passed as the set of business ids to leave out of the
		// query.
		attFileF7QueryParam.setBoDelSetIds(excludeAttFileBoIds);
		attFileF7QueryParam.setFormId("wtis_payattdatainfo");
		attFileF7QueryParam.setAppId("wtis");
		attFileF7QueryParam.setPermField("attfile");
		attFileF7QueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
		// A single page of up to 1000000 rows is requested, so the dialog normally receives every
		// matching file.
		return AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam, 0, 1000000);
	}

	/**
	 * 收集所选行政组织（含下级）及需排除的考勤档案boid
	 */
	protected void getSelectAdminOrgAndExcludeAttFile(DynamicObject dataEntity, Set<Long> adminOrgIds, Set<Long> excludeAttFileBoIds, List<Long> includeAttFileBoIds) {
		DynamicObjectCollection orgColl = dataEntity.getDynamicObjectCollection("orgentity");
		if (CollectionUtils.isEmpty(orgColl)){
			return;
		}
		for(DynamicObject entryOrgDy : orgColl){
			// Entries of any other org type are skipped entirely, including their excluded
			// persons.
			if ("haos_adminorghr".equals(entryOrgDy.getString("orgtype"))){
				Long orgId = entryOrgDy.getLong("org.id");
				// A null or 0 org id is not added, but that entry's exclusions are still
				// collected.
				if(orgId != null && !orgId.equals(0L)){
					adminOrgIds.add(entryOrgDy.getLong("org.id"));
				}
				DynamicObjectCollection excludePersonColl = entryOrgDy.getDynamicObjectCollection("excludeattperson");
				if(!CollectionUtils.isEmpty(excludePersonColl)){
					excludePersonColl.forEach(excludePersonDy -> {
						final DynamicObject dynamicObject = excludePersonDy.getDynamicObject("fbasedataid");
						if (dynamicObject != null){
							final long attFileBoId = dynamicObject.getLong("boid");
							// Boids present in the include list are never excluded.
							if(!includeAttFileBoIds.contains(attFileBoId)){
								excludeAttFileBoIds.add(attFileBoId);
							}
						}
					});
				}
			}
		}
		// Sub-orgs are expanded once, after the loop, in one batch call. The Set absorbs the
		// selected ids that getSubAdminOrg adds back.
		if (!CollectionUtils.isEmpty(adminOrgIds)){
			List<Long> subOrgIdList = getSubAdminOrg(Lists.newArrayList(adminOrgIds));
			adminOrgIds.addAll(subOrgIdList);
		}
	}
}
