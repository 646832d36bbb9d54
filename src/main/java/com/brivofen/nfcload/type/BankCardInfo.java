/*
 * Holds one bank card's data as twelve strings plus a numeric limit, and lets Android pass it
 * between components as a Parcelable. writeToParcel writes the strings and then limit.
 * BankCardInfoCreator, exposed through CREATOR, reads them back in the same order by direct
 * package-level field access.
 */
package com.brivofen.nfcload.type;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardInfo implements Parcelable {

    String cardNo;

    String holderName;
    
    String validDate;
    
    String bankName;
    
    String issuer;
    
    String cardSeq;
    
    String track;
    
    String amount;
    
    String serial;
    
    String tradeNo;
    
    String stateMsg;
    
    String trackData;
    
    /**
     * Public and preset to 100000. It is written with writeLong, unlike the string fields, so it
     * must not be null when the object is parcelled.
     */
    public Long limit=100000L;
    
    
	public String getCardNo() {
		return cardNo;
	}

	/**
	 * Each accessor pair below works on the field named in its body; getBalance and setBalance,
	 * for example, use holderName. issuer, cardSeq and serial have no accessors, so only direct
	 * field access within this package sets them.
	 */
	public void setCardNumber(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBalance() {
		return holderName;
	}

	public void setBalance(String holderName) {
		this.holderName = holderName;
	}

	public String getBalanceLimit() {
		return validDate;
	}

	public void setBalanceLimit(String validDate) {
		this.validDate = validDate;
	}

	public String getSingleTransLimit() {
		return bankName;
	}

	public void setSingleTransLimit(String bankName) {
		this.bankName = bankName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getLoadRequest() {
		return track;
	}

	public void setLoadRequest(String track) {
		this.track = track;
	}

	public String getScriptResult() {
		return amount;
	}

	public void setScriptResult(String amount) {
		this.amount = amount;
	}

	public String getTrack2Data() {
		return tradeNo;
	}

	public void setTrack2Data(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getExpiryDate() {
		return stateMsg;
	}

	public void setExpiryDate(String stateMsg) {
		this.stateMsg = stateMsg;
	}

	public String getPanSequenceNumber() {
		return trackData;
	}

	public void setPanSequenceNumber(String trackData) {
		this.trackData = trackData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in BankCardInfoCreator.readInfo. Adding,
		// removing or reordering a field means changing both, or every later field lands in the
		// wrong slot.
		dest.writeString(cardNo);
		dest.writeString(holderName);
		dest.writeString(validDate);
		dest.writeString(bankName);
		dest.writeString(issuer);
		dest.writeString(cardSeq);
		dest.writeString(track);
		dest.writeString(amount);
		dest.writeString(serial);
		dest.writeString(tradeNo);
		dest.writeString(stateMsg);
		dest.writeString(trackData);
		dest.writeLong(limit);
	}
	
	/**
	 * Android finds the creator through a static field with exactly this name when it unparcels
	 * the object.
	 */
	public static final  Creator CREATOR = new BankCardInfoCreator()  ; 
}
