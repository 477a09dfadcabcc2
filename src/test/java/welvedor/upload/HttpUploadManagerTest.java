/*
 * Tests the upload endpoint. A WebSocket client supplies a session hash, a hand-built multipart
 * body is posted with it, and the test checks both the FILE_UPLOAD event and the files written to
 * data/uploads. A missing, unknown or logged-out hash, another connection's hash, or a host with
 * uploads disabled each gets status 500.
 */
package welvedor.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.core.SFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.core.SFSEventType;
import com.smartfoxserver.v2.util.UploadedFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import host.TestHost;
import host.TestHost.WsClient;

public class HttpUploadManagerTest
{
	private static final String BOUNDARY = "upload-test-boundary";
	private static final String MULTIPART = "multipart/form-data; boundary=" + BOUNDARY;

	private Server server;

	@AfterEach
	public void stop() throws Exception
	{
		server.stop();
	}

	@Test
	public void filesAreStoredAndTheEventDispatched() throws Exception
	{
		server = TestHost.start();
		List<SFSEvent> events = new CopyOnWriteArrayList<>();
		// The listener is added before the WebSocket client connects, and events.get(0) below
		// relies on the upload's event being the first one dispatched.
		SmartFoxServer.getInstance().getEventManager().addEventListener(events::add);
		String hash = (String) new WsClient(server, "http://localhost").next();
		// Files already present are noted first, so only the files this upload writes are
		// compared; their names are not checked, only their contents.
		Set<Path> before = uploads();

		// Here sessHashId is a form field rather than a query parameter. Parts without a filename
		// are plain fields, and only __name is expected in UPLOAD_HTTP_PARAMS.
		String body = part("sessHashId", null, hash) + part("__name", null, "avatars")
				+ part("first", "a.txt", "first file") + part("second", "b.txt", "second file") + "--" + BOUNDARY + "--\r\n";
		assertEquals(200, TestHost.post(server, "/SFS2XFileUpload", MULTIPART, body).statusCode());

		// The post has already returned 200, so the event must have been dispatched during the
		// request.
		SFSEvent event = events.get(0);
		assertEquals(SFSEventType.FILE_UPLOAD, event.getType());
		assertEquals(Map.of("__name", "avatars"), event.getParameter(SFSEventParam.UPLOAD_HTTP_PARAMS));

		@SuppressWarnings("unchecked")
		List<UploadedFile> files = (List<UploadedFile>) event.getParameter(SFSEventParam.UPLOAD_FILE_LIST);
		assertEquals(List.of("a.txt", "b.txt"), files.stream().map(UploadedFile::getOriginalName).collect(Collectors.toList()));

		Set<Path> stored = uploads();
		stored.removeAll(before);
		assertEquals(Set.of("first file", "second file"), stored.stream().map(p -> read(p)).collect(Collectors.toSet()));
	}

	@Test
	public void refusedRequests() throws Exception
	{
		server = TestHost.start();
		String hash = (String) new WsClient(server, "http://localhost").next();
		// This second session is opened with an X-Forwarded-For header, and uploading with its
		// hash from here is refused.
		String otherAddress = (String) new WsClient(server, "http://localhost", "X-Forwarded-For", "192.0.2.7").next();
		String file = part("f", "a.txt", "data") + "--" + BOUNDARY + "--\r\n";

		assertEquals(500, upload("", file));
		assertEquals(500, upload("?sessHashId=unknown", file));
		assertEquals(500, upload("?sessHashId=" + otherAddress, file));

		var sfs = SmartFoxServer.getInstance();
		sfs.getUserManager().logout(sfs.getSessionManager().getLocalSessionByHash(hash));
		// After logout the hash alone no longer allows an upload.
		assertEquals(500, upload("?sessHashId=" + hash, file));

		server.stop();
		// A fresh host with zone.uploadEnabled false refuses even a valid new session.
		server = TestHost.start("zone.uploadEnabled", "false");
		hash = (String) new WsClient(server, "http://localhost").next();
		assertEquals(500, upload("?sessHashId=" + hash, file));
	}

	private int upload(String query, String body) throws Exception
	{
		return TestHost.post(server, "/SFS2XFileUpload" + query, MULTIPART, body).statusCode();
	}

	private static String part(String name, String fileName, String content)
	{
		// A part is a boundary line, a Content-Disposition header (with a filename only for file
		// parts), a blank line and the content; callers add the closing "--boundary--" line.
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\n\r\n" + content + "\r\n";
	}

	private static Set<Path> uploads() throws Exception
	{
		Path dir = Path.of("data/uploads");
		// A missing folder counts as empty.
		return Files.isDirectory(dir) ? Files.list(dir).collect(Collectors.toSet()) : new HashSet<>();
	}

	private static String read(Path path)
	{
		try
		{
			return Files.readString(path);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
