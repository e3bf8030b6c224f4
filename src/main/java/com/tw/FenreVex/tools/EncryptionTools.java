/*
 * Encrypts and decrypts text with DES in CBC mode, using a fixed key and IV, and carries the
 * ciphertext as uppercase hexadecimal. encrypt turns UTF-8 text into cipher bytes and then into
 * hex through bytesToString; decrypt reverses this with StringToBytes before deciphering.
 * input2byte separately reads a whole stream into a byte array.
 */
package com.tw.FenreVex.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * 加密和解密
 */
public class EncryptionTools {
	/**
	 * Eight bytes, the DES block size that CBC needs for its IvParameterSpec.
	 */
	final static private byte[] iv = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
			0x07, 0x08 };
	final static private String algorithm = "DES/CBC/PKCS5Padding";
	final static private String desKey = "CHANGEME";
	final static private String baseAlgorithm = "DES";

	final static private String encoding = "utf-8";

	public EncryptionTools() {
	}

	// 加密
	public static String encrypt(String originalText) throws Exception {
		// 输入原文字符串，返回密文字符串
		byte[] encryptOut = null;
		byte[] originalTextByte = originalText.getBytes(encoding);
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		// The key bytes use the platform default charset, while the text uses utf-8.
		SecretKeySpec key = new SecretKeySpec(desKey.getBytes(), baseAlgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
		encryptOut = cipher.doFinal(originalTextByte);
		return (bytesToString(encryptOut)); // 加密
	}

	// 解密
	public static String decrypt(String encryptText) throws Exception {
		// 输入密文字符串，返回原文字符串
		byte[] decryptOut = null;
		// The hex is decoded before deciphering; doFinal throws if the byte count is not a
		// multiple of 8 or the padding is bad, and a null input throws inside StringToBytes.
		byte[] encryptTextByte = StringToBytes(encryptText);
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec(desKey.getBytes(), baseAlgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
		decryptOut = cipher.doFinal(encryptTextByte);
		return (new String(decryptOut, encoding));
	}

	// 将字节數組轉換成字符串，每個字節存儲爲兩個16進制的字符串

	private static String bytesToString(byte[] barray) {
		// Each byte becomes two uppercase hex digits, high nibble first; e.g. byte -1 gives
		// byteToShort 255, so sl 15 and sr 15, giving "FF", while 0x3A gives sl 3 and sr 10,
		// giving "3A".
		byte bt;
		short sr, sl;
		char cr, cl;

		String str = new String("");
		for (int i = 0; i < barray.length; i++) {
			bt = barray[i];
			sr = byteToShort(bt);
			sr = (short) (sr & 0x000f);
			sl = byteToShort(bt);
			sl = (short) (sl & 0x00f0);
			sl = (short) (sl >> 4);

			if (sl >= 0 && sl <= 9)
				cl = (char) (sl + 0x30);
			else
				cl = (char) (sl + 0x41 - 10);
			if (sr >= 0 && sr <= 9)
				cr = (char) (sr + 0x30);
			else
				cr = (char) (sr + 0x41 - 10);
			str = str + cl;
			str = str + cr;
		}
		return str;
	}

	private static byte[] StringToBytes(String str) {
		// An odd-length input drops its last character, because the count rounds down.
		byte[] b = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			short sr, sl;
			char cr, cl;
			cl = str.charAt(2 * i);
			cr = str.charAt(2 * i + 1);

			if (cl >= 0x30 && cl <= 0x39)
				sl = (short) (cl - 0x30);
			else if (cl >= 0x41 && cl <= 0x46)
				sl = (short) (cl - 0x41 + 0x0a);
			else if (cl >= 0x61 && cl <= 0x66)
				sl = (short) (cl - 0x61 + 0x0a);
			else
				sl = 0;
			// A high character outside 0-9, A-F and a-f has already become 0, so only that nibble
			// is lost.
			sl = (short) (sl << 4);

			if (cr >= 0x30 && cr <= 0x39)
				sr = (short) (cr - 0x30);
			else if (cr >= 0x41 && cr <= 0x46)
				sr = (short) (cr - 0x41 + 0x0a);
			else if (cr >= 0x61 && cr <= 0x66)
				sr = (short) (cr - 0x61 + 0x0a);
			else {
				// A bad low character clears both nibbles, so "1Z" decodes to 0 while "Z1" decodes
				// to 0x01.
				sl = 0;
				sr = 0;
			}

			sr = (short) (sl | sr);
			b[i] = shortToByte(sr);
		}
		return b;
	}

	/**
	 * Keeps the low 8 bits and returns the signed byte with the same bit pattern; e.g. 171 (0xAB)
	 * becomes 128|43, which is -85.
	 */
	private static byte shortToByte(short v) {

		byte valueB;
		int baseL;
		short shortValue;

		shortValue = (short) (v & 0xff);
		baseL = 128;
		if (shortValue <= 127) {
			valueB = (byte) shortValue;
		} else {
			valueB = (byte) (baseL | ((byte) (shortValue - baseL)));
		}

		return valueB;
	}

	/**
	 * E.g. -1 has bit 7 set, its low seven bits are 127, and adding 128 gives 255; values 0..127
	 * pass through unchanged.
	 */
	public static short byteToShort(byte value) { // 字节转换为无符号短整型

		short lowB;
		int baseH;
		short vaule;
		baseH = 128;
		if ((value & baseH) != 0) {
			lowB = (byte) (value & 0x7f);
			vaule = (short) (lowB + baseH);
		} else {
			vaule = (short) value;
		}

		return vaule;
	}

	/** 将InputStream转换成byte数组 */
	public static final byte[] input2byte(InputStream inStream)
			throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		// Reads in 100-byte chunks until read returns -1 at the end of the stream; the stream is
		// left open for the caller to close.
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		return swapStream.toByteArray();
	}
}
