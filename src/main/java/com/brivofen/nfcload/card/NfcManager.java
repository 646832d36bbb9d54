/*
 * Holds the single IsoDep link to a tapped card. init prepares the adapter, an NDEF filter and an
 * NfcA/IsoDep tech list; enableForeground and disableForeground route tags to the activity;
 * connect and then transceive exchange raw bytes. A transceive failure marks the tag lost, and
 * isCardConnected reports false from then until the next connect.
 */
package com.brivofen.nfcload.card;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import java.io.IOException;

public class NfcManager {
	private static NfcManager instance;

	private NfcManager() {
	}

	public static NfcManager getInstance() {
		if (null == instance) {
			instance = new NfcManager();
		}
		return instance;
	}

	private NfcAdapter nfcAdapter;

	public void init(Activity activity) {
		nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

		IntentFilter intentFilter = new IntentFilter(
				NfcAdapter.ACTION_NDEF_DISCOVERED);

		try {
			intentFilter.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		// enableForeground passes these arrays on, so init must run first.
		intentFilters = new IntentFilter[] { intentFilter, };

		techLists = new String[][] {
				new String[] { NfcA.class.getName(), IsoDep.class.getName() } };
	}

	public void onResume() {
	}

	private PendingIntent pendingIntent;

	private IntentFilter[] intentFilters;
	private String[][] techLists;

	private boolean tagLost = false;
	private Tag tag;
	private IsoDep isoDep;

	public void enableForeground(Activity activity) {
		if (nfcAdapter != null) {

			pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(
					activity, activity.getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			nfcAdapter.enableForegroundDispatch(activity, pendingIntent,
					intentFilters, techLists);

		}
	}

	public void disableForeground(Activity activity) {
		if (null != nfcAdapter) {
			nfcAdapter.disableForegroundDispatch(activity);
		}
	}

	public void onPause() {
	}

	public void connect(Tag tag) throws IOException {
		tagLost = false;
		this.tag = tag;
		// A tag without IsoDep support is rejected; a failed connect is only printed, leaving
		// transceive to throw because the link is not connected.
		isoDep = IsoDep.get(tag);
		if (isoDep == null) {
			throw new IOException("刷卡错误！");
		}
		if (!isoDep.isConnected()) {

			try {
				isoDep.connect();
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
	}

	public byte[] transceive(byte[] cmd) throws IOException {
		if (null == isoDep || !isoDep.isConnected()) {
			throw new IOException("未检测到银行卡！");
		}

		try {
			return isoDep.transceive(cmd);
		} catch (IOException e) {
			e.printStackTrace();
			// Marks the tag lost so isCardConnected returns false until connect clears the flag.
			tagLost = true;
			throw e;
		}
	}

	public byte[] getResponse() {
		return null;
	}

	public boolean isCardConnected() {

		boolean ret = false;

		if (!tagLost && isoDep != null) {
			if (isoDep.isConnected()) {
				ret = true;
			} else {
				// Drops a link that has closed, so later transceive calls throw until connect runs
				// again.
				isoDep = null;
			}
		}
		return ret;
	}
}
