package com.raltero.magicarmobile.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES for the values the app keeps in its preferences (authcode, web_id, web_pass). The key is the
 * first 8 bytes of the string it is built from (the saved "macaddress"), zero-padded when shorter,
 * so a longer string with the same start gives the same key. Encrypt returns Base64 text.
 */
public class DescryptDES
{
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKey m_key;

	public DescryptDES(String key)
	{
		m_key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}

	public String Encrypt(String plain)
	{
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, m_key);
			byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns "" when the text was not encrypted with this key (or is empty, as an unset
	 * preference is).
	 */
	public String decrypt(String encrypted)
	{
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, m_key);
			byte[] out = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
			return new String(out, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return "";
		}
	}
}
