package com.raltero.magicarmobile.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) of the IMEI that the telecom activation page takes as imei_key.
 * The key is the telecom partner's and is not in the first commit: like the page's bp_cd, it is a
 * placeholder here. The IV is the key's first 16 bytes; the result is URL-safe Base64.
 */
public class AES256Util
{
	private static final String KEY = "YOUR_AES256_KEY_OF_32_CHARACTERS";

	private final SecretKeySpec m_key;
	private final IvParameterSpec m_iv;

	public AES256Util()
	{
		byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
		m_key = new SecretKeySpec(key, "AES");
		m_iv = new IvParameterSpec(Arrays.copyOf(key, 16));
	}

	public String encrypt(String plain) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, m_key, m_iv);
		byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
