/*
 * Counts down per key, 60 seconds by default, posting the remaining whole seconds each second and
 * a finish call to the main thread. Start times live in the static recordsByKey map, so a new
 * instance with the same key resumes the running countdown instead of restarting it. start,
 * stopTimer and reset lock the instance, and running stops start from scheduling a second timer
 * until stopTimer clears it.
 */
package b.c.a.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginRedirector {

    public interface Listener {
        void onTick(long remainingSeconds);
        void onFinish();
    }
    public static class CountdownRecord{ //存储在类集合里的业务记录
        public long startTime, endTime;
    }
    public static final Map<String, CountdownRecord> recordsByKey = new ConcurrentHashMap<>();
    //协调同key多线程间的并发的单访问
    public LoginRedirector(String key){
        this.key = key;
        // Picks up a countdown started earlier under this key, or null for a fresh one.
        record = recordsByKey.get(key);
    }

    public Listener listener;
    public long durationMillis = 60 * 1000;
    public CountdownRecord record = null;
    public String key = null;
    public Timer timer;
    public AtomicBoolean running = new AtomicBoolean(false);
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setListener(Listener listener){
        this.listener = listener;
    }
    public synchronized void start(){
        if(running.compareAndSet(false, true)){ //防止一个timer产生多个任务
            if(record == null){
                record = new CountdownRecord();
                record.startTime = System.currentTimeMillis();
                record.endTime = record.startTime + durationMillis;
                recordsByKey.put(key, record);
            }
            final CountdownRecord counted = record;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    long curr = System.currentTimeMillis();
                    Listener l = listener;
                    // Uses durationMillis, not endTime. Example: started at 0, at 12,400 ms it
                    // gives 47; at 59,500 ms it truncates to 0, so finish fires when under a
                    // second is left.
                    int remaining = (int) ((durationMillis - (curr - counted.startTime)) / 1000);
                    if (remaining <= 0) {
                        // Cancels this timer from its own thread and drops the record, so the next
                        // start begins a full countdown.
                        reset();
                        if(l != null){
                            mainHandler.post(()->l.onFinish());
                        }
                    } else {
                        if(l != null){
                            mainHandler.post(()->l.onTick(remaining));
                        }
                    }
                }
            };
            timer = new Timer();
            // The first tick comes one second after start.
            timer.schedule(task, 1000, 1000);
        }
    }
    public final synchronized void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        // The record is kept, so a later start resumes the same countdown.
        running.set(false);
    }
    public synchronized void reset() {
        stopTimer();
        record = null;
        recordsByKey.remove(key);
    }
}
