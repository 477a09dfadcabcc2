/*
 * Tests the key endpoint. With welvedor.crypto.nossl set, a known session hash gets a 32-byte
 * base64 key once and its session is marked encrypted. Without that property, plain HTTP gets an
 * empty body and the session stays unencrypted.
 */
package welvedor.secure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.SmartFoxServer;

import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import host.TestHost;
import host.TestHost.WsClient;

public class CryptoKeyManagerTest
{
	private static final String FORM = "application/x-www-form-urlencoded";

	private Server server;

	@AfterEach
	public void stop() throws Exception
	{
		// The property is cleared after each test so it cannot carry into the next one.
		System.clearProperty("welvedor.crypto.nossl");
		server.stop();
	}

	@Test
	public void keyIsIssuedOnceForAKnownSession() throws Exception
	{
		System.setProperty("welvedor.crypto.nossl", "true");
		server = TestHost.start();
		// The first WebSocket message is the new session's hash, which is used as the SessToken.
		String hash = (String) new WsClient(server, "http://localhost").next();

		String body = TestHost.post(server, "/CryptoManager", FORM, "SessToken=" + hash).body();
		assertEquals(32, Base64.getDecoder().decode(body).length);
		assertTrue(SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(hash).isEncrypted());

		// Already encrypted, unknown and missing tokens: empty body
		assertEquals("", TestHost.post(server, "/CryptoManager", FORM, "SessToken=" + hash).body());
		assertEquals("", TestHost.post(server, "/CryptoManager", FORM, "SessToken=unknown").body());
		assertEquals("", TestHost.post(server, "/CryptoManager", FORM, "").body());
	}

	@Test
	public void plainHttpGetsNoKey() throws Exception
	{
		server = TestHost.start();
		String hash = (String) new WsClient(server, "http://localhost").next();
		ISession session = SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(hash);

		assertEquals("", TestHost.post(server, "/CryptoManager", FORM, "SessToken=" + hash).body());
		assertFalse(session.isEncrypted());
	}
}
