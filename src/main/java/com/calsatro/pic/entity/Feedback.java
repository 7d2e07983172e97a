/*
 * Holds one feedback record as plain properties. Each field has a getter and a setter that store
 * and return it with no checks or conversion, so unset strings read as null and unset numbers as
 * 0.
 */
package com.calsatro.pic.entity;

/** A user's feedback, sent to the server as JSON. */
public class Feedback {
    private String contact;
    private String content;
    /**
     * Both times are kept as strings; nothing here parses or formats them.
     */
    private String createTime;
    private String editTime;
    /**
     * No values are checked or limited for isDel, mtype or status; any int is stored.
     */
    private int isDel;
    private int mtype;
    private String remark;
    private int status;
    private String phoneId;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }
}
