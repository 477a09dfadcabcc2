// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.core;

import com.smartfoxserver.bitswarm.core.security.IConnectionFilter;

public class SocketAcceptor
{
	private final IConnectionFilter connectionFilter;

	public SocketAcceptor(IConnectionFilter connectionFilter)
	{
		this.connectionFilter = connectionFilter;
	}

	public IConnectionFilter getConnectionFilter()
	{
		return connectionFilter;
	}
}
