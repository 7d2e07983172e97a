package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.calsatro.pic.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the lint warning for commit(), which the *WithFlag methods use when immediate is
 * true.
 */
@SuppressLint("ApplySharedPref")
public final class PrefsStore {

    /**
     * SharedPreferences
     */
    public SharedPreferences prefs;


    /**
     * 在内存中缓存SpUtils实例
     * key is file name of {@link Context#getSharedPreferences(String, int)}
     */
    public static final Map<String, PrefsStore> instances = new HashMap<>();

    /**
     * 获取默认文件名为spUtils的默认SpUtils
     *
     * @return 默认SpUtils
     */
    public static PrefsStore getDefault() {
        // A blank name maps to "spUtils", and mode 0 equals Context.MODE_PRIVATE.
        return getInstance("", 0);
    }

    /**
     * 获取SpUtils
     *
     * @param spName SharedPreferences文件名，为空时默认为"spUtils"
     * @return SpUtils
     */
    public static PrefsStore getInstance(final String spName) {
        return getInstance(spName, Context.MODE_PRIVATE);
    }

    /**
     * 获取SpUtils
     *
     * @param spName SharedPreferences文件名，为空时默认为"spUtils"
     * @param mode   取值{@link Context#MODE_PRIVATE}<br>
     *               {@link Context#MODE_WORLD_READABLE}<br>
     *               {@link Context#MODE_WORLD_WRITEABLE}
     * @return SpUtils
     */
    public static PrefsStore getInstance(String spName, final int mode) {
        // Null and whitespace-only names all share the "spUtils" file. Instances are cached by
        // name, so the mode of the first request wins; a later request with another mode gets the
        // same instance.
        if (isBlank(spName)) spName = "spUtils";
        PrefsStore sp = instances.get(spName);
        if (sp == null) {
            synchronized (PrefsStore.class) {
                // The second lookup under the lock keeps two threads from each creating an
                // instance for one name.
                sp = instances.get(spName);
                if (sp == null) {
                    sp = new PrefsStore(spName, mode);
                    instances.put(spName, sp);
                }
            }
        }
        return sp;
    }

    /**
     * 字符串为null或仅含空白字符时返回true
     */
    public static boolean isBlank(final String s) {
        if (s == null) {
            return true;
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calling this directly creates an instance that is not stored in the instances cache.
     */
    public PrefsStore(final String spName, final int mode) {
        prefs = Utils.getApp().getSharedPreferences(spName, mode);
    }

    /**
     * 存储字符串v通过键k
     *
     * @param k 包含键的字符串
     * @param v 包含值的字符串
     */
    public void putString(final String k, final String v) {
        putStringWithFlag(k, v, false);
    }

    /**
     * 存储字符串v通过键k
     *
     * @param k 包含键的字符串
     * @param v 包含要存储的值的字符串
     */
    public void putStringWithFlag(final String k, final String v, final boolean immediate) {
        // commit() writes synchronously and blocks the calling thread. apply() updates memory at
        // once and writes to disk in the background.
        if (immediate) {
            prefs.edit().putString(k, v).commit();
        } else {
            prefs.edit().putString(k, v).apply();
        }
    }

    /**
     * 存储int v链接到key k
     *
     * @param k 包含密钥的字符串
     * @param v 包含要存储的值的Integer类型
     */
    public void putInt(final String k, final int v) {
        putIntWithFlag(k, v, false);
    }


    /**
     * 存储int v链接到key k
     *
     * @param k 包含密钥的字符串
     * @param v 包含要存储的值的Integer类型
     * @param immediate 立即执行标志。 {@code true}:用 {@link SharedPreferences.Editor#commit()}.
     *                  {@code false}:间接执行{@link SharedPreferences.Editor#apply()}.
     */
    public void putIntWithFlag(final String k, final int v, final boolean immediate) {
        if (immediate) {
            prefs.edit().putInt(k, v).commit();
        } else {
            prefs.edit().putInt(k, v).apply();
        }
    }

    /**
     * 通过keyk获取一个int
     *
     * @param k 包含键的字符串
     * @param defaultValue 检索失败时返回的值
     */
    public int getInt(final String k, final int defaultValue) {
        return prefs.getInt(k, defaultValue);
    }

    /**
     * 通过键k获取一个int类型。 默认-1
     *
     * @param k 包含要检索的键的字符串
     * @return 键k的值，失败时为-1，库存为int的失败时为-1
     */
    public int getInt(final String k) {
        // A stored -1 cannot be told apart from a missing key; use hasKey when that matters.
        return getInt(k, -1);
    }

    /**
     * 返回键k是否与映射的值相关联
     *
     * @param k 包含要检索的密钥的字符串
     */
    public boolean hasKey(final String k) {
        return prefs.contains(k);
    }

    /**
     * 通过键k获取字符串。 默认为空字符串
     *
     * @param k 包含要检索的密钥的字符串
     * @return 键的值k, 失败时为空字符串，库存为字符串的失败时为空字符串
     */
    public String getString(final String k) {
        // A stored empty string cannot be told apart from a missing key.
        return getString(k, "");
    }

    /**
     * 通过键k获取字符串
     *
     * @param k 包含要检索的密钥的字符串
     * @param defaultValue 检索失败时要返回的值
     */
    public String getString(final String k, final String defaultValue) {
        return prefs.getString(k, defaultValue);
    }

    /**
     * 删除先前存储的值sharedPreferences的fileName，由參數在key中
     *
     * @param k 一个字符串，包含要从共享中删除的键值参考
     */
    public void remove(final String k) {
        removeWithFlag(k, false);
    }

    /**
     * 删除先前存储的值sharedPreferences的fileName，由參數在key中
     *
     * @param k 一个字符串，包含要从共享中删除的键值参考
     * @param immediate 立即执行标志。 {@code true}:用{@link SharedPreferences.Editor#commit()}.
     *                  {@code false}:间接执行{@link SharedPreferences.Editor#apply()}.
     */
    public void removeWithFlag(final String k, final boolean immediate) {
        if (immediate) {
            prefs.edit().remove(k).commit();
        } else {
            prefs.edit().remove(k).apply();
        }
    }

}
