// Stand-in for the platform's ThreadPools: real fixed-size executors of daemon threads, with a wait until all their work is done.
package kd.bos.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static final List<ThreadPoolExecutor> POOLS = new CopyOnWriteArrayList<>();

    public static ExecutorService newExecutorService(String name, int size) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        POOLS.add(pool);
        return pool;
    }

    public static void awaitIdle() throws InterruptedException {
        while (POOLS.stream().anyMatch(pool -> pool.getCompletedTaskCount() < pool.getTaskCount())) {
            Thread.sleep(10);
        }
    }
}
