/*
 * Holds one user profile row, with a no-argument constructor, an all-field constructor, getters
 * and setters. It implements Parcelable so a profile can be packed into a Parcel and rebuilt.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order and
 * with the same types. id and birthDate may be null, so each is written as a presence byte
 * followed by the value only when it is present.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class UserProfile implements Parcelable {

    /**
     * Null until the row is inserted. UserProfileDao binds it only when non-null and sets it from
     * the new row id after an insert.
     */
    private Long id;

    /**
     * Nullable; stored as epoch milliseconds both in the database and in the Parcel, separately
     * from the int birthDay, birthMonth and birthYear fields.
     */
    private Date birthDate;

    private int birthDay;

    private int birthMonth;

    private int birthYear;

    private double heightMeters;

    private boolean isFemale;

    private int gender;

    private int sleepGoalSecs;

    private int stepGoal;

    private double weightKg;

    public UserProfile() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getBirthDate() {
        return this.birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public int getBirthDay() {
        return this.birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public int getBirthMonth() {
        return this.birthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public int getBirthYear() {
        return this.birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public double getHeightMeters() {
        return this.heightMeters;
    }

    public void setHeightMeters(double heightMeters) {
        this.heightMeters = heightMeters;
    }

    public boolean isFemale() {
        return this.isFemale;
    }

    public void setIsFemale(boolean IsFemale) {
        this.isFemale = IsFemale;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSleepGoalSecs() {
        return this.sleepGoalSecs;
    }

    public void setSleepGoalSecs(int sleepGoalSecs) {
        this.sleepGoalSecs = sleepGoalSecs;
    }

    public int getStepGoal() {
        return this.stepGoal;
    }

    public void setStepGoal(int stepGoal) {
        this.stepGoal = stepGoal;
    }

    public double getWeightKg() {
        return this.weightKg;
    }

    public void setWeightKg(double weightKg) {
        this.weightKg = weightKg;
    }

    /**
     * The argument order matches the column order UserProfileDao.readEntity passes, from _id
     * through WEIGHT_KG.
     */
    public UserProfile(Long id, Date birthDate, int birthDay, int birthMonth, int birthYear, double heightMeters, boolean isFemale, int gender, int sleepGoalSecs, int stepGoal, double weightKg) {
        this.id = id;
        this.birthDate = birthDate;
        this.birthDay = birthDay;
        this.birthMonth = birthMonth;
        this.birthYear = birthYear;
        this.heightMeters = heightMeters;
        this.isFemale = isFemale;
        this.gender = gender;
        this.sleepGoalSecs = sleepGoalSecs;
        this.stepGoal = stepGoal;
        this.weightKg = weightKg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: a null id writes only the byte 0, while an id of 42 writes byte 1 and then the
        // long 42. The reader must therefore check the byte before reading a long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (birthDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // getTime gives epoch milliseconds, which the reader turns back into a Date.
            dest.writeLong(birthDate.getTime());
        }
        dest.writeInt(birthDay);
        dest.writeInt(birthMonth);
        dest.writeInt(birthYear);
        dest.writeDouble(heightMeters);
        // isFemale is sent as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isFemale ? 1 : 0));
        dest.writeInt(gender);
        dest.writeInt(sleepGoalSecs);
        dest.writeInt(stepGoal);
        dest.writeDouble(weightKg);
    }

    /**
     * Reads in exactly writeToParcel's order; reading any field out of order would shift every
     * later value. A zero presence byte leaves id or birthDate null.
     */
    private UserProfile(Parcel in) {
        if (in.readByte() != 0) {
            this.id = in.readLong();
        }
        if (in.readByte() != 0) {
            this.birthDate = new Date(in.readLong());
        }
        this.birthDay = in.readInt();
        this.birthMonth = in.readInt();
        this.birthYear = in.readInt();
        this.heightMeters = in.readDouble();
        this.isFemale = in.readByte() != 0;
        this.gender = in.readInt();
        this.sleepGoalSecs = in.readInt();
        this.stepGoal = in.readInt();
        this.weightKg = in.readDouble();
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild UserProfile objects and arrays
     * from a Parcel.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

}
