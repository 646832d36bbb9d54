/*
 * Triple DES in ECB mode with no cipher padding. encryptPaddedHex zero-pads UTF-8 text to a
 * multiple of 8 bytes, encrypts it with a hex key and returns upper-case hex. decryptHex goes from
 * hex to hex and keeps any padding bytes. encrypt and decrypt print their errors and return null,
 * and encryptPaddedHex turns any exception into a null result.
 */
package com.brivofen.nfc.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES密码算法处理类
 */
public class TripleDesCipher {

    /**
     * 3des加密，进行16进制编码
     *
     * @param hexKey 16进制密钥
     * @param data   待加密数据
     * @return
     */
    public static String encryptPaddedHex(String hexKey, String data) {
        String result = null;
        try {
            byte[] key = ByteUtils.hexToBytes(hexKey);
            byte[] rawData = data.getBytes("UTF-8");

            // 按照（8的整数倍）进行数据补全，填充0x00
            int dataLen = rawData.length;
            // Always adds one to eight zero bytes: 5 bytes become 8, and 8 bytes become 16, a
            // whole extra block.
            int totalLen = (8 - dataLen % 8) + dataLen;
            byte[] paddedData = new byte[totalLen];
            Arrays.fill(paddedData, (byte) 0x00);
            System.arraycopy(rawData, 0, paddedData, 0, rawData.length);

            // If encrypt returns null, toHexString throws and the empty catch leaves the result as
            // null.
            return ByteUtils.toHexString(encrypt(key, paddedData));
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 3des加密
     *
     * @param key  密钥
     * @param data 待加密数据
     * @return
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        Cipher c1;
        try {
            // The key bytes must have a length the DESede provider accepts; otherwise init throws
            // and null is returned.
            SecretKeySpec myKey = new SecretKeySpec(key, "DESede");
            // 创建密码器
            c1 = Cipher.getInstance("DESede/ECB/NoPadding");
            c1.init(Cipher.ENCRYPT_MODE, myKey);

            // 加密，并返回
            return c1.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The hex must decode to a multiple of 8 bytes. When decrypt returns null, the exception from
     * toHexString is not caught here and reaches the caller.
     */
    public static String decryptHex(String hexKey, String data) throws UnsupportedEncodingException {
        byte[] key = ByteUtils.hexToBytes(hexKey);
        byte[] rawData = ByteUtils.hexToBytes(data);
        return ByteUtils.toHexString(decrypt(key, rawData));
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        Cipher c1;
        try {
            SecretKeySpec myKey = new SecretKeySpec(key, "DESede");
            // 创建密码器
            c1 = Cipher.getInstance("DESede/ECB/NoPadding");
            c1.init(Cipher.DECRYPT_MODE, myKey);

            // 解密，并返回
            return c1.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
