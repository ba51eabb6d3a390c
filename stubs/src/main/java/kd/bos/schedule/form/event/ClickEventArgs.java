// Stand-in for the platform's task-click event: the click on a background task, which may ask to clear the task.
package kd.bos.schedule.form.event;

public class ClickEventArgs {

    private boolean clearTask;

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
