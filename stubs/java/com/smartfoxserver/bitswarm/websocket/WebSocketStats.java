// Stand-in for a host game server class (not the real host): only what this project calls.
package com.smartfoxserver.bitswarm.websocket;

import java.util.concurrent.atomic.AtomicLong;

public class WebSocketStats
{
	private final AtomicLong readBytes = new AtomicLong();
	private final AtomicLong readPackets = new AtomicLong();
	private final AtomicLong droppedInPackets = new AtomicLong();

	public void addReadBytes(long count)
	{
		readBytes.addAndGet(count);
	}

	public void addReadPackets(int count)
	{
		readPackets.addAndGet(count);
	}

	public void addDroppedInPacket()
	{
		droppedInPackets.incrementAndGet();
	}

	@Override
	public String toString()
	{
		return String.format("{WebSocketStats: read %s packets, %s bytes, dropped %s}", readPackets, readBytes, droppedInPackets);
	}
}
