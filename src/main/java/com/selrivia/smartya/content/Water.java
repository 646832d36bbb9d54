/*
 * Holds one water-meter reading: a usage count, a meter value and a time string. It can be passed
 * between Android components as a Parcelable or stored as a Serializable. writeToParcel and
 * CREATOR must handle the fields in the same order, and compareTo sorts readings by time.
 */
package com.selrivia.smartya.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Water implements Parcelable , Serializable,Comparable <Water>{

    private static final long serialVersionUID = 7193740100086284448L;
    private int useNum;
    private int waterMeter;
    private String time;

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public int getWaterMeter() {
        return waterMeter;
    }

    public void setWaterMeter(int waterMeter) {
        this.waterMeter = waterMeter;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order useNum, waterMeter, time must match the reads in createFromParcel, or the
        // values land in the wrong fields.
        dest.writeInt(useNum);
        dest.writeInt(waterMeter);
        dest.writeString(time);
    }
    public static final Creator<Water> CREATOR = new Creator<Water>() {
        @Override
        public Water createFromParcel(Parcel source) {
        	Water data = new Water();
        	data.setUseNum(source.readInt());
        	data.setWaterMeter(source.readInt());
        	data.setTime(source.readString());
            return data;
        }
        @Override
        public Water[] newArray(int size) {
            return new Water[size];
        }
    };
	@Override
	public int compareTo(Water another) {
		// The operands are swapped, so sorting gives descending time order, ignoring case; for
		// example "201805" comes before "201804". A null time on either reading throws
		// NullPointerException.
		return another.getTime().compareToIgnoreCase(this.time);
	}
}
