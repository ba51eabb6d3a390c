// Stand-in for the platform's JobForm: dispatch runs the job's AbstractTask at once, then shows the progress form returning its TaskInfo.
package kd.bos.schedule.form;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class JobForm {

    private static final Log LOG = LogFactory.getLog(JobForm.class);

    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        JobInfo jobInfo = jobFormInfo.getJobInfo();
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(String.valueOf(IDService.get().genLongId()));
        TaskClientProxy.addTask(taskInfo, jobFormInfo, view);
        try {
            // Runs the task on the calling thread, unlike the platform, which hands the job to its
            // scheduler.
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor().newInstance();
            task.setTaskInfo(taskInfo);
            task.execute(RequestContext.get(), jobInfo.getParams());
        } catch (Exception e) {
            LOG.warn("JobForm task {} failed", jobInfo.getTaskClassname(), e);
        } finally {
            taskInfo.setTaskEnd(true);
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(jobFormInfo.getCaption());
        showParameter.setCustomParam("sch_taskid", taskInfo.getId());
        showParameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        view.showForm(showParameter);
        IFormView progressView = view.getView(showParameter.getPageId());
        if (progressView != null) {
            progressView.returnDataToParent(Collections.singletonMap("taskinfo", SerializationUtils.toJsonString(taskInfo)));
        }
    }
}
