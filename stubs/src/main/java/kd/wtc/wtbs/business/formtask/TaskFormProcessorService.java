// Stand-in for the platform's TaskFormProcessorService: a category's processor that turns a request into a task form.
package kd.wtc.wtbs.business.formtask;

public interface TaskFormProcessorService {

    void beforeGenTaskForm(Object param);

    WTCTaskForm genTaskForm(Object param);

    void afterGenTaskForm(Object param);
}
