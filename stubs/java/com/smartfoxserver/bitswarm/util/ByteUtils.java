// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.util;

public class ByteUtils
{
	/**
	 * Hex dump, 16 bytes a line.
	 */
	public static String fullHexDump(byte[] data)
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < data.length; i++)
			sb.append(String.format("%02X", data[i])).append(i % 16 == 15 ? '\n' : ' ');

		return sb.toString();
	}
}
