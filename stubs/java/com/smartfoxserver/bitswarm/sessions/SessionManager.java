// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions;

import com.smartfoxserver.bitswarm.core.BitSwarmEngine;
import com.smartfoxserver.bitswarm.websocket.IWebSocketChannel;
import com.smartfoxserver.v2.SmartFoxServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionManager implements ISessionManager
{
	private final Logger log = LoggerFactory.getLogger(getClass());
	private final Map<String, ISession> sessionsByHash = new ConcurrentHashMap<>();

	@Override
	public ISession createWebSocketSession(IWebSocketChannel channel, String address)
	{
		ISession session = new Session(address);
		session.setConnection(channel);
		return session;
	}

	@Override
	public ISession createBlueBoxSession(String address)
	{
		return new Session(address);
	}

	/**
	 * Registers the session, sends its hash to the client (the handshake) and logs it in as a guest.
	 */
	@Override
	public void addSession(ISession session)
	{
		sessionsByHash.put(session.getHashId(), session);
		log.info("Session added: " + session);

		SmartFoxServer sfs = SmartFoxServer.getInstance();
		boolean binary = sfs.getConfigurator().getServerSettings().webServer.useWSBinaryProtocol;
		session.write(binary ? session.getHashId().getBytes(StandardCharsets.UTF_8) : session.getHashId());
		// Unlike SmartFoxServer 2X, where a user exists only after the client sends a login
		// request, this stub logs every new session in as a guest straight away.
		sfs.getUserManager().login(session);
	}

	@Override
	public void onSocketDisconnected(ISession session)
	{
		if (sessionsByHash.remove(session.getHashId()) == null)
			return;

		BitSwarmEngine.getInstance().getSocketAcceptor().getConnectionFilter().removeAddress(session.getAddress());
		SmartFoxServer.getInstance().getUserManager().logout(session);
		log.info("Session removed: " + session);
	}

	@Override
	public ISession getLocalSessionByHash(String hashId)
	{
		return sessionsByHash.get(hashId);
	}
}
