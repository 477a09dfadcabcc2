// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.io;

import com.smartfoxserver.bitswarm.data.IPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each packet read and writes its data back to its sender.
 */
public class EchoProtocolCodec implements IProtocolCodec
{
	private final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public void onPacketRead(IPacket packet)
	{
		log.info("Packet read: " + packet);
		packet.getSender().write(packet.getData());
	}
}
