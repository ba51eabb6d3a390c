// Stand-in for the attendance app's CoordinationHelper: keeps business logs (wtis_coordinationlog) and creates their
// coordination tasks (wtp_coordinationtask rows) for the log's person (hrpi_person), whose files are the wtp_attfilebase
// rows with that attperson.
package kd.wtc.wtp.business.coordination.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

public class CoordinationHelper {
    public static final ExecutorService THREAD_POOL = ThreadPools.newExecutorService("WTC_WTP_CoordinationPool", 2);
    private static final CoordinationHelper INSTANCE = new CoordinationHelper();
    private static final HRBaseServiceHelper LOGS = new HRBaseServiceHelper("wtis_coordinationlog");
    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("wtp_coordinationtask");
    private static final HRBaseServiceHelper FILES = new HRBaseServiceHelper("wtp_attfilebase");

    public static CoordinationHelper getInstance() {
        return INSTANCE;
    }

    public void saveLog(DynamicObject log) {
        LOGS.saveOne(log);
    }

    public TranChangeWrapper initTranChangeWrapper(DynamicObject log) {
        return new TranChangeWrapper(log);
    }

    /** A log whose person is not stored cannot get a task (error); a log whose task exists only gets a tip. */
    public void coordinationPreCreateTaskCheck(DynamicObject log, TranChangeWrapper wrapper) {
        long personId = log.getLong("person.id");
        if (new HRBaseServiceHelper("hrpi_person").queryOne("id", new QFilter("id", "=", personId)) == null) {
            wrapper.fail("0", ResManager.loadKDString("业务日志的人员不存在，不能创建任务。", "CoordinationHelper_0", "wtc-wtp-business"));
        } else if (TASKS.queryOne("id", new QFilter("log", "=", log.getPkValue())) != null) {
            wrapper.fail("1", ResManager.loadKDString("该业务日志已创建任务。", "CoordinationHelper_1", "wtc-wtp-business"));
        }
    }

    /** The person's current attendance file, or null. */
    public DynamicObject initCurrentAttFile(TranChangeWrapper wrapper) {
        return getEmployeeFileDyList(wrapper, null).stream().filter(file -> file.getBoolean("iscurrentversion")).findFirst().orElse(null);
    }

    /** Every version of the person's attendance files; with a date, those valid on it. */
    public List<DynamicObject> getEmployeeFileDyList(TranChangeWrapper wrapper, Date date) {
        DynamicObject[] files = FILES.loadDynamicObjectArray(new QFilter[] {new QFilter("attperson", "=", wrapper.getLog().getLong("person.id"))});
        return Arrays.stream(files).filter(file -> date == null || !file.getDate("bsed").after(date) && !file.getDate("bsled").before(date))
                .collect(Collectors.toList());
    }

    /** Creates the log's task once and marks the log created, or failed with the reason of the check. */
    public void createExecute(DynamicObject log, boolean reCreate) {
        TranChangeWrapper wrapper = initTranChangeWrapper(log);
        coordinationPreCreateTaskCheck(log, wrapper);
        DynamicObject stored = LOGS.loadSingle(log.getPkValue());
        DynamicObject target = stored == null ? log : stored;
        if ("0".equals(wrapper.getCreateTaskErrTipsType())) {
            target.set("taskcreatestatus", TaskCreateStatusEnum.FAIL.getCode());
            target.set("taskcreatefailcause", wrapper.getCreateErrMsg());
        } else {
            if (wrapper.getCreateTaskErrTipsType() == null) {
                DynamicObject task = TASKS.generateEmptyDynamicObject();
                task.set("log", log.getPkValue());
                task.set("msgaction", log.getLong("msgaction.id"));
                task.set("person", log.getLong("person.id"));
                task.set("createtime", new Date());
                TASKS.saveOne(task);
            }
            target.set("taskcreatestatus", TaskCreateStatusEnum.SUCCESS.getCode());
            target.set("taskcreatefailcause", null);
        }
        LOGS.saveOne(target);
    }
}
