/*
 * Builds ISO 7816 command APDUs for a contactless card and exchanges them through the shared
 * NfcManager. Public commands go through sendApdu and buildAndSend into transceiveApdu. That
 * method follows 61xx replies with GET RESPONSE, resends on 6Cxx with the corrected length, and
 * strips the final status word, throwing unless it is 9000. One instance holds a class byte, set
 * by setCla and cleared by reset, that is OR-ed into every command buildAndSend builds.
 */
package com.brivofen.nfcload.card;

import com.brivofen.nfcload.exception.CardCommandException;
import com.brivofen.nfcload.exception.CardException;
import com.brivofen.nfcload.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IcCard {
	private static NfcManager nfcManager;

	private static IcCard instance;

	private boolean initialized = false;

	private byte cla = 0x00;

	private IcCard() {
	}

	/**
	 * Refreshes the static NfcManager reference on every call, so it is set before any command is
	 * sent.
	 */
	public static IcCard getInstance() {
		if (instance == null) {
			instance = new IcCard();
		}

		nfcManager = NfcManager.getInstance();

		return instance;
	}

	/**
	 * Sends GET RESPONSE asking for Le bytes and returns the data without its status word;
	 * anything but 9000 throws CardException.
	 */
	private byte[] getResponse(byte Le) throws CardException, IOException {
		byte[] getResponse = new byte[] { cla, (byte) 0xC0, 0X00, 0X00, Le };
		byte[] result = nfcManager.transceive(getResponse);
		if (result.length < 2)
			throw new CardException("IC卡返回数据长度不正确！");
		int sw = ByteUtil.readUnsignedShort(result, result.length - 2);
		if (0x9000 != sw)
			throw new CardException("IC卡执行命令错误，错误状态字："
					+ formatStatusWord(sw));
		byte[] response = new byte[result.length - 2];

		System.arraycopy(result, 0, response, 0, response.length);

		return response;
	}

	/**
	 * Header bytes are this.cla|cla, ins, p1, p2, then length plus indata when indata is present, then
	 * one expected-length byte when expectdata >= 0. For example, readRecord(1, 2) sends 00 B2 02
	 * 0C 00.
	 */
	private byte[] buildAndSend(byte cla, byte ins, byte p1, byte p2,
			byte[] indata, int expectdata, boolean force) throws CardException,
			IOException {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		cmdStream.write(this.cla | cla);
		cmdStream.write(ins);
		cmdStream.write(p1);
		cmdStream.write(p2);
		if (indata != null) {
			cmdStream.write(indata.length);
			cmdStream.write(indata);
		}
		if (expectdata >= 0) {
			cmdStream.write((byte) expectdata);
		}

		byte[] cmdApdu = cmdStream.toByteArray();
		return transceiveApdu(cmdApdu, force);
	}

	private byte[] transceiveApdu(byte[] cmdApdu, boolean force)
			throws CardException, IOException {
		byte[] result = nfcManager.transceive(cmdApdu);

		if ((2 == result.length)) {
			// 0x61: more data available, fetch it with GET RESPONSE
			if (0x61 == (result[0] & 0xFF)) {
				return getResponse(result[1]);
			} else if (0x6c == (result[0] & 0xFF)) {
				// 0x6C: wrong Le, resend the command with the length the card reported
				if (force) {

					// With force set, the 6C reply is reported as an error instead of resent; the
					// code comes from the low two bits of SW2, e.g. 6C 1A gives 0x63C2.
					int sw = 0x63C0 | (result[1] & 0x03);
					throw new CardCommandException("IC卡执行命令"
							+ (ByteUtil.bytesToHex(cmdApdu).substring(0, 8))
							+ "错误，错误状态字：" + formatStatusWord(sw));
				}

				byte[] getResponse;
				// A 4- or 5-byte command has no data field, so its header is copied and byte 4
				// becomes the card's length, e.g. 00 B2 01 0C 00 answered by 6C 1A is resent as 00
				// B2 01 0C 1A; otherwise header, Lc and data are kept and the new length is
				// appended.
				if ((4 == cmdApdu.length) || (5 == cmdApdu.length)) {
					getResponse = new byte[5];
					System.arraycopy(cmdApdu, 0, getResponse, 0,
							cmdApdu.length);
					getResponse[4] = result[1];
				} else {
					byte Lc = cmdApdu[4];
					getResponse = new byte[5 + Lc + 1];
					System.arraycopy(cmdApdu, 0, getResponse, 0, 5 + Lc);
					getResponse[5 + Lc] = result[1];
				}
				return transceiveApdu(getResponse, force);
			}
		}

		if (result.length < 2)
			throw new CardException("IC卡返回数据长度不正确！");
		// The status word is read big-endian from the last two bytes; everything before it is
		// returned as data.
		int sw = ByteUtil.readUnsignedShort(result, result.length - 2);
		if (0x9000 != sw)
			throw new CardCommandException("IC卡执行命令"
					+ (ByteUtil.bytesToHex(cmdApdu).substring(0, 8))
					+ "错误，错误状态字：" + formatStatusWord(sw));
		byte[] cardResponse = new byte[result.length - 2];

		System.arraycopy(result, 0, cardResponse, 0, cardResponse.length);

		return cardResponse;
	}

	/**
	 * The high byte is placed before the low byte, so 0x6A82 is rendered from bytes 6A, 82.
	 */
	private String formatStatusWord(int sw) {
		return "0x"
				+ ByteUtil.bytesToHex(new byte[] { (byte) ((sw >> 8) & 0xff),
						(byte) (sw & 0xff) });
	}

	/**
	 * Only the low 8 bits are kept; the value is OR-ed with each command's own class byte.
	 */
	public void setCla(int newcla) {
		cla = (byte) (newcla & 0xff);
	}

	public byte[] sendApdu(byte cla, byte ins, byte p1, byte p2,
			byte[] indata, int expectdata) throws CardException, IOException {
		return buildAndSend(cla, ins, p1, p2, indata, expectdata, false);
	}

	public byte[] generateAc(byte ac, byte[] data) throws CardException,
			IOException {
		byte ins = (byte) 0xAE;

		// P1 carries the requested cryptogram type, P2 is zero and Le 00 asks for all available
		// data.
		return sendApdu((byte) 0x80, ins, ac, (byte) 0, data, 0);
	}

	public byte[] readRecord(int sfi, int record) throws CardException,
			IOException {
		// The SFI goes in the top five bits of P2, and the low bits 100 select the record numbered
		// in P1; SFI 3 gives 0x1C.
		byte p2 = (byte) ((sfi << 3) + 4);

		return sendApdu((byte) 0x00, (byte) 0xB2, (byte) record, p2,
				null, 0);
	}

	public byte[] transceive(byte[] command) throws CardException, IOException {
		return transceiveApdu(command, false);
	}

	public byte[] getAtr() {
		nfcManager.onResume();
		return nfcManager.getResponse();
	}

	public byte[] selectApplication(byte[] appId) throws CardException,
			IOException {
		return sendApdu((byte) 0, (byte) 0xA4, (byte) 0x04,
				(byte) 0x00, appId, 0);
	}

	public String externalAuthenticate(byte[] data) throws CardException,
			IOException {

		byte[] response = sendApdu((byte) 0, (byte) 0x82, (byte) 0x00,
				(byte) 0x00, data, 0);

		return ByteUtil.bytesToHex(response);
	}

	/**
	 * Restores the default class byte so later commands start from 00 again.
	 */
	public void reset() {
		cla = 0x00;
		nfcManager.onPause();
	}

	public String getBalance() throws CardException, IOException {
		// GET DATA for tag 9F79; the reply is expected to echo two tag bytes and a length byte, so
		// the 6 amount bytes start at offset 3, and a reply shorter than 9 bytes makes arraycopy
		// throw.
		byte[] data = sendApdu((byte) 0x80, (byte) 0xCA, (byte) 0x9f,
				(byte) 0x79, null, 0);
		byte[] amount = new byte[6];
		System.arraycopy(data, 3, amount, 0, amount.length);
		return ByteUtil.bytesToHex(amount);
	}

	public byte[] getProcessingOptions(byte[] data) throws CardException,
			IOException {
		return sendApdu((byte) 0x80, (byte) 0xA8, (byte) 0x00, (byte) 0, data,
				0);

	}

	public String getBalanceLimit() throws CardException, IOException {
		// Same reply layout as getBalance, for tag 9F77.
		byte[] data = sendApdu((byte) 0x80, (byte) 0xCA, (byte) 0x9f,
				(byte) 0x77, null, 0);
		byte[] amount = new byte[6];
		System.arraycopy(data, 3, amount, 0, amount.length);
		return ByteUtil.bytesToHex(amount);
	}

	public String getSingleTxLimit() throws CardException, IOException {
		byte[] data = sendApdu((byte) 0x80, (byte) 0xCA, (byte) 0x9f,
				(byte) 0x78, null, 0);
		byte[] amount = new byte[6];
		System.arraycopy(data, 3, amount, 0, amount.length);
		return ByteUtil.bytesToHex(amount);
	}

}
