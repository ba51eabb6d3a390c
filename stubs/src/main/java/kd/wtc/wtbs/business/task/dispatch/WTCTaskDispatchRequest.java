// Stand-in for the platform's WTCTaskDispatchRequest: one shard to run (main task, sub-task, index, params).
package kd.wtc.wtbs.business.task.dispatch;

import java.util.Map;

public class WTCTaskDispatchRequest {
    private final long mainTaskId;
    private final long subTaskId;
    private final int shardingIndex;
    private final Map<String, Object> params;

    public WTCTaskDispatchRequest(long mainTaskId, long subTaskId, int shardingIndex, Map<String, Object> params) {
        this.mainTaskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.shardingIndex = shardingIndex;
        this.params = params;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
