/*
 * Test helpers that boot the host and talk to it, either with plain HTTP POSTs through
 * java.net.http or with WsClient. WsClient queues each text or binary message for tests to take in
 * order, and completes a future when the socket closes or fails.
 */
package host;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Starts the host as Main does, from stubs/server.properties with a free port and the given
 * overrides (name, value, ...), and talks to it as a WebSocket client.
 */
public class TestHost
{
	public static Server start(String... overrides) throws Exception
	{
		Properties settings = Main.load("stubs/server.properties");
		// Port 0 lets the OS pick a free port, which url later reads back from the first
		// connector.
		settings.setProperty("http.port", "0");

		// Overrides are name, value pairs applied after the file and the port, so they win over
		// both. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < overrides.length; i += 2)
			settings.setProperty(overrides[i], overrides[i + 1]);

		return Main.start(settings);
	}

	public static String url(Server server, String path)
	{
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	public static HttpRequest request(Server server, String path, String contentType, String body)
	{
		return HttpRequest.newBuilder(URI.create(url(server, path))).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
	}

	public static HttpResponse<String> post(Server server, String path, String contentType, String body) throws Exception
	{
		return HttpClient.newHttpClient().send(request(server, path, contentType, body), HttpResponse.BodyHandlers.ofString());
	}

	public static class WsClient implements WebSocket.Listener
	{
		public final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
		public final CompletableFuture<Integer> closed = new CompletableFuture<>();
		public WebSocket socket;

		public WsClient(Server server, String origin, String... headers)
		{
			try
			{
				WebSocket.Builder builder = HttpClient.newHttpClient().newWebSocketBuilder().header("Origin", origin);

				for (int i = 0; i < headers.length; i += 2)
					builder.header(headers[i], headers[i + 1]);

				// The URL is turned into a ws URL by replacing the text "http", and the handshake
				// gets up to 5 s.
				socket = builder.buildAsync(URI.create(url(server, "/websocket").replace("http", "ws")), this).get(5, TimeUnit.SECONDS);
			}
			catch (Exception e)
			{
				// A failed or refused handshake leaves socket null and completes closed with -1,
				// so tests see a refusal as closed completing.
				closed.complete(-1);
			}
		}

		/** The next text (String) or binary (byte[]) message, or null after 5 s. */
		public Object next() throws InterruptedException
		{
			return received.poll(5, TimeUnit.SECONDS);
		}

		@Override
		public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last)
		{
			// The text is queued whether or not last is set, so each fragment of a split message
			// becomes its own item.
			received.add(data.toString());
			// Each request(1) asks for one more message. Without it, no further callbacks arrive.
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last)
		{
			byte[] bytes = new byte[data.remaining()];
			data.get(bytes);
			received.add(bytes);
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket ws, int code, String reason)
		{
			closed.complete(code);
			return null;
		}

		@Override
		public void onError(WebSocket ws, Throwable error)
		{
			// -1 tells an error apart from a close code sent by the server.
			closed.complete(-1);
		}
	}
}
