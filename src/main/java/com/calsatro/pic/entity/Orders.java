/*
 * Holds one order record, covering device details, payment amounts, refund details and support
 * fields, as public String and boxed number fields with plain getters and setters, and moves it
 * between Android components as a Parcelable. writeToParcel flattens the fields into the Parcel in
 * one fixed sequence. The Orders(Parcel) constructor reads them back in exactly that sequence, and
 * CREATOR is the hook that unparcelling uses to call it. The sequence in those two methods is the
 * real layout contract. The order in which the fields are declared plays no part in it.
 */
package com.calsatro.pic.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No method validates, converts or copies a value. A field set directly and a field set through
 * its setter end up in the same state, and either can be null.
 */
public class Orders implements Parcelable
{
    /**
     * These three refund fields are declared first but are parcelled near the end, inside the
     * refund block. Moving a declaration changes nothing on the wire. Only the writeToParcel and
     * constructor sequences decide the layout.
     */
    public String refundApplyer;
    public String refundRemark;
    public String refundImg;

    /**
     * Boxed numeric fields can hold null. writeToParcel writes each one with writeValue, so a
     * null crosses the parcel as null.
     */
    public Integer id;
    /**
     * Plain String fields like these travel with writeString and readString, which carry null
     * through a round trip.
     */
    public String orderNo;
    public String uidFolder;
    public String uid;
    public String headUrl;
    public String nickName;
    public String phoneId;
    public String phoneMaker;
    public String phoneModel;
    public Integer phoneOs;
    public String phoneOsVersion;
    public String type;
    public String mimeType;
    public Integer payWay;
    /**
     * payTime is a String but is parcelled with writeSerializable and read with readSerializable,
     * not writeString. The two encodings differ, so both sides of a slot must change together.
     */
    public String payTime;
    /**
     * Amounts are held as Float and parcelled as Float values, so they keep float precision both
     * in memory and across the parcel.
     */
    public Float money;
    public String mobile;
    public String qq;
    public String zipUrl;
    public Integer status;
    public String isDel;
    /**
     * createTime and editTime follow the same serializable path as payTime. isDel, between them
     * and status, is a plain writeString slot.
     */
    public String createTime;
    public String editTime;
    public String backupFolder;
    public Integer recoveryCount;
    public Float refundMoney;
    public Integer apkId;
    public Integer apkVersionCode;
    public String apkVersionName;
    public String apkChannel;
    public String remark;
    public Integer preId;
    public Float tailMoney;
    public String pcId;
    public Integer serviceStatus;

    /**
     * upRate through wxOrderId are parcelled between serviceStatus and the refund block. vipTime
     * goes on the wire before userCreateTime, the reverse of how they are declared here.
     */
    public Float upRate;
    public Integer discount;
    public String userCreateTime;
    public String vipTime;
    public Float lowestPrice;
    public String wxSign;
    public String wxOrderId;

    /**
     * refundType, refundStatus and applyRefundMoney are boxed, so a missing value stays null
     * instead of becoming 0. applyRefundTime and refundTime use the serializable path.
     */
    public Integer refundType;
    public Integer refundStatus;
    public Float applyRefundMoney;
    public String applyRefundTime;
    public String refundTime;

    public String refundContact;

    /**
     * kf, remarkUrl, kfResponseMinute and refunder are the last four values in the parcel, in that
     * order, after the refund block.
     */
    public String kf;

    public String remarkUrl;

    public Integer kfResponseMinute;

    public String refunder;

    /**
     * Leaves every field null.
     */
    public Orders()
    {
    }

    /**
     * The getters below only return the stored reference. A boxed number that was never set comes
     * back as null, so unboxing it into an int or float throws a NullPointerException.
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

    public Float getApplyRefundMoney()
    {
        return applyRefundMoney;
    }

    public String getApplyRefundTime()
    {
        return applyRefundTime;
    }

    public String getBackupFolder()
    {
        return backupFolder;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public Integer getDiscount()
    {
        return discount;
    }

    public String getEditTime()
    {
        return editTime;
    }

    public String getHeadUrl()
    {
        return headUrl;
    }

    public Integer getId()
    {
        return id;
    }

    public String getIsDel()
    {
        return isDel;
    }

    public String getKf()
    {
        return kf;
    }

    public Integer getKfResponseMinute()
    {
        return kfResponseMinute;
    }

    public Float getLowestPrice()
    {
        return lowestPrice;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getMobile()
    {
        return mobile;
    }

    public Float getMoney()
    {
        return money;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getOrderNo()
    {
        return orderNo;
    }

    public String getPayTime()
    {
        return payTime;
    }

    public Integer getPayWay()
    {
        return payWay;
    }

    public String getPcId()
    {
        return pcId;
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

    public Integer getPreId()
    {
        return preId;
    }

    public String getQq()
    {
        return qq;
    }

    public Integer getRecoveryCount()
    {
        return recoveryCount;
    }

    public String getRefundApplyer()
    {
        return refundApplyer;
    }

    public String getRefundContact()
    {
        return refundContact;
    }

    public String getRefundImg()
    {
        return refundImg;
    }

    public Float getRefundMoney()
    {
        return refundMoney;
    }

    public String getRefundRemark()
    {
        return refundRemark;
    }

    public Integer getRefundStatus()
    {
        return refundStatus;
    }

    public String getRefundTime()
    {
        return refundTime;
    }

    public Integer getRefundType()
    {
        return refundType;
    }

    public String getRefunder()
    {
        return refunder;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getRemarkUrl()
    {
        return remarkUrl;
    }

    public Integer getServiceStatus()
    {
        return serviceStatus;
    }

    public Integer getStatus()
    {
        return status;
    }

    public Float getTailMoney()
    {
        return tailMoney;
    }

    public String getType()
    {
        return type;
    }

    public String getUid()
    {
        return uid;
    }

    public String getUidFolder()
    {
        return uidFolder;
    }

    public Float getUpRate()
    {
        return upRate;
    }

    public String getUserCreateTime()
    {
        return userCreateTime;
    }

    public String getVipTime()
    {
        return vipTime;
    }

    public String getWxOrderId()
    {
        return wxOrderId;
    }

    public String getWxSign()
    {
        return wxSign;
    }

    public String getZipUrl()
    {
        return zipUrl;
    }

    /**
     * The setters below assign the argument unchanged. A null is stored as null and is later
     * parcelled as null.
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

    public void setApplyRefundMoney(Float applyRefundMoney)
    {
        this.applyRefundMoney = applyRefundMoney;
    }

    public void setApplyRefundTime(String applyRefundTime)
    {
        this.applyRefundTime = applyRefundTime;
    }

    public void setBackupFolder(String backupFolder)
    {
        this.backupFolder = backupFolder;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public void setDiscount(Integer discount)
    {
        this.discount = discount;
    }

    public void setEditTime(String editTime)
    {
        this.editTime = editTime;
    }

    public void setHeadUrl(String headUrl)
    {
        this.headUrl = headUrl;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setIsDel(String isDel)
    {
        this.isDel = isDel;
    }

    public void setKf(String kf)
    {
        this.kf = kf;
    }

    public void setKfResponseMinute(Integer kfResponseMinute)
    {
        this.kfResponseMinute = kfResponseMinute;
    }

    public void setLowestPrice(Float lowestPrice)
    {
        this.lowestPrice = lowestPrice;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public void setMoney(Float money)
    {
        this.money = money;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setOrderNo(String orderNo)
    {
        this.orderNo = orderNo;
    }

    public void setPayTime(String payTime)
    {
        this.payTime = payTime;
    }

    public void setPayWay(Integer payWay)
    {
        this.payWay = payWay;
    }

    public void setPcId(String pcId)
    {
        this.pcId = pcId;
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

    public void setPreId(Integer preId)
    {
        this.preId = preId;
    }

    public void setQq(String qq)
    {
        this.qq = qq;
    }

    public void setRecoveryCount(Integer recoveryCount)
    {
        this.recoveryCount = recoveryCount;
    }

    public void setRefundApplyer(String refundApplyer)
    {
        this.refundApplyer = refundApplyer;
    }

    public void setRefundContact(String refundContact)
    {
        this.refundContact = refundContact;
    }

    public void setRefundImg(String refundImg)
    {
        this.refundImg = refundImg;
    }

    public void setRefundMoney(Float refundMoney)
    {
        this.refundMoney = refundMoney;
    }

    public void setRefundRemark(String refundRemark)
    {
        this.refundRemark = refundRemark;
    }

    public void setRefundStatus(Integer refundStatus)
    {
        this.refundStatus = refundStatus;
    }

    public void setRefundTime(String refundTime)
    {
        this.refundTime = refundTime;
    }

    public void setRefundType(Integer refundType)
    {
        this.refundType = refundType;
    }

    public void setRefunder(String refunder)
    {
        this.refunder = refunder;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setRemarkUrl(String remarkUrl)
    {
        this.remarkUrl = remarkUrl;
    }

    public void setServiceStatus(Integer serviceStatus)
    {
        this.serviceStatus = serviceStatus;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public void setTailMoney(Float tailMoney)
    {
        this.tailMoney = tailMoney;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public void setUidFolder(String uidFolder)
    {
        this.uidFolder = uidFolder;
    }

    public void setUpRate(Float upRate)
    {
        this.upRate = upRate;
    }

    public void setUserCreateTime(String userCreateTime)
    {
        this.userCreateTime = userCreateTime;
    }

    public void setVipTime(String vipTime)
    {
        this.vipTime = vipTime;
    }

    public void setWxOrderId(String wxOrderId)
    {
        this.wxOrderId = wxOrderId;
    }

    public void setWxSign(String wxSign)
    {
        this.wxSign = wxSign;
    }

    public void setZipUrl(String zipUrl)
    {
        this.zipUrl = zipUrl;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors. None of the fields written
     * below is one.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The order of these writes must match the reads in Orders(Parcel) one to one. Each read
     * consumes the next slot whatever field it targets, so a write added, removed or moved on only
     * one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each boxed Integer or Float goes through writeValue, which records its type and keeps a
        // null, and the constructor reads it back with readValue.
        dest.writeValue(this.id);
        // writeString handles null itself, so an order with no orderNo still parcels and reads
        // back a null orderNo.
        dest.writeString(this.orderNo);
        dest.writeString(this.uidFolder);
        dest.writeString(this.uid);
        dest.writeString(this.headUrl);
        dest.writeString(this.nickName);
        dest.writeString(this.type);
        dest.writeString(this.mimeType);
        dest.writeValue(this.payWay);
        // payTime sits between payWay and money. The constructor reads it in the same position
        // with readSerializable and casts the result to String.
        dest.writeSerializable(this.payTime);
        dest.writeValue(this.money);
        dest.writeString(this.mobile);
        dest.writeString(this.qq);
        dest.writeString(this.zipUrl);
        dest.writeString(this.phoneId);
        dest.writeString(this.phoneMaker);
        dest.writeString(this.phoneModel);
        dest.writeValue(this.phoneOs);
        dest.writeString(this.phoneOsVersion);
        dest.writeString(this.backupFolder);
        // status is boxed. An order with status 2 writes an Integer tag followed by 2, and one
        // with no status writes the null tag.
        dest.writeValue(this.status);
        dest.writeString(this.isDel);
        dest.writeSerializable(this.createTime);
        dest.writeSerializable(this.editTime);
        dest.writeValue(this.recoveryCount);
        dest.writeValue(this.refundMoney);
        dest.writeValue(this.apkId);
        dest.writeValue(this.apkVersionCode);
        dest.writeString(this.apkVersionName);
        dest.writeString(this.apkChannel);
        dest.writeString(this.remark);
        dest.writeValue(this.preId);
        dest.writeValue(this.tailMoney);
        dest.writeString(this.pcId);
        dest.writeValue(this.serviceStatus);
        // vipTime is written before userCreateTime, and the constructor reads them in that same
        // swapped order. Keep both sides in step if either pair is reordered.
        dest.writeSerializable(this.vipTime);
        dest.writeSerializable(this.userCreateTime);
        dest.writeValue(this.discount);
        dest.writeValue(this.lowestPrice);
        dest.writeValue(this.upRate);
        dest.writeString(this.wxSign);
        dest.writeString(this.wxOrderId);
        // The refund block starts here. Its sequence must stay in step with the constructor:
        // amount, apply time, status, type, refund time, contact, applyer, remark, image.
        dest.writeValue(this.applyRefundMoney);
        dest.writeSerializable(this.applyRefundTime);
        dest.writeValue(this.refundStatus);
        dest.writeValue(this.refundType);
        dest.writeSerializable(this.refundTime);
        dest.writeString(this.refundContact);
        dest.writeString(this.refundApplyer);
        dest.writeString(this.refundRemark);
        dest.writeString(this.refundImg);
        // kf and remarkUrl come after the refund block. Their position matters because the
        // constructor reads them right after refundImg.
        dest.writeString(this.kf);
        dest.writeString(this.remarkUrl);
        // kfResponseMinute is written with writeValue like the other Integer fields.
        dest.writeValue(this.kfResponseMinute);
        // refunder is the final value. Appending a field at the end of both this method and the
        // constructor is the least disruptive way to extend the layout.
        dest.writeString(this.refunder);
    }

    /**
     * Rebuilds an order by reading values in the writeToParcel sequence. If two adjacent String
     * reads such as orderNo and uidFolder were swapped, the values would quietly land in the wrong
     * fields with no error. A readString placed where a writeValue slot was written would instead
     * misread the bytes, and every read after it would be wrong.
     */
    public Orders(Parcel in)
    {
        // readValue gives back each boxed field as it was written, null included.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.orderNo = in.readString();
        this.uidFolder = in.readString();
        this.uid = in.readString();
        this.headUrl = in.readString();
        this.nickName = in.readString();
        this.type = in.readString();
        this.mimeType = in.readString();
        this.payWay = (Integer) in.readValue(Integer.class.getClassLoader());
        // readSerializable returns the object stored by writeSerializable, null included, and the
        // cast turns it back into the String field.
        this.payTime = (String) in.readSerializable();
        this.money = (Float) in.readValue(Float.class.getClassLoader());
        this.mobile = in.readString();
        this.qq = in.readString();
        this.zipUrl = in.readString();
        this.phoneId = in.readString();
        this.phoneMaker = in.readString();
        this.phoneModel = in.readString();
        this.phoneOs = (Integer) in.readValue(Integer.class.getClassLoader());
        this.phoneOsVersion = in.readString();
        this.backupFolder = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isDel = in.readString();
        this.createTime = (String) in.readSerializable();
        this.editTime = (String) in.readSerializable();
        this.recoveryCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.refundMoney = (Float) in.readValue(Float.class.getClassLoader());
        this.apkId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.apkVersionCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.apkVersionName = in.readString();
        this.apkChannel = in.readString();
        this.remark = in.readString();
        this.preId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tailMoney = (Float) in.readValue(Float.class.getClassLoader());
        this.pcId = in.readString();
        this.serviceStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vipTime = (String) in.readSerializable();
        this.userCreateTime = (String) in.readSerializable();
        this.discount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lowestPrice = (Float) in.readValue(Float.class.getClassLoader());
        this.upRate = (Float) in.readValue(Float.class.getClassLoader());
        this.wxSign = in.readString();
        this.wxOrderId = in.readString();
        // The refund block is read in the same order it was written, from applyRefundMoney through
        // refundImg.
        this.applyRefundMoney = (Float) in.readValue(Float.class.getClassLoader());
        this.applyRefundTime = (String) in.readSerializable();
        this.refundStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.refundType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.refundTime = (String) in.readSerializable();
        this.refundContact = in.readString();
        this.refundApplyer = in.readString();
        this.refundRemark = in.readString();
        this.refundImg = in.readString();
        this.kf = in.readString();
        this.remarkUrl = in.readString();
        // kfResponseMinute comes back through readValue, so a null written for it is read back as
        // null.
        this.kfResponseMinute = (Integer) in.readValue(Integer.class.getClassLoader());
        this.refunder = in.readString();
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR field. Code that unparcels
     * an Orders goes through it, and createFromParcel simply delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Orders> CREATOR = new Parcelable.Creator<Orders>()
    {
        @Override
        public Orders createFromParcel(Parcel source)
        {
            return new Orders(source);
        }

        @Override
        public Orders[] newArray(int size)
        {
            // newArray only allocates. Every slot in the returned array starts as null until it is
            // filled.
            return new Orders[size];
        }
    };
}
