package cn.com.alvatec.www.alvatec_c.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 * The long pool runs work that may block for a while (network, database, sleeps), off the main
 * thread. All callers share the one pool.
 */
public class ThreadManager {

    private static ThreadManager instance = new ThreadManager();
    private ThreadPoolProxy longPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * 耗时操作的线程池，第一次调用时创建
     */
    public synchronized ThreadPoolProxy createLongPool() {
        if (longPool == null) {
            longPool = new ThreadPoolProxy(5, 5000L);
        }
        return longPool;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor pool;

        /**
         * A fixed number of threads; idle ones end after keepAliveTime ms and are made again when
         * work comes. Tasks beyond the pool size wait in the queue.
         */
        private ThreadPoolProxy(int poolSize, long keepAliveTime) {
            pool = new ThreadPoolExecutor(poolSize, poolSize, keepAliveTime,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
        }

        /**
         * 执行任务
         */
        public void excute(Runnable runnable) {
            pool.execute(runnable);
        }
    }
}
