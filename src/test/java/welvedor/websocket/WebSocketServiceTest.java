/*
 * Tests the WebSocket endpoint through WsClient. The first message on a connection identifies the
 * session: hash text, or 32 bytes on the binary protocol. Text is echoed, and closing removes the
 * session. A wrong origin, the per-address limit, a wrong frame type or an oversized message
 * either closes the socket or drops the message. originRules checks DomainOriginChecker directly.
 */
package welvedor.websocket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.smartfoxserver.v2.SmartFoxServer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import host.TestHost;
import host.TestHost.WsClient;

public class WebSocketServiceTest
{
	private Server server;

	@AfterEach
	public void stop() throws Exception
	{
		if (server != null)
			server.stop();
	}

	@Test
	public void textIsEchoedAndClosingRemovesTheSession() throws Exception
	{
		server = TestHost.start();
		WsClient client = new WsClient(server, "http://localhost:8000");

		// The first text message is the session hash.
		String hash = (String) client.next();
		assertNotNull(SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(hash));

		client.socket.sendText("hello", true);
		assertEquals("hello", client.next());

		client.socket.sendClose(1000, "bye").get(5, TimeUnit.SECONDS);
		client.closed.get(5, TimeUnit.SECONDS);

		// Removal is not awaited by the close, so the test checks every 100 ms for up to 5 s.
		for (int i = 0; i < 50 && SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(hash) != null; i++)
			Thread.sleep(100);

		assertNull(SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(hash));
	}

	@Test
	public void compressedBinaryFrameIsEchoed() throws Exception
	{
		server = TestHost.start("websocket.binaryProtocol", "true");
		WsClient client = new WsClient(server, "http://game.example.com");
		assertEquals(32, ((byte[]) client.next()).length);

		byte[] payload = "binary hello".getBytes(StandardCharsets.UTF_8);
		Deflater deflater = new Deflater();
		deflater.setInput(payload);
		deflater.finish();
		// 100 bytes is room for the deflated 12-byte payload; size is the length actually
		// produced.
		byte[] compressed = new byte[100];
		int size = deflater.deflate(compressed);

		// The frame is one byte 0x20, a big-endian two-byte length of the compressed data, then
		// that data. The echo comes back uncompressed and equal to payload.
		ByteBuffer frame = ByteBuffer.allocate(3 + size).put((byte) 0x20).putShort((short) size).put(compressed, 0, size);
		client.socket.sendBinary(frame.flip(), true);

		assertArrayEquals(payload, (byte[]) client.next());

		// Text frame on the binary protocol
		client.socket.sendText("text", true);
		// Only closing is awaited; the close code is not checked.
		client.closed.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void refusalsCloseOrDrop() throws Exception
	{
		// One connection per address and a 10-byte request limit.
		server = TestHost.start("connectionsPerAddress", "1", "maxIncomingRequestSize", "10");

		// Origin not on the list
		WsClient stranger = new WsClient(server, "http://evil.org");
		stranger.closed.get(5, TimeUnit.SECONDS);
		assertTrue(stranger.received.isEmpty());

		WsClient client = new WsClient(server, "http://example.com");
		assertNotNull(client.next());

		// Over the per-address limit
		WsClient second = new WsClient(server, "http://localhost");
		second.closed.get(5, TimeUnit.SECONDS);

		// Too large: dropped, the socket stays open
		client.socket.sendText("more than ten bytes", true);
		client.socket.sendText("short", true);
		// Getting "short" back shows the larger message was dropped while the socket stayed open.
		assertEquals("short", client.next());

		// Binary frame on the text protocol
		client.socket.sendBinary(ByteBuffer.wrap(new byte[] { 0, 0, 1, 65 }), true);
		client.closed.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void originRules()
	{
		DomainOriginChecker checker = new DomainOriginChecker(List.of("localhost", "*.example.com", "bad*.org"));

		assertTrue(checker.checkOrigin("localhost"));
		// Matching ignores case.
		assertTrue(checker.checkOrigin("LOCALHOST"));
		assertTrue(checker.checkOrigin("a.example.com"));
		// "*.example.com" also matches the bare domain, but not a name that merely ends in
		// example.com.
		assertTrue(checker.checkOrigin("example.com"));
		assertFalse(checker.checkOrigin("badexample.com"));
		// A * that does not start the pattern does not match "bad.org", and a null origin is
		// refused.
		assertFalse(checker.checkOrigin("bad.org"));
		assertFalse(checker.checkOrigin(null));

		// An empty list allows every origin.
		assertTrue(new DomainOriginChecker(List.of()).checkOrigin("anything.net"));
	}
}
