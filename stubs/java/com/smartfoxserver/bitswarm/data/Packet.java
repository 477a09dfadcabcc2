// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.data;

import com.smartfoxserver.bitswarm.sessions.ISession;

public class Packet implements IPacket
{
	private Object data;
	private ISession sender;
	private int originalSize;
	private TransportType transportType;

	@Override
	public Object getData()
	{
		return data;
	}

	@Override
	public void setData(Object data)
	{
		this.data = data;
	}

	@Override
	public ISession getSender()
	{
		return sender;
	}

	@Override
	public void setSender(ISession sender)
	{
		this.sender = sender;
	}

	@Override
	public void setOriginalSize(int originalSize)
	{
		this.originalSize = originalSize;
	}

	@Override
	public void setTransportType(TransportType transportType)
	{
		this.transportType = transportType;
	}

	@Override
	public String toString()
	{
		return String.format("{Packet: %s, %s bytes, from %s}", transportType, originalSize, sender);
	}
}
