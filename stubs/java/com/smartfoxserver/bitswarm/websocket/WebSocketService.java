// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.websocket;

import com.smartfoxserver.bitswarm.io.IProtocolCodec;

public class WebSocketService
{
	private final WebSocketStats webSocketStats = new WebSocketStats();
	private final IProtocolCodec protocolCodec;

	public WebSocketService(IProtocolCodec protocolCodec)
	{
		this.protocolCodec = protocolCodec;
	}

	public WebSocketStats getWebSocketStats()
	{
		return webSocketStats;
	}

	public IProtocolCodec getProtocolCodec()
	{
		return protocolCodec;
	}
}
