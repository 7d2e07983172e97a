/*
 * Holds app-wide static state in public fields, a list of storage permissions to request, and
 * helpers around a stored flag. The static initializer fills permissions once, with read and write
 * external storage entries. getExportTips fills exportTips with fixed export messages.
 * isOldCareVersion reads a string flag from KvStoreFacade. No method or field here uses locking.
 */
package app.util;

import android.Manifest;

import com.calsatro.pic.entity.Orders;
import com.calsatro.pic.entity.PermissonEntity;

import java.util.ArrayList;
import java.util.List;

public class PermissionNames {


    public static String tag;
    public static boolean enabled;
    /**
     * Starts empty and is filled on demand by getExportTips.
     */
    public static List<String> exportTips = new ArrayList<>();
    public static boolean oldCareVersion = false;
    public static List<Orders> orders = new ArrayList<>();
    /**
     * Starts as "" rather than null, so getCachedId returns "" until setCachedId is called.
     */
    public static String cachedId = "";
    public static boolean closeAd;
    /** The permission needed to save files (the WeChat avatar) to shared storage. */
    public static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static String getCachedId() {
        return cachedId;
    }

    public static void setCachedId(String cachedId) {
        PermissionNames.cachedId = cachedId;
    }

    public static void setTag(String tag) {
        // 空实现
    }

    public static void setEnabled(boolean enabled) {
        // 空实现
    }

    public static List<String> getExportTips() {

        // The list is reused only once it holds more than 10 entries. Each fill adds 50 entries,
        // so the first call fills it and later calls return the same list; if it held 1 to 10
        // entries, 50 more would be appended after them.
        if (exportTips != null && exportTips.size() > 10)
            return exportTips;
        ArrayList<String> tips = new ArrayList<>();
        // Each entry is a device model followed by "用户 导出图片 N分钟前" (a user of that model exported
        // images N minutes ago); the minute counts are fixed text, not computed.
        tips.add("华为P20用户 导出图片 2分钟前");
        tips.add("小米9 SE用户 导出图片 4分钟前");
        tips.add("OPPO Find X用户 导出图片 3分钟前");
        tips.add("OPPO A5用户 导出图片 1分钟前");
        tips.add("红米Note 4用户 导出图片 5分钟前");
        tips.add("红米Note 7用户 导出图片 7分钟前");
        tips.add("OPPO A53用户 导出图片 11分钟前");
        tips.add("红米Note 5用户 导出图片 12分钟前");
        tips.add("OPPO Reno用户 导出图片 3分钟前");
        tips.add("小米MI 8 Lite用户 导出图片 8分钟前");
        tips.add("华为nova 3用户 导出图片 9分钟前");
        tips.add("魅族m1 metal用户 导出图片 9分钟前");
        tips.add("OPPO R9s Plus用户 导出图片 7分钟前");
        tips.add("红米6A用户 导出图片 8分钟前");
        tips.add("红米6 Pro用户 导出图片 6分钟前");
        tips.add("魅族X8用户 导出图片 6分钟前");
        tips.add("华为畅享6S用户 导出图片 2分钟前");
        tips.add("小米9用户 导出图片 7分钟前");
        tips.add("魅族16th用户 导出图片 14分钟前");
        tips.add("小米MIX2S用户 导出图片 12分钟前");
        tips.add("华为Mate X用户 导出图片 6分钟前");
        tips.add("小米6X用户 导出图片 3分钟前");
        tips.add("小米NOTE LTE用户 导出图片 3分钟前");
        tips.add("魅族PRO6Plus用户 导出图片 5分钟前");
        tips.add("华为nova 3e用户 导出图片 4分钟前");
        tips.add("小米8用户 导出图片 6分钟前");
        tips.add("OPPO K1用户 导出图片 4分钟前");
        tips.add("华为nova 2s用户 导出图片 7分钟前");
        tips.add("OPPO R11用户 导出图片 2分钟前");
        tips.add("Redmi Note 7用户 导出图片 5分钟前");
        tips.add("魅族MX4 Pro用户 导出图片 8分钟前");
        tips.add("OPPO A73用户 导出图片 7分钟前");
        tips.add("魅族M15用户 导出图片 2分钟前");
        tips.add("Redmi 7用户 导出图片 7分钟前");
        tips.add("小米Max3用户 导出图片 3分钟前");
        tips.add("Redmi Note 7 Pro用户 导出图片 3分钟前");
        tips.add("魅族V8用户 导出图片 7分钟前");
        tips.add("OPPO R15x用户 导出图片 3分钟前");
        tips.add("华为 畅享9S用户 导出图片 13分钟前");
        tips.add("OPPO R11s用户 导出图片 9分钟前");
        tips.add("OPPO A59s用户 导出图片 10分钟前");
        tips.add("魅族 16s用户 导出图片 6分钟前");
        tips.add("魅族16 X用户 导出图片 13分钟前");
        tips.add("华为Mate 20 X用户 导出图片 5分钟前");
        tips.add("红米6用户 导出图片 6分钟前");
        tips.add("华为畅享9e用户 导出图片 12分钟前");
        tips.add("小米MIX3用户 导出图片 1分钟前");
        tips.add("华为Mate 9用户 导出图片 2分钟前");
        tips.add("魅族15 Plus用户 导出图片 6分钟前");
        tips.add("华为nova 4e用户 导出图片 7分钟前");
        // Appends to and returns the shared static list itself, so a caller that changes the
        // returned list changes what later calls see.
        exportTips.addAll(tips);
        return exportTips;


    }

    public static boolean isOldCareVersion() {
        // The "" + prefix turns a null result into "null", so only the exact stored string "true"
        // returns true; values such as "TRUE" or "1" do not.
        if (("" + KvStoreFacade.getStringOrEmpty("isopenoldcareversion10")).equals("true")) {
            return true;
        }
        return false;

    }

    /**
     * Gives the same answer as isOldCareVersion; the static oldCareVersion field plays no part.
     */
    public static boolean isCareVersion() {
        return isOldCareVersion();
    }


    //存储权限
    public static List<PermissonEntity> permissions = new ArrayList<>();

    //初始化所有需要的权限
    static {

        // The two entries, ids 1 and 2, share one icon name, title and reason text and differ only
        // in the manifest permission.
        permissions.add(new PermissonEntity(1, "permission_storage_icon", Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限", "为了扫描和缓存照片数据"));

        permissions.add(new PermissonEntity(2, "permission_storage_icon", Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", "为了扫描和缓存照片数据"));
    }


}
