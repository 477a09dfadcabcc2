// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.core;

import com.smartfoxserver.bitswarm.core.security.ConnectionFilter;
import com.smartfoxserver.bitswarm.io.EchoProtocolCodec;
import com.smartfoxserver.bitswarm.io.IProtocolCodec;
import com.smartfoxserver.bitswarm.sessions.ISessionManager;
import com.smartfoxserver.bitswarm.sessions.SessionManager;
import com.smartfoxserver.bitswarm.websocket.WebSocketService;
import com.smartfoxserver.v2.config.Configurator.ServerSettings;

public class BitSwarmEngine
{
	private static volatile BitSwarmEngine instance;

	private final ServerSettings configuration;
	private final SocketAcceptor socketAcceptor;
	private final ISessionManager sessionManager = new SessionManager();
	/**
	 * The codec here writes each packet's data straight back to its sender, unlike the host's
	 * codec, which decodes packets into requests for the server.
	 */
	private final IProtocolCodec protocolCodec = new EchoProtocolCodec();
	private final WebSocketService webSocketService = new WebSocketService(protocolCodec);

	private BitSwarmEngine(ServerSettings settings)
	{
		configuration = settings;
		socketAcceptor = new SocketAcceptor(new ConnectionFilter(settings.connectionsPerAddress));
	}

	public static void start(ServerSettings settings)
	{
		instance = new BitSwarmEngine(settings);
	}

	public static BitSwarmEngine getInstance()
	{
		return instance;
	}

	public ServerSettings getConfiguration()
	{
		return configuration;
	}

	public SocketAcceptor getSocketAcceptor()
	{
		return socketAcceptor;
	}

	public ISessionManager getSessionManager()
	{
		return sessionManager;
	}

	public IProtocolCodec getProtocolCodec()
	{
		return protocolCodec;
	}

	public Object getServiceByName(String name)
	{
		return "webSocketEngine".equals(name) ? webSocketService : null;
	}
}
