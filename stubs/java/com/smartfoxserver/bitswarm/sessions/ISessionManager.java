// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions;

import com.smartfoxserver.bitswarm.websocket.IWebSocketChannel;

import java.io.IOException;

public interface ISessionManager
{
	ISession createWebSocketSession(IWebSocketChannel channel, String address);
	ISession createBlueBoxSession(String address);
	void addSession(ISession session);
	void onSocketDisconnected(ISession session) throws IOException;
	ISession getLocalSessionByHash(String hashId);
}
