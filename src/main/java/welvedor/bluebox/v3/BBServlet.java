/*
 * Serves the tunnel's single POST endpoint. Each body is decoded, checked and dispatched on its
 * command. connect registers a client and replies with its id. data hands the bytes to the host's
 * protocol codec. poll returns the queued messages joined into one reply, or parks the request
 * with a Jetty continuation. disconnect removes the client. Each reply, errors included, is one
 * encoded BBMessage.
 */
package welvedor.bluebox.v3;

import com.smartfoxserver.bitswarm.core.BitSwarmEngine;
import com.smartfoxserver.bitswarm.data.IPacket;
import com.smartfoxserver.bitswarm.data.Packet;
import com.smartfoxserver.bitswarm.data.TransportType;
import com.smartfoxserver.bitswarm.exceptions.RefusedAddressException;
import com.smartfoxserver.v2.SmartFoxServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvedor.bluebox.v3.data.BBClient;
import welvedor.bluebox.v3.data.BBMessage;
import welvedor.bluebox.v3.data.IBBMessage;
import welvedor.bluebox.v3.protocol.BBMessageCodec;
import welvedor.bluebox.v3.protocol.BBProtocolException;
import welvedor.bluebox.v3.protocol.IMessageCodec;

/**
 * The HTTP tunnel: each POST body is one request, "sessionId|command|base64", answered with
 * "command|base64". A poll with nothing queued is parked until a message arrives or it expires.
 */
@WebServlet(value = "/BlueBox", asyncSupported = true)
public class BBServlet extends HttpServlet {
	private static final long serialVersionUID = 3012488165339270517L;
	/**
	 * Milliseconds a parked poll waits. On expiry the request comes back through doPost and
	 * answers with whatever is queued, possibly nothing.
	 */
	private static final long POLL_TIMEOUT = 20000;
	private static final String ATTR_CLIENT = "welvedor.bluebox.client";

	private final Logger log = LoggerFactory.getLogger(getClass());
	private final IMessageCodec codec = new BBMessageCodec();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Continuation continuation = ContinuationSupport.getContinuation(req);

		// A parked poll comes back here once resumed or expired
		if (!continuation.isInitial()) {
			// The redispatched request has no decoded body, so its client comes from the request
			// attribute. An empty list still gets a "poll" reply with no data.
			sendMessages(resp, ((BBClient) req.getAttribute(ATTR_CLIENT)).getMessagesInQueue(true));
			return;
		}

		IBBMessage msg = null;

		try {
			// Both exception types are logged and leave msg null. The check below then answers
			// "Malformed request", as the test's bad base64 body shows.
			msg = codec.decode(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		} catch (BBProtocolException | IllegalArgumentException e) {
			log.warn("Malformed tunnel request from " + req.getRemoteAddr() + ": " + e.getMessage());
		}

		// isValid only needs a command, so a null session id passes here. The session lookup below
		// catches it for every command except connect.
		if (msg == null || !msg.isValid()) {
			sendError(resp, "Malformed request");
			return;
		}

		BBConnectionManager manager = BBConnectionManager.getInstance();

		if ("connect".equals(msg.getCommand())) {
			try {
				send(resp, new BBMessage(manager.createClient(req.getRemoteAddr()).getSessionId(), "connect", null));
			} catch (RefusedAddressException e) {
				log.warn("Refused connection. " + e.getMessage());
				sendError(resp, "Refused");
			}
			return;
		}

		BBClient client = msg.getSessionId() == null ? null : manager.getClient(msg.getSessionId());

		if (client == null) {
			sendError(resp, "Unknown session");
			return;
		}

		// Flagged by the message queue limit
		if (client.getLastActivityTime() < 0) {
			manager.removeClient(client);
			sendError(resp, "Disconnected");
			return;
		}

		long now = System.currentTimeMillis();
		// Every accepted request updates the request time, but only data updates the activity
		// time, so polling alone is not activity.
		client.setLastRequestTime(now);

		switch (msg.getCommand()) {
			case "data":
				client.setLastActivityTime(now);

				// A data request without data has nothing to hand on
				if (msg.getMessage() != null) {
					IPacket packet = new Packet();
					packet.setData(msg.getMessage());
					packet.setSender(client.getSession());
					packet.setOriginalSize(msg.getMessage().length);
					packet.setTransportType(TransportType.TCP);

					// onPacketRead runs on the host's thread pool, so this request answers
					// "data|null" at once. The host's reply comes back through a later poll.
					SmartFoxServer.getInstance().getSystemThreadPool().execute(() -> BitSwarmEngine.getInstance().getProtocolCodec().onPacketRead(packet));
				}
				send(resp, new BBMessage(null, "data", null));
				break;

			case "poll":
				List<byte[]> messages;

				// Under the client's lock, a message queued after this check resumes the parked poll
				synchronized (client) {
					messages = client.getMessagesInQueue(true);

					if (messages.isEmpty()) {
						req.setAttribute(ATTR_CLIENT, client);
						continuation.setTimeout(POLL_TIMEOUT);
						// The continuation is suspended before it is handed to the client.
						// Returning writes nothing; the answer is written when the request comes
						// back non-initial.
						continuation.suspend();
						client.setSuspendedRequest(continuation);
						return;
					}
				}

				sendMessages(resp, messages);
				break;

			case "disconnect":
				manager.removeClient(client);
				send(resp, new BBMessage(null, "disconnect", null));
				break;

			default:
				sendError(resp, "Unknown command");
		}
	}

	private void sendMessages(HttpServletResponse resp, List<byte[]> messages) throws IOException {
		ByteArrayOutputStream joined = new ByteArrayOutputStream();

		// Messages are concatenated with no separator. An empty list sends a null data slot rather
		// than an empty array.
		for (byte[] data : messages) {
			joined.write(data);
		}

		send(resp, new BBMessage(null, "poll", messages.isEmpty() ? null : joined.toByteArray()));
	}

	private void sendError(HttpServletResponse resp, String error) throws IOException {
		send(resp, new BBMessage(null, "err", error.getBytes(StandardCharsets.UTF_8)));
	}

	private void send(HttpServletResponse resp, IBBMessage msg) throws IOException {
		resp.setContentType("text/plain");
		resp.getWriter().write(codec.encode(msg));
	}
}
