/*
 * Reads facts about the running app from the package manager and bundled assets: its label,
 * channel, package name and version code and name. It also opens the system app-details screen,
 * checks whether another package is installed, and loads agreement text from assets. The lookups
 * catch their own exceptions and return "", null or 0 instead of throwing, so callers must handle
 * those defaults. The channel comes from manifest meta-data and falls back to a JSON asset read by
 * readAssetValue. getAgreementText chooses its asset file from the data id, the type, a build flag
 * and that channel.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoUtils {

    /**
     * 程序名
     */
    public synchronized static String getAppLabel(Context context) {
        // The synchronized static lookups in this class all lock on the class object, so
        // concurrent callers run them one at a time.
        try {
            String package_name = context.getPackageName();
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(package_name, 0);
            // labelRes is 0 when the manifest label is a literal string rather than a resource;
            // getString then throws, and the catch turns that into "".
            int labelRes = packageinfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 程序渠道
     */
    public synchronized static String getChannel(Context context) {
        // Both a missing meta-data entry and any exception (for example a null metaData bundle
        // when the manifest declares none) fall back to the ".channel" asset, so the asset is the
        // only source when the manifest has no channel.
        String channelCode = "";
        try {
            // GET_META_DATA is required; without it the returned ApplicationInfo carries no
            // metaData bundle.
            ApplicationInfo info = context.getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA);
            if (info == null)
                return "";
            Object channel = info.metaData.get("UMENG_CHANNEL");
            // Concatenating with the empty channelCode turns a non-string meta-data value into
            // text, so an integer 123 becomes "123".
            channelCode = channel == null ? readAssetValue(context, ".channel") : channelCode + channel;
        }catch (Exception e){
            channelCode = readAssetValue(context, ".channel");
            e.printStackTrace();
        }
        return channelCode;
    }

    /**
     * 包名
     */
    public synchronized static String getPackageName(Context context){
        try {
            // Returns the same name as context.getPackageName(), but through the package manager;
            // null on failure, which StoragePathUtils then puts into its path.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 版本号
     */
    public synchronized static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 版本名
     */
    public synchronized static String getVersionName(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets a non-Activity context start the screen; if the start still fails, the
            // exception is swallowed and nothing happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openAppSettingsForResult(Activity activity, int reqCode) {
        try {
            Intent intent = new Intent();
            // No NEW_TASK flag here, so the settings screen reports back to this activity with
            // reqCode.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, reqCode);
        } catch (Exception e) {
        }
    }

    /**
     * 判断某个应用是否已经安装
     *
     * @return true|false
     */

    public static boolean isPackageInstalled(Context context, String appPackageName) {
        // A null or empty name returns false without querying the package manager.
        if (TextUtils.isEmpty(appPackageName))
            return false;
        try {
            // The lookup throws when the package is unknown; any exception at all is reported as
            // not installed.
            context.getPackageManager().getPackageInfo(appPackageName, 0);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 协议
     * @param type 0用户协议 1隐私协议 2付费协议 3个人信息 4第三方信息 5收集个人信息清单
     */
    public static String getAgreementText(Context context, int dataId, int type) {
        // Only data ids 10 and 11 select a file. Any other id or type leaves fileName "", and an
        // IOException from opening or reading the asset leaves the result "".
        String txt = "";
        try {
            String fileName = "";
            switch (type) {
                case 0: {//用户协议
                    if (dataId == 10) {
                        fileName = "useragree.txt";
                    } else if (dataId == 11 && FeatureUtils.isGjBuild()) {
                        fileName = "useragree11_gj.txt";
                    } else if (dataId == 11
                            && AppInfoUtils.getChannel(context).equals("Vivo")) {
                        fileName = "useragree11_zpspwj.txt";
                    } else if (dataId == 11) {
                        fileName = "useragree11.txt";
                    }
                    break;
                }
                case 1: {//隐私协议
                    if (dataId == 10) {
                        fileName = "privagree.txt";
                    } else if (dataId == 11 && FeatureUtils.isGjBuild()) {
                        fileName = "privagree11_gj.txt";
                    } else if (dataId == 11
                            && AppInfoUtils.getChannel(context).equals("Vivo")) {
                        fileName = "privagree11_zpspwj.txt";
                    } else if (dataId == 11) {
                        fileName = "privagree11.txt";
                    }
                    break;
                }
                // The payment agreement has no build-flag branch, so a flagged build with dataId
                // 11 still goes through the channel check.
                case 2: {//付费协议
                    if (dataId == 10) {
                        fileName = "payagree.txt";
                    } else if (dataId == 11
                            && AppInfoUtils.getChannel(context).equals("Vivo")) {
                        fileName = "payagree11_zpspwj.txt";
                    } else if (dataId == 11) {
                        fileName = "payagree11.txt";
                    }
                    break;
                }
                // Types 3 and 4 ignore both the build flag and the channel.
                case 3: {//个人信息
                    if (dataId == 10) {
                        fileName = "private_declare.txt";
                    } else if (dataId == 11) {
                        fileName = "private_declare11.txt";
                    }
                    break;
                }
                case 4: {//第三方
                    if (dataId == 10) {
                        fileName = "ds_third_party_list.txt";
                    } else if (dataId == 11) {
                        fileName = "gj_third_party_list.txt";
                    }
                    break;
                }
                case 5: {//收集个人信息清单
                    if (dataId == 10) {
                        fileName = "ds_userinfo_collect_list.txt";
                    } else if (dataId == 11
                            && AppInfoUtils.getChannel(context).equals("Vivo")) {
                        fileName = "spzpds_userinfo_collect_list.txt";
                    } else if (dataId == 11) {
                        fileName = "gj_userinfo_collect_list.txt";
                    }
                    break;
                }
            }
            InputStream stream = context.getAssets().open(fileName);
            txt = FileUtils.readStreamAsString(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return txt;
    }


    /**
     * 获取Asset文件中 JSON 的 value 字段
     */
    public static String readAssetValue(Context context,String fileName){
        // The read and the parse are separate tries: if the read fails, json stays "", parsing ""
        // throws JSONException, and the result is "".
        String content = "";
        String json = "";
        try {
            json = FileUtils.readStreamAsString(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject(json);
            // A missing "value" key throws JSONException, which leaves content ""; a non-string
            // value is converted with toString.
            content = object.get("value").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }
}
