/*
 * Encrypts strings to Base64 text and back using Triple DES with one fixed key held in the class.
 * encrypt turns the string into bytes with the platform default charset, pads and encrypts them,
 * then MIME-Base64-encodes the result; decrypt reverses each step, so both sides must use the same
 * default charset.
 */
package net.bravidex.object;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

/**
 * this class does encryption and decryption of strings
 *
 */
public class CryptoHelper {
	
	// 24-byte Triple DES key
	private static SecretKeySpec desKey = new SecretKeySpec(new byte[] {
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
			}, "DESede");



	/**
	 * PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input encrypts to 8 bytes and an 8-byte
	 * input to 16.
	 */
	private static String transformation = "DESede/ECB/PKCS5Padding";
	
	public static String encrypt(String input) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, desKey);
		byte [] encrypted = cipher.doFinal(input.getBytes());
		return Base64.getMimeEncoder().encodeToString(encrypted);
	}
	
	public static String decrypt(String input) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, desKey);
		byte [] decrypted = cipher.doFinal(
				Base64.getMimeDecoder().decode(input));
		return new String(decrypted);
	}
	
}
