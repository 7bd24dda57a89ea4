/*
 * Holds six values that identify a sub-course task and carries them between Android components as
 * a Parcelable. Setters return this, so a ticket can be built in one chained expression.
 * writeToParcel and the Parcel constructor walk the fields in the same fixed order, and CREATOR is
 * the entry point Android uses to rebuild a ticket from a Parcel.
 */
package com.alvetro.niuwa.module.course.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class SubCourseTicket implements Parcelable {
    private String resourceId;
    private String courseId;
    private String taskId;
    /**
     * Left at 0 unless setTaskPostion is called; the string fields default to null.
     */
    private int taskPostion;
    private String taskType;
    private String courseAge;

    public SubCourseTicket() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: three strings, one int, two strings.
     * Swapping any step shifts every later field. Null strings survive the round trip, because
     * writeString accepts null and readString returns it.
     */
    protected SubCourseTicket(Parcel in) {
        this.resourceId = in.readString();
        this.courseId = in.readString();
        this.taskId = in.readString();
        this.taskPostion = in.readInt();
        this.taskType = in.readString();
        this.courseAge = in.readString();
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Chaining example: new SubCourseTicket().setCourseId(c).setTaskId(t).setTaskPostion(2) yields
     * one ticket with those three fields set.
     */
    public SubCourseTicket setResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public String getCourseId() {
        return courseId;
    }

    public SubCourseTicket setCourseId(String courseId) {
        this.courseId = courseId;
        return this;
    }

    public String getTaskId() {
        return taskId;
    }

    public SubCourseTicket setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public int getTaskPostion() {
        return taskPostion;
    }

    public SubCourseTicket setTaskPostion(int taskPostion) {
        this.taskPostion = taskPostion;
        return this;
    }

    public String getTaskType() {
        return taskType;
    }

    public SubCourseTicket setTaskType(String taskType) {
        this.taskType = taskType;
        return this;
    }

    public SubCourseTicket setCourseAge(String courseAge) {
        this.courseAge = courseAge;
        return this;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.resourceId);
        dest.writeString(this.courseId);
        dest.writeString(this.taskId);
        dest.writeInt(this.taskPostion);
        dest.writeString(this.taskType);
        dest.writeString(this.courseAge);
    }

    @Override
    public String toString() {
        return "SubCourseTicket{" +
                "resourceId='" + resourceId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", taskPostion=" + taskPostion +
                ", taskType='" + taskType + '\'' +
                ", courseAge='" + courseAge + '\'' +
                '}';
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling.
     * createFromParcel and newArray just delegate to the two helpers above, and the new array's
     * slots are all null.
     */
    public static final Creator<SubCourseTicket> CREATOR = new Creator<SubCourseTicket>() {
        public SubCourseTicket readFromParcel(Parcel source) {
            return new SubCourseTicket(source);
        }

        public SubCourseTicket[] newArrayOf(int size) {
            return new SubCourseTicket[size];
        }

        @Override
        public SubCourseTicket createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public SubCourseTicket[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    public String getCourseAge() {
        return courseAge;
    }
}
