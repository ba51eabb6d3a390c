// Stand-in for the platform's AbstractTaskClick: handles a click on a background task kept by TaskClientProxy (which creates it).
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

public abstract class AbstractTaskClick {

    String taskId;
    JobFormInfo jobFormInfo;
    IFormView mainView;
    IFormView parentView;
    private String progressPageId;

    public void click(ClickEventArgs e) {
    }

    public void itemClick(ItemClickEventArgs e) {
    }

    public boolean release() {
        return false;
    }

    public TaskInfo queryTask() {
        return TaskClientProxy.queryTask(taskId);
    }

    public String getTaskId() {
        return taskId;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public IFormView getParentView() {
        return parentView == null ? null : parentView.getView(parentView.getPageId());
    }

    public boolean isExistProgressForm() {
        return progressPageId != null && mainView.getView(progressPageId) != null;
    }

    public void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }
}
