/*
 * End-to-end tests of the HTTP tunnel, plus a direct check of BBMessageCodec. Each tunnel test
 * starts its own host, which is stopped after it. Replies are raw "command|data" strings: send
 * posts a body and returns the reply text, and decode turns a reply's base64 data back into text.
 */
package welvedor.bluebox.v3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.smartfoxserver.v2.SmartFoxServer;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import host.TestHost;
import welvedor.bluebox.v3.data.BBClient;
import welvedor.bluebox.v3.data.BBMessage;
import welvedor.bluebox.v3.data.IBBMessage;
import welvedor.bluebox.v3.protocol.BBMessageCodec;
import welvedor.bluebox.v3.protocol.BBProtocolException;

public class BBServletTest
{
	private Server server;

	@AfterEach
	public void stop() throws Exception
	{
		if (server != null)
			server.stop();
	}

	@Test
	public void tunnelConnectsEchoesAndDisconnects() throws Exception
	{
		server = TestHost.start();
		// The connect reply is "connect|<id>", so the id is everything after that prefix.
		String id = send("null|connect|null").substring("connect|".length());

		// The first poll returns the new session's hash, which must then be known to the host's
		// session manager.
		String hash = decode(send(id + "|poll|null"));
		assertNotNull(SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(hash));

		// data answers at once with an empty reply; the echo only comes back through the next
		// poll.
		assertEquals("data|null", send(id + "|data|" + encode("hello")));
		assertEquals("hello", decode(send(id + "|poll|null")));

		// A parked poll is answered as soon as the echo arrives
		CompletableFuture<HttpResponse<String>> parked = HttpClient.newHttpClient().sendAsync(TestHost.request(server, "/BlueBox", "text/plain", id + "|poll|null"), HttpResponse.BodyHandlers.ofString());
		// The pause lets the server park the poll before the data arrives, so the echo has to
		// resume a suspended request rather than fill the queue first.
		Thread.sleep(300);
		send(id + "|data|" + encode("later"));
		assertEquals("later", decode(parked.get(5, TimeUnit.SECONDS).body()));

		assertEquals("disconnect|null", send(id + "|disconnect|null"));
		assertNull(SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(hash));
		assertEquals("Unknown session", decode(send(id + "|poll|null")));
	}

	@Test
	public void malformedAndUnknownRequestsAreRefused() throws Exception
	{
		server = TestHost.start();

		assertEquals("Malformed request", decode(send("garbage")));
		// An empty data slot is malformed; the text null is how a request carries no data.
		assertEquals("Malformed request", decode(send("abc|data|")));
		assertEquals("Malformed request", decode(send("abc|data|not*base64")));
		assertEquals("Unknown session", decode(send("abc|poll|null")));
	}

	@Test
	public void clientOverTheQueueLimitIsDisconnected() throws Exception
	{
		server = TestHost.start();
		String id = send("null|connect|null").substring("connect|".length());
		BBClient client = BBConnectionManager.getInstance().getClient(id);

		// The loop runs i from 0 to 250 inclusive, enqueuing 251 one-byte messages.
		for (int i = 0; i <= 250; i++)
			client.enqueueMessage(new byte[] { 1 });

		// The test waits up to 5 s, checking every 100 ms, for the flag to become -1 rather than
		// expecting it at once.
		for (int i = 0; i < 50 && client.getLastActivityTime() != -1; i++)
			Thread.sleep(100);

		assertEquals(-1, client.getLastActivityTime());
		// The next request meets the flag, removes the client and answers "Disconnected", so the
		// id is gone afterwards.
		assertEquals("Disconnected", decode(send(id + "|poll|null")));
		assertNull(BBConnectionManager.getInstance().getClient(id));
	}

	@Test
	public void codecReadsRequestsAndWritesReplies() throws Exception
	{
		BBMessageCodec codec = new BBMessageCodec();

		IBBMessage msg = codec.decode("abc|data|aGk=");
		assertEquals("abc", msg.getSessionId());
		assertEquals("data", msg.getCommand());
		assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), msg.getMessage());

		msg = codec.decode("null|connect|null");
		assertNull(msg.getSessionId());
		assertNull(msg.getMessage());

		assertThrows(BBProtocolException.class, () -> codec.decode("abc|cmd|"));

		// A connect reply carries the session id as plain text in the data slot. Other replies
		// drop the session id and base64 their data, or write null.
		assertEquals("connect|abc", codec.encode(new BBMessage("abc", "connect", null)));
		assertEquals("poll|aGk=", codec.encode(new BBMessage("abc", "poll", "hi".getBytes(StandardCharsets.UTF_8))));
		assertEquals("poll|null", codec.encode(new BBMessage("abc", "poll", null)));
	}

	private String send(String body) throws Exception
	{
		return TestHost.post(server, "/BlueBox", "text/plain", body).body();
	}

	private static String encode(String text)
	{
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The text of a reply's data. */
	private static String decode(String reply)
	{
		return new String(Base64.getDecoder().decode(reply.substring(reply.indexOf('|') + 1)), StandardCharsets.UTF_8);
	}
}
