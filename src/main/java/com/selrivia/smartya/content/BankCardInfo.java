/*
 * Card data holder that can be passed either as Serializable or as a Parcelable. A Parcel carries
 * no field names, so writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order. CREATOR hands each Parcel to that constructor. A new field has to be added at
 * the same position on both sides.
 */
package com.selrivia.smartya.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BankCardInfo implements Serializable, Parcelable {
	public static final long serialVersionUID = -1706201591256525225L;
	
	public String mCardNum;       //银行卡号
	public String mCashBalance;   //现金余额 
	public String mDcData;        //IC卡数据域
	public String mAtc;           //ATC
	public String mBankName;      //银行名称
	public String mBankLogoUrl;   //银行logo URL
	public String mBankPhone;     //银行电话
	public String mCardType;      //银行卡类型 （"03“ -借记卡， ”04“ -贷记卡）
	public String mBankId;        //银行id
    /**
     * These defaults hold only for objects made with the no-arg constructor; the Parcel
     * constructor overwrites them with the stored values.
     */
    public int mMinAmount = 100;        //交易最小金额
    public int mMaxAmount = 100000;     //交易最大金额
    public String mJsonStr;       //json字符串
    public boolean mIsSupport = true; //是否支持银行卡交易
    public boolean mIsGetedBankInfo = false; //是否获取过数据
    
    public BankCardInfo() {}
 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCardNum);
		dest.writeString(mCashBalance);
		dest.writeString(mDcData);
		dest.writeString(mAtc);
		dest.writeString(mBankName);
		dest.writeString(mBankLogoUrl);
		dest.writeString(mBankPhone);
		dest.writeString(mCardType);
		dest.writeString(mBankId);
		dest.writeInt(mMinAmount);
		dest.writeInt(mMaxAmount);
		dest.writeString(mJsonStr);
		// Booleans travel as ints, with true written as 0 and false as 1. The reader maps 0 back
		// to true, so mIsSupport true writes 0 and reads back true. Both sides must keep this
		// mapping.
		dest.writeInt(mIsSupport ? 0 : 1);
		dest.writeInt(mIsGetedBankInfo ? 0 : 1);
	}
    
	public BankCardInfo(Parcel parcel) {
		mCardNum = parcel.readString();
		mCashBalance = parcel.readString();
		mDcData = parcel.readString();
		mAtc = parcel.readString();
		mBankName = parcel.readString();
		mBankLogoUrl = parcel.readString();
		mBankPhone = parcel.readString();
		mCardType = parcel.readString();
		mBankId = parcel.readString();
		mMinAmount = parcel.readInt();
		mMaxAmount = parcel.readInt();
		mJsonStr = parcel.readString();
		// Must mirror the 0-means-true encoding used in writeToParcel.
		mIsSupport = parcel.readInt() == 0;
		mIsGetedBankInfo = parcel.readInt() == 0;
    }
    
    /**
     * CREATOR is the entry point Android uses to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BankCardInfo> CREATOR = new Parcelable.Creator<BankCardInfo>() {
        public BankCardInfo[] newArray(int size) {
            return new BankCardInfo[size];
        }
 
        @Override
        public BankCardInfo createFromParcel(Parcel source) {
            return new BankCardInfo(source);
        }
    };
}
