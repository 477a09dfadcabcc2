// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.protocol.binary;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class DefaultPacketCompressor
{
	/**
	 * zlib uncompress.
	 */
	public byte[] uncompress(byte[] data) throws DataFormatException
	{
		Inflater inflater = new Inflater();
		inflater.setInput(data);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];

		while (!inflater.finished())
		{
			int count = inflater.inflate(buf);

			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				throw new DataFormatException("Truncated compressed data");

			out.write(buf, 0, count);
		}

		inflater.end();
		return out.toByteArray();
	}
}
