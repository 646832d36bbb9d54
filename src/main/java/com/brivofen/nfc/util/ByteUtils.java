/*
 * Helpers for byte and hex data. toHexString and hexToBytes convert between byte arrays and
 * upper-case hex, and xorHex combines two hex strings byte by byte through both of them. The
 * remaining methods format the current local time and date, and read a big-endian unsigned 16-bit
 * value.
 */
package com.brivofen.nfc.util;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtils {

    public static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, for example (byte)-1 becomes
            // "ff"; single digits get a leading zero, so 0x0A becomes "0a". The whole result is
            // uppercased.
            String s = Integer.toHexString(0xFF & bytes[i]);
            if (s.length() < 2) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase();
    }

    public static byte[] hexToBytes(String hexString) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Consumes two characters per byte. A string of odd length makes the last substring call
        // throw, and a non-hex pair throws NumberFormatException.
        for (int i = 0; i < hexString.length(); i += 2) {
            String byteString = hexString.substring(i, i + 2);
            int byteValue = Integer.parseInt(byteString, 16) & 0xFF;
            baos.write(byteValue);
        }
        return baos.toByteArray();
    }

    public static String xorHex(String a, String b) {
        // 将传入的两个十六进制的字符串转换为字节数组
        byte baseBytes[] = hexToBytes(a);
        byte initDataBytes[] = hexToBytes(b);

        byte[] xorBytes = new byte[baseBytes.length];
        // The output length follows a; if b is shorter the loop throws, and if b is longer its
        // extra bytes are ignored.
        for (int i = 0; i < baseBytes.length; i++) {
        	xorBytes[i] = (byte) (baseBytes[i] ^ initDataBytes[i]);
        }

        return toHexString(xorBytes);
    }

    /**
     * 获取当前系统时间字符串，格式为"HHmmss"
     *
     * @return
     */
    public static String currentTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss"); // 小写的mm表示的是分钟
        return sdf.format(date);
    }

    /**
     * 获取当前系统日期字符串，格式为"yyMMdd"
     *
     * @return
     */
    public static String currentDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        return sdf.format(date);
    }
    

    /**
     * Returns -1 when fewer than two bytes remain after offset. For example, {0x12, 0xFF} gives
     * 0x12 << 8 = 4608, then adds -1 + 256, for 4863 = 0x12FF.
     */
    public static int readUnsignedShort(byte[] buffer, int offset) {
        if (buffer.length - offset < 2) {
            return -1;
        }
        int value;
        if (buffer[offset] < 0) {
            value = (buffer[offset] + 256) << 8;
        } else {
            value = buffer[offset] << 8;
        }
        value += buffer[offset + 1];
        if (buffer[offset + 1] < 0) {
            value += 256;
        }
        return value;
    }

}
