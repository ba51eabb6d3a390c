// Stand-in for payroll's IAttIntegService: withdraws a pushed version's files unless payroll has already used them; it
// holds nothing of the files it reported as wholly ignored (their task details stand in status 4) and answers nothing
// for them.
package kd.swc.hsas.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttIntegService {

    private static final Map<String, Set<Long>> USED = new ConcurrentHashMap<>();

    /** Payroll has used these files of the version (a test says so; nothing else does). */
    public static void markUsed(String version, Long... fileIds) {
        Set<Long> used = USED.computeIfAbsent(version, k -> ConcurrentHashMap.newKeySet());
        for (Long fileId : fileIds) {
            used.add(fileId);
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, List<Long>> batchWithdrawBizData(Map<String, Object> request) {
        String version = (String) request.get("version");
        boolean received = MQFactory.get().getMessages("swc.hsas.attdatagenerate_queue").stream()
                .anyMatch(message -> message instanceof Map && version.equals(((Map<String, Object>) message).get("version")));
        Set<Long> used = USED.getOrDefault(version, Set.of());
        Set<Long> ignored = new HashSet<>();
        for (DynamicObject task : new HRBaseServiceHelper("wtis_payatttask").query("id", new QFilter[] {new QFilter("version", "=", version)})) {
            QFilter[] filters = {new QFilter("taskid", "=", task.getLong("id")), new QFilter("integrstatus", "=", "4")};
            for (DynamicObject detail : new HRBaseServiceHelper("wtis_payatttaskdetail").query("attfileboid", filters)) {
                ignored.add(detail.getLong("attfileboid.id"));
            }
        }
        List<Long> success = new ArrayList<>();
        List<Long> error = new ArrayList<>();
        for (Long fileId : (List<Long>) request.get("attfile")) {
            if (ignored.contains(fileId)) {
                continue;
            }
            (received && !used.contains(fileId) ? success : error).add(fileId);
        }
        Map<String, List<Long>> response = new HashMap<>();
        response.put("successfileid", success);
        response.put("errorfileid", error);
        return response;
    }
}
