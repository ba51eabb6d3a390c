// Stand-in for the platform's TaskClientProxy: the tasks run in this process by id, with their job and dispatching view.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {

    private static final Map<String, Object[]> TASKS = new ConcurrentHashMap<>();

    public static boolean isExistTask(String taskId) {
        TaskInfo taskInfo = queryTask(taskId);
        return taskInfo != null && !taskInfo.isTaskEnd();
    }

    public static void addTask(TaskInfo taskInfo, JobFormInfo jobFormInfo, IFormView parentView) {
        TASKS.put(taskInfo.getId(), new Object[] {taskInfo, jobFormInfo, parentView});
    }

    public static TaskInfo queryTask(String taskId) {
        Object[] task = TASKS.get(taskId);
        return task == null ? null : (TaskInfo) task[0];
    }

    public static AbstractTaskClick newTaskClick(String taskId, IFormView mainView) {
        Object[] task = TASKS.get(taskId);
        JobFormInfo jobFormInfo = (JobFormInfo) task[1];
        try {
            AbstractTaskClick click = (AbstractTaskClick) Class.forName(jobFormInfo.getClickClassName()).getDeclaredConstructor().newInstance();
            click.taskId = taskId;
            click.jobFormInfo = jobFormInfo;
            click.mainView = mainView;
            click.parentView = (IFormView) task[2];
            return click;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create task click " + jobFormInfo.getClickClassName(), e);
        }
    }
}
