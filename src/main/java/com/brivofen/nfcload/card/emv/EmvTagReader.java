/*
 * Static, synchronized store of every EMV tag value seen while reading. parse decodes BER-TLV into
 * a flat list in order of appearance, descending into constructed tags. Only after the whole
 * buffer decodes does it copy every pair into the map, with later duplicates overwriting earlier
 * ones.
 */
package com.brivofen.nfcload.card.emv;

import com.brivofen.nfcload.util.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读卡过程中取得的 EMV 标签值(16进制)
 */
public class EmvTagReader {
	private static final HashMap<String, String> tags = new HashMap<String, String>();

	public static String getTagValue(String tag) {
		synchronized (tags) {
			// Only the query is upper-cased; put and parse store keys exactly as given.
			return tags.get(tag.toUpperCase());
		}
	}

	public static void put(String tag, String value) {
		synchronized (tags) {
			tags.put(tag, value);
		}
	}

	public static void clear() {
		synchronized (tags) {
			tags.clear();
		}
	}

	/**
	 * 解析 BER-TLV 数据，构造标签同时展开其内容。所有标签值都保存下来，并按出现顺序返回 {标签, 值}。
	 */
	public static List<String[]> parse(byte[] data) {
		List<String[]> list = new ArrayList<String[]>();
		parse(data, 0, data.length, list);
		synchronized (tags) {
			for (String[] tlv : list) {
				tags.put(tlv[0], tlv[1]);
			}
		}
		return list;
	}

	private static void parse(byte[] data, int start, int end, List<String[]> list) {
		int i = start;
		while (i < end) {
			// 00 与 FF 为标签之间的填充字节
			if (data[i] == 0x00 || data[i] == (byte) 0xFF) {
				i++;
				continue;
			}
			int tagStart = i;
			// Bit 0x20 of the first tag byte marks a constructed tag. Its whole value is listed,
			// and its children are then parsed and listed after it.
			boolean constructed = (data[i] & 0x20) != 0;
			if ((data[i++] & 0x1F) == 0x1F) {
				while ((data[i++] & 0x80) != 0) {
				}
			}
			String tag = ByteUtil.bytesToHex(copy(data, tagStart, i));
			int length = data[i++] & 0xFF;
			// In the long form, 81 C8 means one length byte follows, giving 200.
			if (length > 0x80) {
				int count = length & 0x7F;
				length = 0;
				for (int n = 0; n < count; n++) {
					length = (length << 8) | (data[i++] & 0xFF);
				}
			}
			// A value that runs past the enclosing end throws IllegalArgumentException. Because
			// the map is filled only afterwards, nothing from that buffer is stored.
			if (i + length > end) {
				throw new IllegalArgumentException("TLV数据长度错误：" + tag);
			}
			list.add(new String[] { tag, ByteUtil.bytesToHex(copy(data, i, i + length)) });
			if (constructed) {
				parse(data, i, i + length, list);
			}
			i += length;
		}
	}

	private static byte[] copy(byte[] data, int from, int to) {
		byte[] out = new byte[to - from];
		System.arraycopy(data, from, out, 0, out.length);
		return out;
	}
}
