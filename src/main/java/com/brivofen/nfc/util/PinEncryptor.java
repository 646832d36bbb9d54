/*
 * Builds a PIN block, optionally XORs it with twelve card-number digits, and returns it as hex
 * after Triple DES encryption with the hex key. For example, PIN "123456" gives the block
 * "06123456FFFFFFFF".
 */
package com.brivofen.nfc.util;

/**
 * 密码加密：ANSI X9.8 格式的密码块，用3DES加密，16进制
 */
public class PinEncryptor {

    /**
     * @param hexKey 16进制密钥
     * @param pin    密码
     * @param pan    卡号，为 null 时密码块不与卡号异或
     */
    public static String encrypt(String hexKey, String pin, String pan) {
        StringBuilder block = new StringBuilder("0").append(pin.length()).append(pin);
        while (block.length() < 16) {
            block.append('F');
        }
        String pinBlock = block.toString();
        if (pan != null) {
            // Takes the twelve digits before the last one, so pan needs at least 13 characters.
            // For "6222021234567890", substring(3, 15) is "202123456789", which is XORed as
            // "0000202123456789".
            String digits = pan.substring(pan.length() - 13, pan.length() - 1);
            pinBlock = ByteUtils.xorHex(pinBlock, "0000" + digits);
        }
        return ByteUtils.toHexString(TripleDesCipher.encrypt(ByteUtils.hexToBytes(hexKey),
                ByteUtils.hexToBytes(pinBlock)));
    }
}
