/*
 * Stand-in for MobSDK SMS's cn.smssdk.SMSSDK (not served), a plain sign-in stand-in: no SMS is sent.
 * getVerificationCode keeps a random 4-digit code per number (read it with sentCode);
 * submitVerificationCode checks it and tells the registered handlers: event 3, result -1 on a match,
 * result 0 otherwise.
 */
package cn.smssdk;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        codes.put(country + phone, String.valueOf(1000 + random.nextInt(9000)));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean match = code != null && code.equals(codes.get(country + phone));
        if (match) {
            codes.remove(country + phone);
        }
        notifyHandlers(3, match ? -1 : 0, match ? phone : new Throwable("wrong code"));
    }

    /** The code last "sent" to the number, as the phone would receive it. */
    public static String sentCode(String country, String phone) {
        return codes.get(country + phone);
    }

    private static void notifyHandlers(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
