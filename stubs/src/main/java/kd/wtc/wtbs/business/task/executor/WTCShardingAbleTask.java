// Stand-in for the platform's WTCShardingAbleTask: the executor of one shard of a sharded task.
package kd.wtc.wtbs.business.task.executor;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.lang.WTCException;

public abstract class WTCShardingAbleTask {

    public abstract void execute(RequestContext requestContext, WTCTaskParam taskParams);

    protected abstract List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category);

    /** Ends the shard at once: the executor gets an exception naming the stop. */
    public void stop() {
        throw new WTCException(null, ResManager.loadKDString("任务已终止。", "WTCShardingAbleTask_0", "wtc-wtbs-business"));
    }
}
