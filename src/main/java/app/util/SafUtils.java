package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;

import b.c.a.rxbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SafUtils {
    public static String TAG="SAFUtils";

    public static void requestDataAccess(Activity context) {
        // 这里请求 /Android/data 目录访问权限
        String dataPackage = getVendorDataPackage();
        String rootPath = "Android/data";  // 获取 /Android/Data 目录
        if (!TextUtils.isEmpty(dataPackage)) {
            rootPath = rootPath + File.separator + dataPackage;
        }
        launchTreePicker(context, rootPath);
    }

    /**
     * 启动 SAF 目录授权选择器
     */

    public static void launchTreePicker(Activity activity, String path) {
        final int REQUEST_MEDIA_ACCESS = 2842;
        String basePath = "content://com.android.externalstorage.documents/tree/primary%3A";
        try {
            String dataPath = URLEncoder.encode(path, StandardCharsets.UTF_8.name());  // 目录路径
            String fullPath = basePath + dataPath;  // 完整的授权路径
            // 创建 SAF 目录授权路径
            Uri initialUri = DocumentFile.fromTreeUri(activity, Uri.parse(fullPath)) // 创建 SAF 获取权限的方式
                    .getUri();
            // 启动授权目录选择器
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri); // 设置初始 URI
            activity.startActivityForResult(intent, REQUEST_MEDIA_ACCESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有权限访问 Android/Data 目录
     */
    public static boolean hasDataAccess(Context context) {
        // 检查 /Android/data 目录权限
        String dataPackage = getVendorDataPackage();
        String rootPath = "Android/data";  // 获取 /Android/Data 目录
        if (!TextUtils.isEmpty(dataPackage)) {
            rootPath = rootPath + File.separator + dataPackage;
        }
        return hasPersistedPermission(context, rootPath);
    }

    /**
     * 请求指定包名下 Android/data 目录的访问权限
     */
    public static void requestAccessForPath(Activity activity, String dataPackage) {
        String rootPath = "Android/data";
        if (!TextUtils.isEmpty(dataPackage)) {
            rootPath = rootPath + File.separator + dataPackage;
        }
        launchTreePicker(activity, rootPath);
    }

    public static boolean pathExists(Context context, String path) {
        boolean flag=false;
        try {
            if (path.startsWith("content:")){
                DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
                flag= documentFile.exists();
            }else{
                File file = new File(path);
                flag=file.exists();
            }
        }catch (Exception e){}
        return flag;
    }


    /**
     * 检查是否对指定目录有权限
     */
    public static boolean hasAccessForPath(Context context, String dataPackage) {
        // 检查 /Android/data 目录权限
        String rootPath = "Android/data";  // 获取 /Android/Data 目录
        if (!TextUtils.isEmpty(dataPackage)) {
            rootPath = rootPath + File.separator + dataPackage;
        }
        return hasPersistedPermission(context, rootPath);
    }



    /**
     * 检查是否有持久性权限访问某路径
     */
    public static boolean hasPersistedPermission(Context context, String rootPath) {
        final String basePath = "content://com.android.externalstorage.documents/tree/primary%3A";  // SAF URI基础路径
        try {
            String dataPath = URLEncoder.encode(rootPath, StandardCharsets.UTF_8.name());
            String fullPath = basePath + dataPath;  // 完整的授权路径
            List<UriPermission> permissionList = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : permissionList) {
                if (permission.isReadPermission() && permission.getUri().toString().equals(fullPath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Uri buildDataDocumentUri(String savePath){
        StringBuffer stringBuffer = new StringBuffer();
        String dataPackage = getVendorDataPackage();
        stringBuffer.append("content://com.android.externalstorage.documents/tree/primary%3A")
                .append("Android%2Fdata")
                .append(TextUtils.isEmpty(dataPackage) ? "" : "%2F" + dataPackage)
                .append("/document/primary%3A")
                .append(Uri.encode(savePath.replace("/storage/emulated/0/", "")));
        return Uri.parse(stringBuffer.toString());
    }

    public static Uri buildMediaDocumentUri(String savePath,boolean isCache){
        if(isCache){
            return buildDataDocumentUri(savePath);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            String dataPackage = "com.tencent.mm";
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("content://com.android.externalstorage.documents/tree/primary%3A")
                    .append("Android%2Fdata%2F")
                    .append(dataPackage)
                    .append("/document/primary%3A")
                    .append(Uri.encode(savePath.replace("/storage/emulated/0/", "")));
            return Uri.parse(stringBuffer.toString());
        }else{
            return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A" +
                    "Android%2Fdata/document/primary%3A"+Uri.encode(savePath.replace("/storage/emulated/0/", "")));
        }

    }

    public static String buildDocumentUriString(String savePath,boolean isCache){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            String dataPackage = "com.tencent.mm";
            if(isCache){
                StringBuffer stringBuffer = new StringBuffer();
                String s = getVendorDataPackage();
                stringBuffer.append("content://com.android.externalstorage.documents/tree/primary%3A")
                .append("Android%2Fdata%2F").append(s)
                .append("/document/")
                .append(savePath.replace(":","").replace("/", ""));
                return stringBuffer.toString();
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("content://com.android.externalstorage.documents/tree/primary%3A")
                    .append("Android%2Fdata%2F")
                    .append(dataPackage)
                    .append("/document/")
                    .append(savePath.replace(":","").replace("/", ""));
            return stringBuffer.toString();
        }else{
            return "content://com.android.externalstorage.documents/tree/primary%3A" +
                    "Android%2Fdata/document/"+savePath.replace(":","").replace("/", "");
        }
    }


    /**
     * 按 ROM 获取各App设备缓存中的数据路径
     */
    public static String[] getCacheFilePaths() {
        String[] photoBlob = null;
        String prefix = "Android/data/";
        switch (RomUtils.getRomName()) {
            case "MIUI":
                photoBlob = new String[]{
                        prefix + "com.miui.gallery/cache/photo_blob.0",
                        prefix + "com.miui.gallery/cache/photo_blob.1",
                        prefix + "com.miui.gallery/cache/photo_blob.2",
                        prefix + "com.miui.gallery/cache/thumbnail_blob.0",
                        prefix + "com.miui.gallery/cache/thumbnail_blob.1",
                        prefix + "com.miui.gallery/cache/micro_thumbnail_blob.0",
                        prefix + "com.miui.gallery/cache/micro_thumbnail_blob.1"
                };
                break;
            case "VIVO":
                photoBlob = new String[]{
                        prefix + "com.vivo.gallery/cache/imgcache.0",
                        prefix + "com.vivo.gallery/cache/imgcache.1",
                        prefix + "com.vivo.gallery/cache/imgcache.2",
                        prefix + "com.vivo.gallery/cache/imgthumbcache.0",
                        prefix + "com.vivo.gallery/cache/imgthumbcache.1",
                        prefix + "com.vivo.gallery/cache/tinyimgthumbcache.0",
                        prefix + "com.vivo.gallery/cache/tinyimgthumbcache.1",
                        prefix + "com.vivo.gallery/cache/photoeditor_imgcache.0",
                        prefix + "com.vivo.gallery/cache/photoeditor_imgcache.1",
                        prefix + "com.vivo.gallery/cache/photoeditor_orgcache.0",
                        prefix + "com.vivo.gallery/cache/photoeditor_orgcache.1"
                };
                break;
            case "OPPO":
            case "ONEPLUS":
            case "REALME":
                photoBlob = new String[]{
                        prefix + "com.coloros.gallery3d/cache/imgcache.0",
                        prefix + "com.coloros.gallery3d/cache/imgcache.1",
                        prefix + "com.coloros.gallery3d/cache/imgcache.2",

                        prefix + "com.coloros.gallery3d/cache/screennailcache.0",
                        prefix + "com.coloros.gallery3d/cache/screennailcache.1",
                        prefix + "com.coloros.gallery3d/cache/screennailcache.2",

                        prefix + "com.coloros.gallery3d/cache/tilecache.0",

                        prefix + "com.coloros.gallery3d/cache/facecache.0",
                        prefix + "com.coloros.gallery3d/cache/facecache.1",
                        prefix + "com.coloros.gallery3d/cache/facecache.2",
                        prefix + "com.coloros.gallery3d/cache/imgExtCache.0",
                        prefix + "com.coloros.gallery3d/cache/imgExtCache.1",
                        prefix + "com.coloros.gallery3d/cache/imgExtCache.2"

                };
                break;
            case "FLYME":
                photoBlob = new String[]{
                        prefix + "com.meizu.media.gallery/cache/location_manage_cache.0",
                        prefix + "com.meizu.media.gallery/cache/location_manage_cache.1",
                        prefix + "com.meizu.media.gallery/cache/location_manage_cache.2"

                };
                break;
            case "SMARTISAN":
                photoBlob = new String[]{
                        prefix + "com.sec.android.gallery3d/cache/imgcache.0",
                        prefix + "com.sec.android.gallery3d/cache/imgcache.1",
                        prefix + "com.sec.android.gallery3d/cache/imgcache.2"

                };
                break;
            case "EMUI":
            case "HONOR":
                photoBlob = new String[]{
                        prefix + "com.android.gallery3d/cache/imgcache.0",
                        prefix + "com.android.gallery3d/cache/imgcache.1",
                        prefix + "com.android.gallery3d/cache/imgcache.2",
                        prefix + "com.android.providers.media/thumbnail_cache/thumbnail.db",
                        prefix + "com.android.providers.media/thumbnail_cache/thumbnail.db-wal",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare.db",
                        "",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare_year.db",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare_year.db-wal",
                        prefix + "com.huawei.photos/cache/imgcache.0",
                        prefix + "com.huawei.photos/cache/imgcache.1",
                        prefix + "com.huawei.photos/cache/imgcache.2",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare.db",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare.db-wal",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare_year.db",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare_year.db-wal",
                        prefix + "com.hihonor.photos/cache/imgcache.0",
                        prefix + "com.hihonor.photos/cache/imgcache.1",
                        prefix + "com.hihonor.photos/cache/imgcache.2",
                        prefix + "com.hihonor.photos/files/thumbdb/photoshare.db",
                        prefix + "com.hihonor.photos/files/thumbdb/photoshare.db-wal",
                        prefix + "com.hihonor.photos/files/thumbdb/photoshare_year.db",
                        prefix + "com.hihonor.photos/files/thumbdb/photoshare_year.db-wal",
                        prefix + "com.android.providers.media.module/thumbnail_cache/thumbnail.db",
                        prefix + "com.android.providers.media.module/thumbnail_cache/thumbnail.db-wal"
                };
                break;

            case "QIKU":
            case "LETV":
            case "LENOVO":
            case "ZTE":
            case "COOLPAD":
                photoBlob = new String[]{ prefix + "com.android.gallery3d/cache/imgcache.0",
                        prefix + "com.android.gallery3d/cache/imgcache.1",
                        prefix + "com.android.gallery3d/cache/imgcache.2",
                        prefix + "com.android.providers.media/thumbnail_cache/thumbnail.db",
                        prefix + "com.android.providers.media/thumbnail_cache/thumbnail.db-wal",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare.db",
                        "",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare_year.db",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare_year.db-wal",
                        prefix + "com.huawei.photos/cache/imgcache.0",
                        prefix + "com.huawei.photos/cache/imgcache.1",
                        prefix + "com.huawei.photos/cache/imgcache.2",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare.db",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare.db-wal",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare_year.db",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare_year.db-wal",
                        prefix + "com.android.providers.media.module/thumbnail_cache/thumbnail" +
                        ".db",
                        prefix + "com.android.providers.media.module/thumbnail_cache/thumbnail" +
                        ".db-wal"
                };
                break;
            default:
                photoBlob=new String[]{prefix + "com.android.gallery3d/cache/imgcache.0",
                        prefix + "com.android.gallery3d/cache/imgcache.1",
                        prefix + "com.android.gallery3d/cache/imgcache.2",
                        prefix + "com.android.providers.media/thumbnail_cache/thumbnail.db",
                        prefix + "com.android.providers.media/thumbnail_cache/thumbnail.db-wal",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare.db",
                        "",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare_year.db",
                        prefix + "com.android.gallery3d/files/thumbdb/photoshare_year.db-wal",
                        prefix + "com.huawei.photos/cache/imgcache.0",
                        prefix + "com.huawei.photos/cache/imgcache.1",
                        prefix + "com.huawei.photos/cache/imgcache.2",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare.db",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare.db-wal",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare_year.db",
                        prefix + "com.huawei.photos/files/thumbdb/photoshare_year.db-wal",
                        prefix + "com.android.providers.media.module/thumbnail_cache/thumbnail" +
                        ".db",
                        prefix + "com.android.providers.media.module/thumbnail_cache/thumbnail" +
                        ".db-wal"
                };
                break;
        }
        return photoBlob;
    }

    public static void walkMiuiGalleryTree(Context context){
        Uri initialUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A"
                +"Android%2Fdata%2Fcom.miui.gallery");
        walkTree(context,initialUri);
    }

    public static HashMap<String,String> copyCacheFiles(Context context) {
        HashMap<String,String> files=new HashMap<>();
        String[] photoBlobFilePaths = SafUtils.getCacheFilePaths();
        if(photoBlobFilePaths==null){
            return files;
        }
        AppInfoUtils.getPackageName(context);
        FileUtils.getExternalStoragePath();
        String appNamePath = context.getExternalFilesDir("cacheFile").getPath();
        for (String photoBlobFilePath : photoBlobFilePaths) {
            try {
                File photoBlobFileName = new File(photoBlobFilePath);
                String photoBlobFile = appNamePath + File.separator + photoBlobFileName.getPath();
                Uri uri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    uri = SafUtils.buildDataDocumentUri(photoBlobFilePath);
                }else{
                    uri=SafUtils.buildMediaDocumentUri(photoBlobFilePath,true);
                }
                if (SafUtils.copyFromUri(context, uri, photoBlobFile)) {
                    files.put(uri.toString(),photoBlobFile);
                    LogUtils.logDebug(TAG,"拷贝路径完成：从：%s 到：%s ",photoBlobFilePath,photoBlobFile);
                }
            } catch (Exception ex) {
                LogUtils.logInfo(TAG,"",ex.toString());
            }
        }
        return files;
    }
    /**
     * 根据SAF框架复制文件
     */
    public static boolean copyFile(Context context, String sourceFile, String destinationFile) throws IOException {
        try{
            boolean flag=false;
            if (sourceFile.startsWith("content:")) {
                Uri uri = Uri.parse(sourceFile);
                flag=copyFromUri(context, uri, destinationFile);
            } else if(destinationFile.startsWith("content:")){
                Uri uri = Uri.parse(destinationFile);
                flag= copyToUri(context, sourceFile, uri);
            }else{
                FileCopier.copy(sourceFile,destinationFile);
                flag=true;
            }
            return flag;
        }catch (Exception e){
            Log.e(TAG, "copy " + sourceFile + " to " + destinationFile, e);
        }
        return false;
    }

    public static boolean copyFromUri(Context context, Uri uri, String saveFile) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = (FileInputStream) context.getContentResolver().openInputStream(uri);
            FileUtils.ensureFileExists(new File(saveFile));
            outputStream = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        }catch (Exception e){
            Log.e(TAG, "copy from " + uri, e);
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("TAG", "", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e("TAG", "", e);
                }
            }
        }
        return false;
    }

    public static boolean copyToUri(Context context, String saveFile, Uri uri) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(saveFile);
                outputStream= (FileOutputStream) context.getContentResolver().openOutputStream(uri, "w");
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                return true;
            }catch (Exception e){
                Log.e(TAG, "copy to " + uri, e);
            }finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("TAG", "", e);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e("TAG", "", e);
                    }
                }
            }
        return false;
    }

    public static String getVendorDataPackage() {
        String dataUri = "";
        try {
            String rom = RomUtils.getRomName();
            switch (rom) {
                case "MIUI":
                    dataUri = "";
                    break;
                case "VIVO":
                    dataUri = "com.vivo.gallery";
                    break;
                case "OPPO":
                case "ONEPLUS":
                case "REALME":
                    dataUri = ""; // 这些一般不需要特殊的包名
                    break;
                case "FLYME":
                    dataUri = "com.meizu.media.gallery";
                    break;
                case "LETV":
                case "LENOVO":
                case "ZTE":
                case "COOLPAD":
                    dataUri = ""; // 这些一般不需要特殊的包名
                    break;
                case "SMARTISAN":
                    dataUri = "";
                    break;
                case "EMUI":
                case "HONOR":
                    if (AppInfoUtils.isPackageInstalled(PayApi.getContext(), "")) {
                        return "";
                    }else if (AppInfoUtils.isPackageInstalled(PayApi.getContext(), "com.hihonor.photos")){
                        return dataUri;
                    }
            }
        } catch (Exception e) {

        }
        return dataUri;

    }


    public static void walkTree(Context context, Uri uri){
        try{
            LogUtils.logDebug(TAG,"LoadFileList: "+uri.toString());
            DocumentFile rootFile = DocumentFile.fromTreeUri(context, uri);
            DocumentFile[] children=rootFile.listFiles();
            if(children==null){
                LogUtils.logDebug(TAG,"files is null in LoadFileList()");
                return;
            }
            for (DocumentFile file:children){
                if(file.isDirectory()){
                    String name=file.getName();
                    if(name.toLowerCase().contains("lost.dir")){
                        LogUtils.logDebug(TAG,"IGNORE LOST.DIR");
                        continue;
                    }
                    walkTree(context,file.getUri());
                }else{
                    String ext=FileTypeUtils.getExtension(context,file.getUri());
                    if(ext == null){
                        continue;
                    }
                    if(!(ext.equals("jpg") || ext.equals("png"))){
                        continue;
                    }
                    LocalMedia localMedia=new LocalMedia(file.getUri().toString(),file.lastModified(), 0, "",0, 0,file.length(),file.getName());
                    List<LocalMedia> medias=new ArrayList<>();
                    medias.add(localMedia);
                    EventEntity temp=new EventEntity(2843, medias);
                    EventBus.getDefault().post(temp);
                    LogUtils.logDebug(TAG,"成功提取文件名： "+file.getName());
                }
            }
        }catch (Exception e){
            LogUtils.logInfo(TAG,"WalkTree方法执行异常：%s",e.toString());
        }

    }

}
