/*
 * Holds one login-history record as plain properties: the user's identity (uid, login id and its
 * hash, phone number, apkid), the device (id, maker, model, OS version), the app build (version
 * code, name, channel) and record state. Each field has one getter and setter that store the value
 * with no checks, so unset fields read as null or 0.
 */
package com.calsatro.pic.entity;

/** One login of a user on a device, sent to the server's history (as JSON). */
public class LoginHistory {
    /**
     * The identity fields repeat those of LoginEntity, but nothing here copies them across;
     * whoever builds the record must fill each one.
     */
    private int uid;
    private String loginid;
    private String loginidMd5;
    private String phonenum;
    private int apkid;
    /**
     * Device fields are free strings, stored exactly as supplied.
     */
    private String phoneid;
    private String phoneMaker;
    private String phoneModel;
    private String phoneOsVersion;
    /**
     * The version comes as both a numeric code and a display name, kept apart; nothing keeps them
     * consistent.
     */
    private int apkVersionCode;
    private String apkVersionName;
    /**
     * The channel is stored as given and is null when not set.
     */
    private String apkChannel;
    /**
     * type, status, phoneOs and isdel accept any int; their meaning is set by whoever fills them.
     */
    private int type;
    private int status;
    private int phoneOs;
    /**
     * Times are strings here, with no parsing or format checks.
     */
    private String createTime;
    private String editTime;
    private int isdel;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getLoginidMd5() {
        return loginidMd5;
    }

    public void setLoginidMd5(String loginidMd5) {
        this.loginidMd5 = loginidMd5;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public int getApkid() {
        return apkid;
    }

    public void setApkid(int apkid) {
        this.apkid = apkid;
    }

    public String getPhoneid() {
        return phoneid;
    }

    public void setPhoneid(String phoneid) {
        this.phoneid = phoneid;
    }

    public String getPhoneMaker() {
        return phoneMaker;
    }

    public void setPhoneMaker(String phoneMaker) {
        this.phoneMaker = phoneMaker;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public void setPhoneOsVersion(String phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }

    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public void setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public String getApkChannel() {
        return apkChannel;
    }

    public void setApkChannel(String apkChannel) {
        this.apkChannel = apkChannel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPhoneOs() {
        return phoneOs;
    }

    public void setPhoneOs(int phoneOs) {
        this.phoneOs = phoneOs;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }
}
