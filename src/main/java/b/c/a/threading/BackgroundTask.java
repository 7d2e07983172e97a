/*
 * Shares one static thread pool for background work, sized to the processor count, with a queue
 * holding at most 10 waiting tasks.
 */
package b.c.a.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务框架，类似于ThreadPool
 * */

public class BackgroundTask {
    /**
     * When every thread is busy and the queue is full, CallerRunsPolicy runs the task on the
     * submitting thread, so submit may block its caller.
     */
    public static ThreadPoolExecutor  executor=new ThreadPoolExecutor(Runtime
                .getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors(),
            5, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(10),new ThreadPoolExecutor.CallerRunsPolicy());
    //全局线程池

    static {
        // Core threads also end after 5 idle seconds.
        executor.allowCoreThreadTimeOut(true);
    }
    // 获取应用程序运行的最大内核数，Runtime.getRuntime().availableProcessors()获取

    public static Future<?> submit(Runnable task){
        return executor.submit(task);
    }
    private static Handler handler = new Handler(Looper.getMainLooper());//主线程Handler,部分对象可以在非主线程新建，但是必须是以Looper.getMainLooper()为构造参数

}
