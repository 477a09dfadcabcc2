// Stand-in for a host game server class (not the real host): only what this project calls.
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

	@Override
	public String toString()
	{
		return String.format("{BBStats: written %s packets, %s bytes}", writtenPackets, writtenBytes);
	}
}
