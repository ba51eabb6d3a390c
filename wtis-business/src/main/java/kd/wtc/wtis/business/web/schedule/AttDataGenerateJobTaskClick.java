/*
 * Handles clicks on a running pay data generation task from the schedule framework. When the task
 * has ended, it clears the task and opens the result form in a modal window with the task's JSON
 * data. Otherwise it opens the progress form over the page that started the task, but only if that
 * page is still open.
 */
package kd.wtc.wtis.business.web.schedule;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

/**
 *
 * 薪酬数据生成服务的点击事件
 */
public class AttDataGenerateJobTaskClick extends AbstractTaskClick {


    @Override
    public void click(ClickEventArgs e) {
        // Task state is fetched fresh on each click.
        TaskInfo taskInfo = queryTask();
        IFormView parentView = getParentView();

        if (taskInfo.isTaskEnd()) {
            // 任务完成后清除任务，并打开生成结果界面
            e.setClearTask(true);
            String data = taskInfo.getData();
            // The task data must parse to a JSON object, since the parse result is cast to
            // JSONObject.
            JSONObject resultJson = (JSONObject) JSONObject.parse(data);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("wtis_generateproresult");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("result", resultJson);
            // The result form opens on the main view because the parent page may already be
            // closed.
            this.getMainView().showForm(showParameter);
        } else if (parentView == null) {
            // 若启动任务的页面已关闭，则不打开进度页面
            this.getMainView().showMessage(ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面", "AttDataGenerateJobTaskClick_0", "wtc-wtis-business", new Object[0]));
        } else {
            // 打开进度页面
            showProgressForm(parentView);
        }
    }

    @Override
    public void itemClick(ItemClickEventArgs e) {

    }

    /**
     * Always returns true.
     */
    @Override
    public boolean release() {
        return true;
    }

    /**
     * 打开进度页面
     *
     * @param view
     */
    private void showProgressForm(IFormView view) {


        // Stops a second progress form from opening for the same task.
        if (isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Sets the caption only when the job caption is not blank; otherwise the form keeps its
        // default caption.
        if (!StringUtils.isBlank(getJobFormInfo().getCaption())) {
            showParameter.setCaption(getJobFormInfo().getCaption());
        }
        // The progress form gets the app id, the job info serialized to JSON and the task id as
        // custom params.
        showParameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
        String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.getCustomParams().put("sch_taskid", getTaskId());
        showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
        view.showForm(showParameter);
        // Pushes the pending form action of the parent view to the client through the main view.
        getMainView().sendFormAction(view);
        // Stores the new page id, which lets isExistProgressForm find this form on a later click.
        setProgressPageId((showParameter.getPageId()));
    }

}
