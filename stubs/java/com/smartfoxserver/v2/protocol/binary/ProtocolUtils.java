// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.protocol.binary;

public class ProtocolUtils
{
	public static final int COMPRESSED_FLAG = 0x20;
	public static final int BIG_SIZED_FLAG = 0x08;

	/**
	 * Bit 0x20 of the first header byte: the payload is zlib-compressed; bit 0x08: the size that
	 * follows is a 4-byte int, else a 2-byte short.
	 */
	public static PacketHeader decodeFirstHeaderByte(byte headerByte)
	{
		return new PacketHeader((headerByte & COMPRESSED_FLAG) != 0, (headerByte & BIG_SIZED_FLAG) != 0);
	}

	public static class PacketHeader
	{
		private final boolean compressed;
		private final boolean bigSized;

		public PacketHeader(boolean compressed, boolean bigSized)
		{
			this.compressed = compressed;
			this.bigSized = bigSized;
		}

		public boolean isCompressed()
		{
			return compressed;
		}

		public boolean isBigSized()
		{
			return bigSized;
		}
	}
}
