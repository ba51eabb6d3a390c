// Stand-in for the platform's MainTask: the main task handed to its category's lifecycle callback.
package kd.wtc.wtbs.business.task.base;

public class MainTask {
    private final Long bizTaskId;
    private final String category;

    public MainTask(Long bizTaskId, String category) {
        this.bizTaskId = bizTaskId;
        this.category = category;
    }

    public Long getBizTaskId() {
        return bizTaskId;
    }

    public String getCategory() {
        return category;
    }
}
