/*
 * Byte, hex and clock helpers: a big-endian two-byte read, hex conversion both ways, the current
 * date and time as digit strings, and a check that rejects null, empty and the text null.
 */
package com.brivofen.nfcload.util;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtil {
	/**
	 * Reads two bytes big-endian as 0 to 65535, or returns -1 when fewer than two remain. For
	 * {0x01, 0xF4}: 1 shifted gives 256, adding -12 gives 244, and adding 256 gives 500.
	 */
	public static int readUnsignedShort(byte[] data, int off) {
		if (data.length - off < 2)
			return -1;
		int n = (data[off] < 0 ? data[off] + 256 : data[off]) << 8;
		n += data[off + 1];
		if (data[off + 1] < 0) {
			n = n + 256;
		}
		return n;
	}
	
	public static String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        return sdf.format(new Date());
   }

	public static String bytesToHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			// Bytes are signed, so 256 is added to negatives; 0x0A and 0xFF become 0A and FF.
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(digital));
		}
		return hex.toString().toUpperCase();
	}

	public static byte[] hexToBytes(String hexstr) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads two characters per byte, so an odd length makes substring throw and a non-hex pair
		// throws NumberFormatException.
		for (int i = 0; i < hexstr.length(); i += 2) {
			out.write(Integer.parseInt(hexstr.substring(i, i + 2), 16) & 0xff);
		}
		return out.toByteArray();
	}
	
	public static String getCurrentTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return sdf.format(new Date());
   }
	
	public static boolean isValidString(String sval){
		boolean valid=true;
		
		if(sval==null){
			valid=false;
		}else if("".equals(sval)){
			valid=false;
		}else if("null".equals(sval)){
			valid=false;
		}
		
		return valid;
	}
}
