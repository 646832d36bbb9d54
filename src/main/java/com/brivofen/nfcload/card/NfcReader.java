/*
 * Drives a PBOC contactless card through IcCard. readCardNumber selects an application and reads
 * its records, generateRequest asks for an ARQC and returns the online request TLV, and
 * completeLoad applies the issuer reply, runs scripts and asks for the second cryptogram. Card
 * responses go into the static EmvTagReader store, and terminal values live in this instance's
 * terminal map. DOL data and outgoing TLVs draw on both, so one instance must run
 * resetTransaction, readCardNumber, generateRequest and then completeLoad in that order.
 */
package com.brivofen.nfcload.card;

import com.brivofen.nfcload.card.emv.EmvTagReader;
import com.brivofen.nfcload.exception.CardCommandException;
import com.brivofen.nfcload.exception.CardException;
import com.brivofen.nfcload.util.ByteUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

/**
 * PBOC 电子现金读卡与圈存：选择应用、GPO、读记录、GET DATA 余额与限额、GENERATE AC、执行发卡行脚本
 */
public class NfcReader {
	/** 交易类型(9C)：圈存 */
	private static final String LOAD_TYPE = "60";
	private static final String PPSE = "2PAY.SYS.DDF01";
	/** PPSE 选择失败时依次尝试的应用 */
	private static final String[] AIDS = { "A000000333010101", "A000000333010102", "A000000333010103" };
	/** 联机请求(ARQC)送往服务器的标签 */
	private static final String[] REQUEST_TAGS = { "9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C",
			"9F02", "5F2A", "82", "9F1A", "9F03", "84" };
	/** 第二次 GENERATE AC 后送往服务器的标签 */
	private static final String[] RESULT_TAGS = { "9F26", "9F27", "9F36" };

	private final IcCard card = IcCard.getInstance();
	/** 终端数据，按标签取值 */
	private final HashMap<String, String> terminal = new HashMap<String, String>();
	/** 0 未发送圈存命令，1 已发送未确认，2 圈存命令全部执行成功 */
	private int loadState;

	private NfcReader() {
	}

	public static NfcReader create() {
		return new NfcReader();
	}

	/** 选择应用并读取应用数据，返回卡号(5A，没有时取57中D之前的部分) */
	public String readCardNumber() throws CardException, IOException {
		EmvTagReader.clear();
		selectApplication();
		readApplicationData();
		String pan = EmvTagReader.getTagValue("5A");
		if (pan == null) {
			String track2 = EmvTagReader.getTagValue("57");
			if (track2 == null) {
				throw new CardException("卡号读取失败");
			}
			pan = track2.substring(0, track2.indexOf('D'));
		}
		// Removes the F nibble that pads an odd-length card number to whole bytes; for example
		// "6222021234567890123F" loses its trailing F.
		return pan.replace("F", "");
	}

	public String readBalance() throws CardException, IOException {
		selectApplication();
		return card.getBalance();
	}

	public String readBalanceLimit() throws CardException, IOException {
		return card.getBalanceLimit();
	}

	public String readSingleTransLimit() throws CardException, IOException {
		return card.getSingleTxLimit();
	}

	/** 选择 PPSE 取得应用标识(4F)后选择该应用；PPSE 不可用时依次尝试 AIDS */
	public void selectApplication() throws CardException, IOException {
		String aid = null;
		try {
			// The PPSE name is sent as its ASCII bytes. A CardCommandException here, or a reply
			// without 4F, falls back to the fixed AID list, while other exceptions propagate.
			EmvTagReader.parse(card.selectApplication(PPSE.getBytes()));
			aid = EmvTagReader.getTagValue("4F");
		} catch (CardCommandException e) {
			e.printStackTrace();
		}
		// With a 4F from PPSE only that AID is tried; otherwise the AIDS are tried in order and
		// the first one the card accepts wins.
		String[] candidates = aid != null ? new String[] { aid } : AIDS;
		for (String candidate : candidates) {
			try {
				EmvTagReader.parse(card.selectApplication(ByteUtil.hexToBytes(candidate)));
				return;
			} catch (CardCommandException e) {
				e.printStackTrace();
			}
		}
		throw new CardException("未找到电子现金应用");
	}

	public void resetTransaction() {
		card.reset();
		loadState = 0;
	}

	/** 准备终端数据，GPO(数据取自PDOL)，按AFL读取全部记录 */
	public void readApplicationData() throws CardException, IOException {
		byte[] random = new byte[4];
		new SecureRandom().nextBytes(random);
		terminal.put("9F37", ByteUtil.bytesToHex(random));
		terminal.put("9A", ByteUtil.getCurrentDate());
		terminal.put("9F21", ByteUtil.getCurrentTime());
		terminal.put("9F1A", "0156");
		terminal.put("5F2A", "0156");
		terminal.put("95", "0000000000");
		terminal.put("9F03", "000000000000");
		// Amount and type are filled only when absent, so a fresh reader does GPO with a zero
		// amount and the load type; generateRequest later overwrites both.
		if (!terminal.containsKey("9F02")) {
			terminal.put("9F02", "000000000000");
			terminal.put("9C", LOAD_TYPE);
		}

		String pdol = EmvTagReader.getTagValue("9F38");
		String data = pdol == null ? "" : buildDol(pdol);
		// The GPO data is wrapped in tag 83 with its length. An 8-byte PDOL result gives "8308"
		// plus 16 hex characters, and no PDOL gives "8300".
		byte[] gpo = card.getProcessingOptions(ByteUtil.hexToBytes("83" + length(data) + data));
		// 格式1 (80)：AIP(2字节) + AFL；格式2 (77) 已含 82 与 94
		split(EmvTagReader.parse(gpo), new String[] { "82", "94" }, new int[] { 4, -1 });
		String afl = EmvTagReader.getTagValue("94");
		if (afl == null) {
			throw new CardException("GPO应答中没有AFL");
		}
		byte[] entries = ByteUtil.hexToBytes(afl);
		// Each AFL entry is four bytes: the SFI in the top five bits of the first byte, then the
		// first and last record numbers, and a fourth byte that is not used. Entry 08 01 03 00
		// reads records 1 to 3 of SFI 1.
		for (int i = 0; i + 3 < entries.length; i += 4) {
			int sfi = (entries[i] & 0xFF) >> 3;
			for (int record = entries[i + 1] & 0xFF; record <= (entries[i + 2] & 0xFF); record++) {
				EmvTagReader.parse(card.readRecord(sfi, record));
			}
		}
	}

	/** 卡片有 CDOL1 才能生成圈存请求 */
	public boolean isLoadAllowed() {
		return EmvTagReader.getTagValue("8C") != null;
	}

	public String generateLoadRequest(String amount) throws CardException, IOException {
		return generateRequest(amount, LOAD_TYPE);
	}

	/**
	 * GENERATE AC 请求 ARQC(数据取自CDOL1)，返回送往服务器的IC卡数据(16进制TLV)
	 * @param amount 12位金额(分)
	 * @param transType 交易类型(9C)
	 */
	public String generateRequest(String amount, String transType) throws CardException, IOException {
		// Amount and type go into the terminal map before the DOL is built, so CDOL1 and the
		// returned 9F02 and 9C carry them.
		terminal.put("9F02", amount);
		terminal.put("9C", transType);
		String cdol1 = EmvTagReader.getTagValue("8C");
		if (cdol1 == null) {
			throw new CardException("卡片没有CDOL1");
		}
		// P1 0x80 asks for an ARQC. storeCryptogram splits a format-1 reply so buildTlv can send
		// 9F27, 9F36, 9F26 and 9F10.
		storeCryptogram(card.generateAc((byte) 0x80, ByteUtil.hexToBytes(buildDol(cdol1))));
		return buildTlv(REQUEST_TAGS);
	}

	/**
	 * 执行服务器返回的发卡行数据(16进制TLV)：91 做外部认证；71 中的脚本命令(86)在第二次 GENERATE AC(TC，数据取自CDOL2)
	 * 之前发送，72 中的在其后发送。返回脚本结果(DF31)和第二次 GENERATE AC 的结果(16进制TLV)
	 */
	public String completeLoad(String script) throws CardException, IOException {
		List<String[]> issuer = EmvTagReader.parse(ByteUtil.hexToBytes(script));
		// The 8A value defaults to "3030" unless the issuer data has its own. Every 91 is stored
		// for CDOL2 and also sent in EXTERNAL AUTHENTICATE.
		terminal.put("8A", "3030");
		for (String[] tlv : issuer) {
			if ("8A".equals(tlv[0])) {
				terminal.put("8A", tlv[1]);
			} else if ("91".equals(tlv[0])) {
				terminal.put("91", tlv[1]);
				card.externalAuthenticate(ByteUtil.hexToBytes(tlv[1]));
			}
		}
		StringBuilder results = new StringBuilder();
		runScripts(issuer, "71", results);
		String cdol2 = EmvTagReader.getTagValue("8D");
		if (cdol2 != null) {
			// P1 0x40 asks for a TC. Without CDOL2 this step is skipped, and RESULT_TAGS then
			// repeat the first cryptogram's values.
			storeCryptogram(card.generateAc((byte) 0x40, ByteUtil.hexToBytes(buildDol(cdol2))));
		}
		runScripts(issuer, "72", results);
		// A load that sent no script commands stays at 0. One that did becomes 2 only if every
		// step above returned without throwing.
		if (loadState == 1) {
			loadState = 2;
		}
		// Results are wrapped in DF31; for example, one script result "2000000001" gives "DF3105"
		// followed by "2000000001", ahead of the result tags.
		String scriptResult = results.length() == 0 ? "" : "DF31" + length(results.toString()) + results;
		return scriptResult + buildTlv(RESULT_TAGS);
	}

	public int getLoadState() {
		return loadState;
	}

	/** 发送模板 template(71或72) 中的脚本命令，每个脚本的结果为 "20"+脚本标识(9F18) */
	private void runScripts(List<String[]> issuer, String template, StringBuilder results)
			throws CardException, IOException {
		for (String[] tlv : issuer) {
			if (!template.equals(tlv[0])) {
				continue;
			}
			// Each template adds "20" plus its 9F18 id, or "00000000" when it has none, after all
			// of its 86 commands are sent.
			String id = "00000000";
			for (String[] item : EmvTagReader.parse(ByteUtil.hexToBytes(tlv[1]))) {
				if ("9F18".equals(item[0])) {
					id = item[1];
				} else if ("86".equals(item[0])) {
					loadState = 1;
					card.transceive(ByteUtil.hexToBytes(item[1]));
				}
			}
			results.append("20").append(id);
		}
	}

	/** 格式1 (80) 的 GENERATE AC 应答：CID(1) ATC(2) AC(8) IAD */
	private void storeCryptogram(byte[] response) {
		split(EmvTagReader.parse(response), new String[] { "9F27", "9F36", "9F26", "9F10" },
				new int[] { 2, 4, 16, -1 });
	}

	/** 把格式1应答(标签80)的值按长度(16进制字符数，-1为余下全部)拆成各标签 */
	private static void split(List<String[]> tlvs, String[] tags, int[] lengths) {
		// Only a format-1 reply, whose first tag is 80, is split; a format-2 (77) reply already
		// stored its own tags during parsing.
		if (tlvs.isEmpty() || !"80".equals(tlvs.get(0)[0])) {
			return;
		}
		String value = tlvs.get(0)[1];
		int offset = 0;
		for (int i = 0; i < tags.length; i++) {
			// Lengths count hex characters. For a cryptogram value "80" + "0012" + 16 AC
			// characters + IAD, 9F27 gets "80", 9F36 gets "0012", 9F26 gets the next 16 characters
			// and 9F10 gets the rest.
			int end = lengths[i] < 0 ? value.length() : offset + lengths[i];
			EmvTagReader.put(tags[i], value.substring(offset, end));
			offset = end;
		}
	}

	/** 按数据对象列表(标签+长度)拼接终端数据，不足左补0，过长取右边 */
	private String buildDol(String dol) {
		StringBuilder data = new StringBuilder();
		byte[] list = ByteUtil.hexToBytes(dol);
		int i = 0;
		while (i < list.length) {
			int tagStart = i;
			// A first tag byte whose low five bits are all set continues with further bytes while
			// their high bit is set, so 9F 02 is one two-byte tag.
			if ((list[i++] & 0x1F) == 0x1F) {
				while ((list[i++] & 0x80) != 0) {
				}
			}
			String tag = dol.substring(tagStart * 2, i * 2);
			int size = (list[i++] & 0xFF) * 2;
			String value = terminal.containsKey(tag) ? terminal.get(tag) : "";
			while (value.length() < size) {
				value = "0" + value;
			}
			// DOL entry 9F02 06 wants 12 hex characters. "1000" becomes "000000001000", a longer
			// value keeps its rightmost 12, and an unknown tag becomes all zeros.
			data.append(value.substring(value.length() - size));
		}
		return data.toString();
	}

	/** 拼接标签的TLV，值取终端数据或卡片数据，没有的标签跳过 */
	private String buildTlv(String[] tags) {
		StringBuilder tlv = new StringBuilder();
		for (String tag : tags) {
			String value = terminal.containsKey(tag) ? terminal.get(tag) : EmvTagReader.getTagValue(tag);
			if (value != null) {
				tlv.append(tag).append(length(value)).append(value);
			}
		}
		return tlv.toString();
	}

	/** 16进制值的BER长度 */
	private static String length(String hexValue) {
		int size = hexValue.length() / 2;
		String len = ByteUtil.bytesToHex(new byte[] { (byte) size });
		// Sizes below 0x80 take one byte, and larger ones are prefixed with 81: 20 bytes give
		// "14", and 200 bytes give 81 then C8.
		return size < 0x80 ? len : "81" + len;
	}
}
