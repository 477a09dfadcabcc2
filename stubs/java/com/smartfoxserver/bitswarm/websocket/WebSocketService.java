// Stand-in for a host game server class (not the real host): only what this project calls.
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
