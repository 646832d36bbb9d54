package com.brivofen.card;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's NFC reader talking to a card: an IsoDep made from a tag of
 * {@link #tag(EcashCard)} hands each APDU to the EcashCard that is in the field. Use with
 * {@code @Config(shadows = ShadowIsoDep.class)}; {@link #put(EcashCard)} brings a card to the phone
 * and gives the intent that the system would deliver, {@link #takeAway()} removes it.
 */
@Implements(IsoDep.class)
public class ShadowIsoDep extends ShadowBasicTagTechnology {
	private static final int TECH_NFC_A = 1, TECH_ISO_DEP = 3;
	private static EcashCard field;
	private byte[] id;
	private boolean connected;
	private int timeout = 300;

	/** Makes the phone report NFC present and switched on. */
	public static void nfcOn(Context context) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
	}

	/** A tag with the card's UID and the NfcA and IsoDep techs. */
	public static Tag tag(EcashCard card) {
		Bundle a = new Bundle();
		a.putShort("sak", (short) 0x20);
		a.putByteArray("atqa", new byte[] { 0x04, 0x00 });
		return Tag.createMockTag(card.uid, new int[] { TECH_NFC_A, TECH_ISO_DEP }, new Bundle[] { a, new Bundle() }, 0L);
	}

	/** Puts the card at the phone (power-on reset) and answers the TECH_DISCOVERED intent for it. */
	public static synchronized Intent put(EcashCard card) {
		card.reset();
		field = card;
		Tag tag = tag(card);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, card.uid);
	}

	/** Takes the card out of the field: open IsoDeps lose it. */
	public static synchronized void takeAway() {
		field = null;
	}

	@Resetter
	public static void reset() {
		takeAway();
	}

	private static synchronized EcashCard present(byte[] id) {
		return field != null && Arrays.equals(field.uid, id) ? field : null;
	}

	@Implementation
	protected void __constructor__(Tag tag) {
		id = tag.getId();
	}

	@Implementation
	@Override
	protected void connect() throws IOException {
		if (present(id) == null) {
			throw new TagLostException("Tag was lost.");
		}
		connected = true;
	}

	@Implementation
	@Override
	protected boolean isConnected() {
		return connected && present(id) != null;
	}

	@Implementation
	@Override
	protected void close() {
		connected = false;
	}

	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		EcashCard card = present(id);
		if (!connected) {
			throw new IllegalStateException("Call connect() first!");
		}
		if (card == null) {
			throw new TagLostException("Tag was lost.");
		}
		return card.process(data);
	}

	@Implementation
	protected void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Implementation
	protected int getTimeout() {
		return timeout;
	}

	@Implementation
	protected int getMaxTransceiveLength() {
		return 261;
	}
}
