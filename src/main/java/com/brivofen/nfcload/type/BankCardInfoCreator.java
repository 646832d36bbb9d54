/*
 * Rebuilds BankCardInfo objects from a Parcel for Android's Parcelable machinery. createFromParcel
 * and newArray only delegate to readInfo and newInfoArray.
 */
package com.brivofen.nfcload.type;

import android.os.Parcel;
import android.os.Parcelable;

class BankCardInfoCreator implements Parcelable.Creator<BankCardInfo> {

	@Override
	public BankCardInfo createFromParcel(Parcel source) {
		return readInfo(source);
	}

	@Override
	public BankCardInfo[] newArray(int size) {
		return newInfoArray(size);
	}

	public BankCardInfo readInfo(Parcel source) {
		// Starts from the default constructor, so limit holds 100000 until readLong overwrites it.
		// The reads follow writeToParcel's order exactly.
		BankCardInfo info = new BankCardInfo();
		info.cardNo = source.readString();
		info.holderName = source.readString();
		info.validDate = source.readString();
		info.bankName = source.readString();
		info.issuer = source.readString();
		info.cardSeq = source.readString();
		info.track = source.readString();
		info.amount = source.readString();
		info.serial = source.readString();
		info.tradeNo = source.readString();
		info.stateMsg = source.readString();
		info.trackData = source.readString();
		info.limit = source.readLong();
		return info;
	}

	public BankCardInfo[] newInfoArray(int size) {
		// Every slot is null until the caller fills it.
		return new BankCardInfo[size];
	}
}
