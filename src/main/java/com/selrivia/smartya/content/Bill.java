/*
 * Bill record that can split its createTime text into year, day and hour strings and can be moved
 * through a Parcel. Only the nine source fields are parcelled. year, day and hour are not written,
 * so a Bill rebuilt from a Parcel needs handleTime called again to fill them.
 */
package com.selrivia.smartya.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Bill implements Parcelable{
	
	public String transName;
	public String createTime;
	public String description;
	public String status;
	public String amount;
	public String couponAmount;
	public String totalAmount;
	public String payTime;
	public String billId;
	
	//将创建时间拆分为年、日期和时刻
	public void handleTime(){
		// createTime must match this pattern exactly. The three outputs are the four-digit year,
		// the month and day joined by a dot, and the hour and minute.
		DateFormat f1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat f2=new SimpleDateFormat("yyyy");
		DateFormat f3=new SimpleDateFormat("MM.dd");
		DateFormat f4=new SimpleDateFormat("HH:mm");
		Date date=null;
		// A parse failure, including a null createTime, is only printed, and the method returns
		// early. year, day and hour then keep their earlier values.
		try {
			date=f1.parse(createTime);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		year=f2.format(date);
		day=f3.format(date);
		hour=f4.format(date);
	}
	public String year;
	public String day;
	public String hour;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in createFromParcel, with billId first and
        // totalAmount last.
        parcel.writeString((billId));
        parcel.writeString((transName));
        parcel.writeString((amount));
        parcel.writeString((createTime));
        parcel.writeString((payTime));
        parcel.writeString((status));
        parcel.writeString((description));
        parcel.writeString((couponAmount));
        parcel.writeString((totalAmount));
	}
	
    /**
     * Builds each Bill with the no-arg constructor and fills the fields in the same order they
     * were written.
     */
    public static final Parcelable.Creator<Bill> CREATOR = new Parcelable.Creator<Bill>() {
        public Bill[] newArray(int size) {
            return new Bill[size];
        }
 
        @Override
        public Bill createFromParcel(Parcel source) {
        	Bill mBill=new Bill();
        	mBill.billId=source.readString();
        	mBill.transName=source.readString();
        	mBill.amount=source.readString();
        	mBill.createTime=source.readString();
        	mBill.payTime=source.readString();
        	mBill.status=source.readString();
        	mBill.description=source.readString();
        	mBill.couponAmount=source.readString();
        	mBill.totalAmount=source.readString();
            return mBill;
        }
    };

}
