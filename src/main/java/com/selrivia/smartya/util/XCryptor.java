/*
 * Encrypts a byte array with DES in ECB mode and PKCS5 padding, and turns any failure in setting
 * up the key or cipher, or in encrypting, into an XCryptionException.
 */
package com.selrivia.smartya.util;

import com.selrivia.smartya.exception.XCryptionException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密。Mode DES/ECB/PKCS5Padding; the key is the first 8 bytes of the given key, which must
 * hold at least 8. The server decrypts with the same key and mode.
 */
public class XCryptor {

	public static byte[] encryptBytesForDES(byte[] data, byte[] key) throws XCryptionException {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec throws when key holds fewer than 8 bytes, and the catch below reports
			// that as an encryption failure.
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// The cause goes into the message text only; it is not chained.
			throw new XCryptionException("DES encryption failed: " + e);
		}
	}
}
