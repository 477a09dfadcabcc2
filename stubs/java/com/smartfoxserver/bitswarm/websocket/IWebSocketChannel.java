// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.websocket;

import com.smartfoxserver.bitswarm.sessions.ISession;

import java.net.SocketAddress;

public interface IWebSocketChannel
{
	SocketAddress getLocalAddress();
	SocketAddress getRemoteAddress();
	ISession getSFSSession();
	Object getWSSession();
	void write(byte[] message);
	void write(String message);
	void close();
}
