/*
 * Holds one payment record, an amount in fen and a time string, and can travel either as a
 * Parcelable or as a Serializable object. writeToParcel writes the amount and then the time, and
 * CREATOR reads them back in that same order.
 */
package com.selrivia.smartya.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 缴费记录：金额（分）与缴费时间。Natural order is by time, newest string first, as in Water.
 */
public class PaymentHistory implements Parcelable, Serializable, Comparable<PaymentHistory> {

	private static final long serialVersionUID = 1L;
	private int amount;
	private String time;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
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
		dest.writeInt(amount);
		dest.writeString(time);
	}

	public static final Creator<PaymentHistory> CREATOR = new Creator<PaymentHistory>() {
		@Override
		public PaymentHistory createFromParcel(Parcel source) {
			PaymentHistory data = new PaymentHistory();
			// Reads must follow the order used in writeToParcel: the int first, then the string.
			data.setAmount(source.readInt());
			data.setTime(source.readString());
			return data;
		}

		@Override
		public PaymentHistory[] newArray(int size) {
			return new PaymentHistory[size];
		}
	};

	@Override
	public int compareTo(PaymentHistory another) {
		// Compares the other record's time to this one, which reverses the usual order and ignores
		// case. For times "2014-03" and "2014-05", the "2014-05" record sorts first. A null time
		// in either record throws NullPointerException.
		return another.getTime().compareToIgnoreCase(this.time);
	}
}
