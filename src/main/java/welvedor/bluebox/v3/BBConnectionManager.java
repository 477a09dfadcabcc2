/*
 * One shared registry maps tunnel session ids to BBClient objects. createClient checks the address
 * with the host's connection filter, makes a host session tied to a new client and registers both.
 * getClient looks a client up by id, and removeClient drops it and reports its session as
 * disconnected to the host's session manager.
 */
package welvedor.bluebox.v3;

import com.smartfoxserver.bitswarm.core.BitSwarmEngine;
import com.smartfoxserver.bitswarm.exceptions.RefusedAddressException;
import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.bitswarm.sessions.ISessionManager;
import com.smartfoxserver.bitswarm.sessions.bluebox.BBStats;
import com.smartfoxserver.bitswarm.sessions.bluebox.IBBConnectionManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welvedor.bluebox.v3.data.BBClient;

/**
 * Keeps the HTTP tunnel clients by their session id.
 */
public class BBConnectionManager implements IBBConnectionManager {

	private static final BBConnectionManager instance = new BBConnectionManager();

	private final Map<String, BBClient> clients = new ConcurrentHashMap<String, BBClient>();
	private final BBStats bbStats = new BBStats();

	public static BBConnectionManager getInstance() {
		return instance;
	}

	@Override
	public BBStats getBBStats() {
		return bbStats;
	}

	/*
	 * Makes a host session for the address and a client on it, then registers the session with
	 * the host, which may write to the client at once.
	 */
	public BBClient createClient(String remoteAddress) throws RefusedAddressException {
		BitSwarmEngine engine = BitSwarmEngine.getInstance();
		// A refused address throws here, before any session or client exists, so nothing has to be
		// undone.
		engine.getSocketAcceptor().getConnectionFilter().validateAndAddAddress(remoteAddress);

		ISession session = engine.getSessionManager().createBlueBoxSession(remoteAddress);
		BBClient client = new BBClient(session, remoteAddress);
		// The connection is set before addSession, so a write the host makes right after
		// registration has a client to reach.
		session.setConnection(client);

		clients.put(client.getSessionId(), client);
		engine.getSessionManager().addSession(session);
		return client;
	}

	public BBClient getClient(String sessionId) {
		return clients.get(sessionId);
	}

	public void removeClient(BBClient client) throws IOException {
		// Dropping the map entry first means any later request with this id gets "Unknown session"
		// in BBServlet, even while the host is still handling the disconnect.
		clients.remove(client.getSessionId());

		ISession session = client.getSession();
		session.setConnected(false);

		ISessionManager sessionManager = BitSwarmEngine.getInstance().getSessionManager();
		sessionManager.onSocketDisconnected(session);
	}
}
