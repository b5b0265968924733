package www.woon.com.cn.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * DES 加解密 (DES/ECB/PKCS5Padding, Base64 文本). 服务端回复和本地存储都用它.
 */
public class Encrypt {

	private static final byte[] KEY = { 'W', '0', 'o', 'n', 'M', 'a', '1', 'l' };
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String desEncrypt(String text) {
		return Base64.encodeToString(des(Cipher.ENCRYPT_MODE, text.getBytes(UTF8)), Base64.NO_WRAP);
	}

	public static String desDecrypt(String text) {
		return new String(des(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)), UTF8);
	}

	private static byte[] des(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "DES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
