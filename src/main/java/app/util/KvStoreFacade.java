package app.util;

public final class KvStoreFacade {
   public static PrefsStore store;

    public static void putString(String key, String value) {
        try {
            putStringTo(key, value, getStore());
        } catch (Exception ignored) {
        }
    }

    public static int getInt(String key) {
        return getIntFrom(key, getStore());
    }

    public static String getString(String key, PrefsStore target) {
        return target.getString(key);
    }

    public static String getStringOrEmpty(String key) {
        try {
            return getString(key, getStore());
        } catch (Exception ignored) {
            return "";
        }
    }

    public static void remove(String key) {
        try {
            removeFrom(key, getStore());
        } catch (Exception ignored) {
        }
    }

    public static void putInt(String key, int value) {
        putIntTo(key, value, getStore());
    }

    public static int getIntFrom(String key, PrefsStore target) {
        return target.getInt(key);
    }

    public static String prefixKey(String key) {
        return "10" + key;
    }

    public static void removeFrom(String key, PrefsStore target) {
        target.remove(key);
    }

    public static boolean getBoolean(String key) {
        try {
            return getBooleanFrom(key, getStore());
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void putStringTo(String key, String value, PrefsStore target) {
        target.putString(key, value);
    }

    public static void putIntTo(String key, int value, PrefsStore target) {
        target.putInt(key, value);
    }

    public static boolean getBooleanFrom(String key, PrefsStore target) {
        return target.hasKey(key);
    }

    public static PrefsStore getStore() {
        return store == null ? PrefsStore.getDefault() : store;
    }
}
