/*
 * A user record that can travel in intents through Parcel and can be copied by a round trip
 * through one. The parcel-reading constructor and writeToParcel must handle the fields in the same
 * order, since a parcel has no field names. CREATOR lets the platform rebuild the object.
 */
package com.qb.camera.module.home.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** The user as the server describes it: membership expiry, permanence and activation. */
public class UserEntity implements Parcelable {
    private String id;
    private String username;
    private boolean permanent;
    private boolean expired;
    private boolean compareActivationVersion;
    private Long currentTimeMillis;
    private String expireDate;

    public UserEntity() {
    }

    protected UserEntity(Parcel in) {
        id = in.readString();
        username = in.readString();
        // Booleans go as single bytes, and any non-zero byte reads back as true.
        permanent = in.readByte() != 0;
        expired = in.readByte() != 0;
        compareActivationVersion = in.readByte() != 0;
        // readValue can bring back a null, so a missing time stays null rather than becoming 0.
        currentTimeMillis = (Long) in.readValue(Long.class.getClassLoader());
        expireDate = in.readString();
    }

    /**
     * Writing and then reading gives a new object with the same values; the parcel is rewound to 0
     * before reading and recycled after.
     */
    public UserEntity copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserEntity copy = new UserEntity(parcel);
        parcel.recycle();
        return copy;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean getCompareActivationVersion() {
        return compareActivationVersion;
    }

    public Long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public String getExpireDate() {
        return expireDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeByte((byte) (permanent ? 1 : 0));
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeByte((byte) (compareActivationVersion ? 1 : 0));
        // writeValue stores a type tag with the value, which is what lets a null Long be written.
        dest.writeValue(currentTimeMillis);
        dest.writeString(expireDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
}
