// Stand-in for the platform's WTCTaskParam: what a sharding executor gets for its shard.
package kd.wtc.wtbs.business.task.executor;

import java.util.Map;

public class WTCTaskParam {
    private final long mainTaskId;
    private final long taskId;
    private final int shardingIndex;
    private final Map<String, Object> params;

    public WTCTaskParam(long mainTaskId, long taskId, int shardingIndex, Map<String, Object> params) {
        this.mainTaskId = mainTaskId;
        this.taskId = taskId;
        this.shardingIndex = shardingIndex;
        this.params = params;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public Object getParam(String key) {
        return params == null ? null : params.get(key);
    }
}
