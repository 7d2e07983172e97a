/*
 * Stand-in for MobSDK SMS's cn.smssdk.EventHandler (not served): the callback SMSSDK calls after each
 * request with the event (3: code submitted), the result (-1 done, 0 failed) and its data.
 */
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
