// Stand-in for the attendance app's AttFileQueryServiceImpl: attendance files (wtp_attfilebase rows) from the in-memory
// store; permission checks allow every stored file.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();
    private static final HRBaseServiceHelper FILES = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        return Arrays.stream(FILES.loadDynamicObjectArray(new QFilter[0])).filter(param::test).collect(Collectors.toList());
    }

    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        return queryAttFiles(param);
    }

    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int pageNo, int pageSize) {
        List<DynamicObject> files = queryAttFiles(param);
        int from = Math.min(files.size(), pageNo * pageSize);
        return new Page<>(new ArrayList<>(files.subList(from, Math.min(files.size(), from + pageSize))));
    }

    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        return Arrays.asList(FILES.query(properties, new QFilter[] {new QFilter("id", "in", ids)}));
    }

    /** The picker may show every stored file, so no permission filter is added. */
    public void setFileF7OrgPerm(ListShowParameter listShowParameter, String formId, String appId) {
    }
}
