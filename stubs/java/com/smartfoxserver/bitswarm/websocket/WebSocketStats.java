// Stand-in for the host game server (not the real one): only what this project calls.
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
}
