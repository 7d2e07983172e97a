package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Builds paths under a hidden directory at the root of external storage, named by a dot followed
 * by the package name and created when needed. For package "app.x" the directory is the external
 * root plus "/.app.x". A null package name becomes ".null".
 */
public class StoragePathUtils {

    /**
     * 固定存储目录 外部存储
     */
    public static String getStorageDir(Context context){
        String strPath = "";
        try {
            strPath = Environment.getExternalStorageDirectory()
                    + "/." + AppInfoUtils.getPackageName(context);
            FileUtils.ensureDirectory(new File(strPath));
        }catch (Exception e){
            e.printStackTrace();
        }
        return strPath;
    }

    public static String getFilePath(Context context, String fileName){
        StringBuffer strBuff = new StringBuffer();
        try {
            // If getStorageDir failed it returns "", so the path starts with "/" followed by
            // fileName; exceptions here are swallowed and the path built so far is returned.
            strBuff.append(getStorageDir(context));
            strBuff.append("/");
            strBuff.append(fileName);
            FileUtils.ensureDirectory(strBuff.toString());
        }catch(Exception e){
        }
        return strBuff.toString();
    }
}
