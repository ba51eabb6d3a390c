/*
 * Provides one shared thread pool that sync work is handed to through execute. The pool is created
 * once, when the class loads, and holds (processors + 1) * 2 threads. If creating it fails, the
 * error is rethrown as a WTCException, so the class fails to initialize.
 */
package kd.wtc.wtis.business.punchcarddata.sync;

import java.util.concurrent.ExecutorService;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbs.common.lang.WTCException;

/**
 * description: 考勤打卡记录同步线程池<br>
 */
public class PunchCardSyncThreadPoolExecutor {
    static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * On 8 processors this gives (8 + 1) * 2 = 18 threads.
     */
    static final int ENGINE_POOL_SIZE = DEFAULT_POOL_SIZE * 2;
    static final String ENGINE_POOL_NAME = "WTC_WTIS_PunchCardSyncPool";
    private static final ExecutorService EXECUTOR_SERVICE;
    private static final Log LOG = LogFactory.getLog(PunchCardSyncThreadPoolExecutor.class);

    static {
        try {
            EXECUTOR_SERVICE = ThreadPools.newExecutorService(ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
        } catch (Exception e) {
            // Throwing from a static initializer makes the class unusable, so later calls to
            // execute fail instead of running on a missing pool.
            throw new WTCException(e, "PunchCardSyncPool_init_error");
        }
    }

    public static void execute(Runnable runnable) {
        EXECUTOR_SERVICE.execute(runnable);
    }
}
