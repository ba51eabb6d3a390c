// Stand-in for the platform's WTCInvokeServiceHelper: the admin orgs a user may use; every stored admin org
// (haos_adminorghr) is allowed.
package kd.wtc.wtbs.business.web;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class WTCInvokeServiceHelper {

    public static AuthorizedOrgResult getAuthorizedAdminOrgSet(String appId, String entityNumber, String permItemId, String propKey) {
        return new AuthorizedOrgResult(true, Arrays.stream(new HRBaseServiceHelper("haos_adminorghr").query("id", new QFilter[0]))
                .map(org -> org.getLong("id")).collect(Collectors.toList()));
    }
}
