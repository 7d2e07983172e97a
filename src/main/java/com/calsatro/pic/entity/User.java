/*
 * Collects device and app details for the running install through GetUserInfo, then carries them
 * between components as a Parcelable. GetUserInfo builds an empty User, fills it from Build, the
 * device utility and the app info utility, and returns it even if one of those calls fails
 * partway. writeToParcel and the Parcel constructor share one fixed field sequence. Strings travel
 * with writeString and boxed Integers with writeValue, so null survives the trip.
 */
package com.calsatro.pic.entity;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppInfoUtils;
import app.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parcelable device and app description. Integer fields are parcelled with writeValue, so a null
 * one stays null.
 */
public class User implements Parcelable
{
    /**
     * GetUserInfo never sets id, so a User built there parcels a null id unless a caller sets it.
     */
    public Integer id;
    public String phoneId;
    public String phoneMaker;
    public String phoneModel;
    public Integer phoneOs;
    public String phoneOsVersion;
    public Integer status;
    public String createTime;
    public String editTime;
    public Integer apkVersionCode;
    public String apkVersionName;
    public String apkChannel;
    /**
     * isDel is an Integer here, while Orders keeps its isDel as a String.
     */
    public Integer isDel;
    public String appPackage;
    public String appName;
    public Integer apkId;

    /**
     * Leaves all fields null.
     */
    public User()
    {
    }

    // Fills in device and app details; a failure leaves the remaining fields unset.
    public static User GetUserInfo(Context context)
    {
        // The User is created before the try block, so the method always has an object to return,
        // even a partly filled one.
        User user = new User();
        try
        {
            Date now = new Date();
            // A fresh SimpleDateFormat is made on each call. It uses the default locale and time
            // zone, with a four-digit year and a 24-hour clock.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The calls run top to bottom inside one try. If getDeviceId throws, every field stays
            // null. If getVersionCode throws, the fields from phoneId through editTime are set and
            // everything after them stays null.
            user.setPhoneId(DeviceUtils.getDeviceId(context));
            user.setPhoneMaker(Build.BRAND);
            user.setPhoneModel(Build.MODEL);
            // phoneOs, status and isDel are fixed to 0 here, and the ints are autoboxed into the
            // Integer fields.
            user.setPhoneOs(0);
            user.setPhoneOsVersion(Build.VERSION.RELEASE);
            user.setStatus(0);
            // Both timestamps format the same Date, so createTime and editTime are always equal
            // strings on a freshly built User.
            user.setCreateTime(df.format(now));
            user.setEditTime(df.format(now));
            user.setApkVersionCode(AppInfoUtils.getVersionCode(context));
            user.setApkVersionName(AppInfoUtils.getVersionName(context));
            user.setIsDel(0);
            user.setAppPackage(AppInfoUtils.getPackageName(context));
            user.setAppName(AppInfoUtils.getAppLabel(context));
            // apkId is a fixed 10 and is not read from the context.
            user.setApkId(10);
            user.setApkChannel(AppInfoUtils.getChannel(context));
        }
        catch (Exception ex)
        {
        }
        // The result is never null. Callers have to check individual fields to detect a partial
        // fill.
        return user;
    }

    /**
     * The getters return fields as stored. Boxed ones may be null, for example id after
     * GetUserInfo.
     */
    public String getApkChannel()
    {
        return apkChannel;
    }

    public Integer getApkId()
    {
        return apkId;
    }

    public Integer getApkVersionCode()
    {
        return apkVersionCode;
    }

    public String getApkVersionName()
    {
        return apkVersionName;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getAppPackage()
    {
        return appPackage;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public String getEditTime()
    {
        return editTime;
    }

    public Integer getId()
    {
        return id;
    }

    public Integer getIsDel()
    {
        return isDel;
    }

    public String getPhoneId()
    {
        return phoneId;
    }

    public String getPhoneMaker()
    {
        return phoneMaker;
    }

    public String getPhoneModel()
    {
        return phoneModel;
    }

    public Integer getPhoneOs()
    {
        return phoneOs;
    }

    public String getPhoneOsVersion()
    {
        return phoneOsVersion;
    }

    public Integer getStatus()
    {
        return status;
    }

    /**
     * The setters store the argument unchanged, with no checks. GetUserInfo relies on them to fill
     * the object.
     */
    public void setApkChannel(String apkChannel)
    {
        this.apkChannel = apkChannel;
    }

    public void setApkId(Integer apkId)
    {
        this.apkId = apkId;
    }

    public void setApkVersionCode(Integer apkVersionCode)
    {
        this.apkVersionCode = apkVersionCode;
    }

    public void setApkVersionName(String apkVersionName)
    {
        this.apkVersionName = apkVersionName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage)
    {
        this.appPackage = appPackage;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public void setEditTime(String editTime)
    {
        this.editTime = editTime;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setIsDel(Integer isDel)
    {
        this.isDel = isDel;
    }

    public void setPhoneId(String phoneId)
    {
        this.phoneId = phoneId;
    }

    public void setPhoneMaker(String phoneMaker)
    {
        this.phoneMaker = phoneMaker;
    }

    public void setPhoneModel(String phoneModel)
    {
        this.phoneModel = phoneModel;
    }

    public void setPhoneOs(Integer phoneOs)
    {
        this.phoneOs = phoneOs;
    }

    public void setPhoneOsVersion(String phoneOsVersion)
    {
        this.phoneOsVersion = phoneOsVersion;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    /**
     * No file descriptors are written, hence 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Strings here use writeString, unlike Orders, so the matching reads use readString. Each
     * Integer goes through writeValue, which keeps a null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.id);
        dest.writeString(this.phoneId);
        dest.writeString(this.phoneMaker);
        dest.writeString(this.phoneModel);
        dest.writeValue(this.phoneOs);
        dest.writeString(this.phoneOsVersion);
        dest.writeValue(this.status);
        dest.writeString(this.createTime);
        dest.writeString(this.editTime);
        dest.writeValue(this.apkVersionCode);
        dest.writeString(this.apkVersionName);
        dest.writeString(this.apkChannel);
        dest.writeValue(this.isDel);
        dest.writeString(this.appPackage);
        dest.writeString(this.appName);
        dest.writeValue(this.apkId);
    }

    /**
     * Reads must follow the write order one to one. After a round trip the Integer fields are
     * as they were written, null included.
     */
    public User(Parcel in)
    {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.phoneId = in.readString();
        this.phoneMaker = in.readString();
        this.phoneModel = in.readString();
        this.phoneOs = (Integer) in.readValue(Integer.class.getClassLoader());
        this.phoneOsVersion = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createTime = in.readString();
        this.editTime = in.readString();
        this.apkVersionCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.apkVersionName = in.readString();
        this.apkChannel = in.readString();
        this.isDel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.appPackage = in.readString();
        this.appName = in.readString();
        this.apkId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Unparcelling finds this CREATOR field and calls the Parcel constructor through it. newArray
     * returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>()
    {
        @Override
        public User createFromParcel(Parcel source)
        {
            return new User(source);
        }

        @Override
        public User[] newArray(int size)
        {
            return new User[size];
        }
    };
}
