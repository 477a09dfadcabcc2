// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions.bluebox;

import java.util.concurrent.atomic.AtomicLong;

public class BBStats
{
	private final AtomicLong writtenPackets = new AtomicLong();
	private final AtomicLong writtenBytes = new AtomicLong();

	public void addWrittenPacket(int size)
	{
		writtenPackets.incrementAndGet();
		writtenBytes.addAndGet(size);
	}
}
