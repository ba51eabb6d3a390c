// Stand-in for the platform's WTCTaskForm: a sharded task's request, shard requests and how its progress is shown.
package kd.wtc.wtbs.business.formtask;

import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

public class WTCTaskForm {
    private WTCTaskRequestStd taskRequest;
    private List<WTCTaskDispatchRequest> subTaskDispatchRequestList;
    private CloseCallBack closeCallBack;
    private String caption;
    private boolean canStop;
    private boolean canBackground;
    private String clickClassName;

    public WTCTaskRequestStd getTaskRequest() {
        return taskRequest;
    }

    public void setTaskRequest(WTCTaskRequestStd taskRequest) {
        this.taskRequest = taskRequest;
    }

    public List<WTCTaskDispatchRequest> getSubTaskDispatchRequestList() {
        return subTaskDispatchRequestList;
    }

    public void setSubTaskDispatchRequestList(List<WTCTaskDispatchRequest> subTaskDispatchRequestList) {
        this.subTaskDispatchRequestList = subTaskDispatchRequestList;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public boolean isCanBackground() {
        return canBackground;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    @Override
    public String toString() {
        return "WTCTaskForm[" + caption + ", task " + (taskRequest == null ? null : taskRequest.getTaskId()) + "]";
    }
}
