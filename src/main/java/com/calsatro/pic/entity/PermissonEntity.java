/*
 * Describes one permission-style entry, made of an id, an avartar string, a code, a name, a detail
 * text and a granted flag, and carries it across components as a Parcelable. writeToParcel writes
 * the six fields in declaration order, and the Parcel constructor reads them back in that same
 * order.
 */
package com.calsatro.pic.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissonEntity implements Parcelable
{
    public int id;
    public String avartar;
    public String code;
    public String name;
    public String detail;
    /**
     * Because this is a primitive boolean, it can never be null. It is false after the no-argument
     * constructor and after the five-argument one.
     */
    public boolean isPermissioned;

    public PermissonEntity()
    {
    }

    public String getAvartar()
    {
        return avartar;
    }

    public String getCode()
    {
        return code;
    }

    public String getDetail()
    {
        return detail;
    }

    public int getId()
    {
        return id;
    }

    public boolean getIsPermissioned()
    {
        return isPermissioned;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Sets everything except isPermissioned, which keeps its default of false.
     */
    public PermissonEntity(int id, String avartar, String code, String name, String detail)
    {
        this.id = id;
        this.avartar = avartar;
        this.code = code;
        this.name = name;
        this.detail = detail;
    }

    public PermissonEntity(int id, String avartar, String code, String name, String detail, boolean isPermissioned)
    {
        this.id = id;
        this.avartar = avartar;
        this.code = code;
        this.name = name;
        this.detail = detail;
        this.isPermissioned = isPermissioned;
    }

    public void setAvartar(String avartar)
    {
        this.avartar = avartar;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIsPermissioned(boolean isPermissioned)
    {
        this.isPermissioned = isPermissioned;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeString(this.avartar);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.detail);
        // Parcel.writeBoolean and Parcel.readBoolean exist only from API level 29, so this class
        // needs at least that level at runtime.
        dest.writeBoolean(this.isPermissioned);
    }

    /**
     * A mismatch here would shift later reads, so these must follow the write order above exactly.
     */
    public PermissonEntity(Parcel in)
    {
        this.id = in.readInt();
        this.avartar = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.detail = in.readString();
        this.isPermissioned = in.readBoolean();
    }

    /**
     * Unparcelling looks up this CREATOR field, and createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PermissonEntity> CREATOR = new Parcelable.Creator<PermissonEntity>()
    {
        @Override
        public PermissonEntity createFromParcel(Parcel source)
        {
            return new PermissonEntity(source);
        }

        @Override
        public PermissonEntity[] newArray(int size)
        {
            return new PermissonEntity[size];
        }
    };
}
