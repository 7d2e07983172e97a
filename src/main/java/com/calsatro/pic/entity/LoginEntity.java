/*
 * Holds a user's login record as plain properties. There is one getter and one setter per field,
 * with no checks, so a fresh instance has null strings and zero numbers until a caller or a JSON
 * reader fills them.
 */
package com.calsatro.pic.entity;

/** A user's login as the server stores it (sent and read as JSON). */
public class LoginEntity {
    /**
     * uid stays 0 until set; nothing here tells an unset id from a real 0.
     */
    private int uid;
    private String loginid;
    /**
     * The hashed login id is stored as given. This class never computes it from loginid, so the
     * two can differ if set separately.
     */
    private String loginidMd5;
    private String phonenum;
    private int apkid;
    /**
     * The avatar URL is only stored; nothing here loads or checks it.
     */
    private String avartarUrl;
    private String nickname;
    /**
     * type, status, phoneOs and isdel are plain ints; any value is accepted.
     */
    private int type;
    private int status;
    private int phoneOs;
    /**
     * Creation and edit times are strings, unparsed here.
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

    public String getAvartarUrl() {
        return avartarUrl;
    }

    public void setAvartarUrl(String avartarUrl) {
        this.avartarUrl = avartarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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
