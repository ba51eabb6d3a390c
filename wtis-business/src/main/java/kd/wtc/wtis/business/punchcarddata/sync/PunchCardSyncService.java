/*
 * Lays out the steps of a punch-card sync: checking and wrapping the task request map, reading its
 * URL prefix, eid, attendance secret and access token, building the token and attendance URLs,
 * checking punch cards, pulling records and syncing a batch. In the code shown, every method
 * either returns null or has an empty body, so no caller gets data back.
 */
package kd.wtc.wtis.business.punchcarddata.sync;

import java.util.List;
import java.util.Map;

public class PunchCardSyncService {

    public String verifyTaskRequest(Map<String, Object> taskReqMap) {
        return null;
    }

    public void warpTaskRequest(Map<String, Object> taskReqMap) {

    }

    public String getUrlPrefix(Map<String, Object> taskReqMap) {
        return null;
    }

    public String getEid(Map<String, Object> taskReqMap) {
        return null;
    }

    public String getAttSecret(Map<String, Object> taskReqMap) {
        return null;
    }


    public String getAccessToken(Map<String, Object> taskReqMap, String yzjUrlPrefix,
                                 boolean refresh) {
        return null;
    }

    public List<Map<String, Object>> verifyPunchCards(List<Map<String, Object>> data) {
        return null;
    }


    public String getAccessTokenUrl(String urlPrefix) {
        return null;
    }

    public void pullPunchCard(Map<String, Object> taskReqMap) {
    }

    public String getAttendanceUrl(String yzjUrlPrefix, String accessToken) {
        return null;
    }

    public void syncCardRecord(String batchNumber) {
    }
}
