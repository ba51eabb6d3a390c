// Stand-in for the platform's TaskDesc: which task, shard and user a trace belongs to.
package kd.wtc.wtbs.business.task.trace;

public class TaskDesc {
    private final String category;
    private final String version;
    private final long mainTaskId;
    private final long subTaskId;
    private final int shardingIndex;
    private final long userId;

    public TaskDesc(String category, String version, long mainTaskId, long subTaskId, long parentSpanId, int shardingIndex, long userId) {
        this.category = category;
        this.version = version;
        this.mainTaskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.shardingIndex = shardingIndex;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return category + "/" + version + " task " + mainTaskId + " sub-task " + subTaskId + " shard " + shardingIndex + " user " + userId;
    }
}
