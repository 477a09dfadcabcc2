// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.protocol.binary;

public class CryptoKey
{
	private final byte[] key;
	private final byte[] iv;

	public CryptoKey(byte[] key, byte[] iv)
	{
		this.key = key;
		this.iv = iv;
	}

	/**
	 * The key, then the IV.
	 */
	public byte[] combinedBytes()
	{
		byte[] combined = new byte[key.length + iv.length];
		System.arraycopy(key, 0, combined, 0, key.length);
		System.arraycopy(iv, 0, combined, key.length, iv.length);
		return combined;
	}
}
