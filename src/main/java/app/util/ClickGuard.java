package app.util;

public class ClickGuard {

    public static long lastClickTime;

    /**
     * @return 距上次记录的点击不足 800 毫秒时返回true
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
