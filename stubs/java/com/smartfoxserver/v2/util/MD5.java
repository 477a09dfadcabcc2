// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
	private static final MD5 instance = new MD5();

	public static MD5 getInstance()
	{
		return instance;
	}

	/**
	 * The MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits.
	 */
	public String getHash(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();

			for (byte b : digest)
				sb.append(String.format("%02x", b));

			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
