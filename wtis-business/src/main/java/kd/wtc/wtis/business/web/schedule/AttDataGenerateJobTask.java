/*
 * Scheduled task whose execute accepts the context and parameter map and does nothing, so running
 * it has no effect.
 */
package kd.wtc.wtis.business.web.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 空实现的调度任务
 *
 */
public class AttDataGenerateJobTask extends AbstractTask {

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 不执行任何操作
    }
}
