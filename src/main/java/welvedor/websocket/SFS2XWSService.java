/*
 * Bridges Jetty websocket connections into the server's socket engine, so browser clients become
 * regular server sessions. init caches engine modules and web-server settings, configure makes
 * this servlet the socket creator, and createWebSocket builds one WSChannelListener per
 * connection. Each listener checks the Origin host and the connection filter on connect, then
 * registers a session. Incoming text or binary frames are size-checked, wrapped in packets and
 * handed to the system thread pool, where the protocol codec reads them. Outgoing data goes
 * through the listener's write methods, and close or error tears the session down.
 */
package welvedor.websocket;

import com.smartfoxserver.bitswarm.core.BitSwarmEngine;
import com.smartfoxserver.bitswarm.core.security.IConnectionFilter;
import com.smartfoxserver.bitswarm.data.IPacket;
import com.smartfoxserver.bitswarm.data.Packet;
import com.smartfoxserver.bitswarm.data.TransportType;
import com.smartfoxserver.bitswarm.exceptions.RefusedAddressException;
import com.smartfoxserver.bitswarm.io.IProtocolCodec;
import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.bitswarm.sessions.ISessionManager;
import com.smartfoxserver.bitswarm.util.ByteUtils;
import com.smartfoxserver.bitswarm.util.IPUtil;
import com.smartfoxserver.bitswarm.websocket.IWebSocketChannel;
import com.smartfoxserver.bitswarm.websocket.WebSocketService;
import com.smartfoxserver.bitswarm.websocket.WebSocketStats;
import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.exceptions.ExceptionMessageComposer;
import com.smartfoxserver.v2.protocol.binary.DefaultPacketCompressor;
import com.smartfoxserver.v2.protocol.binary.ProtocolUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import javax.servlet.ServletException;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFS2XWSService extends WebSocketServlet implements WebSocketCreator
{
    private final Logger log;

    private static final long serialVersionUID = -7972858282094793796L;
    /**
     * Static and shared by all connections; it only decompresses binary frames flagged as
     * compressed.
     */
    private static final DefaultPacketCompressor comp = new DefaultPacketCompressor();

    // External module references
    private BitSwarmEngine engine;
    /**
     * Set in init and read by every listener on Jetty's callback threads.
     */
    private SmartFoxServer sfs;
    private IConnectionFilter connFilter;
    private ISessionManager sessionManager;
    private WebSocketService webSocketService;
    private IProtocolCodec codec;
    private Executor systemThreadPool;
    private WebSocketStats webSocketStats;

    // Local settings
    private int maxRequestSize;
    /**
     * Read on connect and on every frame: when false, connections are closed at once and frames
     * are ignored.
     */
    private boolean isWSActive  = false;
    /**
     * Selects which frame type is accepted; a frame of the other type closes the session.
     */
    private boolean useWSBinaryProtocol = false;

    private DomainOriginChecker originChecker;

    public SFS2XWSService()
    {
    	super();
    	log = LoggerFactory.getLogger(getClass());
    }
    
    @Override
    public void init() throws ServletException
    {
    	// super.init sets up the Jetty factory and calls configure, which runs before the
    	// assignments below, so configure reads the size limit from the engine directly.
    	super.init();

        // Retrieve references for all core modules
        engine = BitSwarmEngine.getInstance();
        sfs = SmartFoxServer.getInstance();

        connFilter = engine.getSocketAcceptor().getConnectionFilter();
        sessionManager = engine.getSessionManager();
        systemThreadPool = sfs.getSystemThreadPool();
        maxRequestSize = engine.getConfiguration().getMaxIncomingRequestSize();

        // The service registered under this name is cast to WebSocketService; its stats and codec
        // are shared by all connections.
        webSocketService = (WebSocketService) engine.getServiceByName("webSocketEngine");

        webSocketStats = webSocketService.getWebSocketStats();
        codec = webSocketService.getProtocolCodec();

        // Module activation
        isWSActive = sfs.getConfigurator().getServerSettings().webServer.isWSActive;
        useWSBinaryProtocol = sfs.getConfigurator().getServerSettings().webServer.useWSBinaryProtocol;

        // Origin checker
        originChecker = new DomainOriginChecker(sfs.getConfigurator().getServerSettings().webServer.allowedWebsocketOrigins);
    }

    // =============================================================
    // Websocket executor
    // =============================================================

    private final class WSIOExecutor implements Runnable {

        /**
         * Runs codec.onPacketRead on a pool thread, keeping protocol decoding off the Jetty thread
         * that delivered the frame.
         */
        private final IPacket packet;

        public WSIOExecutor(IPacket packet){
            this.packet = packet;
        }

        @Override
        public void run() {
        	codec.onPacketRead(packet);
        }
    }

    // =============================================================
    // Websocket IO handler
    // =============================================================

    private final class WSChannelListener implements WebSocketListener, IWebSocketChannel {

        /**
         * Assigned only after the origin check passes; connections refused by origin leave it
         * null.
         */
        private Session wsSession;
        /**
         * Stays null when the origin check or the connection filter refuses the client, and
         * onWebSocketClose relies on that to skip cleanup.
         */
        private ISession sfsSession;

        @Override
        public void onWebSocketConnect(Session wsSession) {

            // Skip if service is inactive
            if (!isWSActive) {
                wsSession.close();
                return;
            }

            // ==========================================================================
            // Origin Checker
            // ==========================================================================
            
            final String originParam = wsSession.getUpgradeRequest().getHeader("origin");

            String host = null;
            // Computed before the origin check so that refused connections can be logged with the
            // client address.
            final String remoteAddress = detectWSClientAddress(wsSession);

            try
            {
                if (originParam != null)
                    host = new URL(originParam).getHost();
            }
            catch (MalformedURLException err)
            {
            }

            if (!originChecker.checkOrigin(host))
            {
            	wsSession.close();
            	log.warn("Websocket connection refused from unauthorized origin: " + host +", "+ remoteAddress);

            	return;
            }

            // Store session reference
            this.wsSession = wsSession;

            // The connection filter sees the raw socket IP, while the session is created with the
            // address from detectWSClientAddress, which may come from X-Forwarded-For.
            try
            {
                // Validate connection
                connFilter.validateAndAddAddress(IPUtil.getIP(wsSession.getRemoteAddress()));

                // Prepare SFS Session object
                sfsSession = sessionManager.createWebSocketSession(this, remoteAddress);

                // Register the session
                sessionManager.addSession(sfsSession);

            } catch (RefusedAddressException error) {
            	// sfsSession stays null here, so the close callback that follows does no session
            	// cleanup.
            	log.warn("Refused connection. " + error.getMessage());
                wsSession.close();
            }
        }

        @Override
        public void onWebSocketClose(int code, String reason) {

            if (sfsSession == null) return;

            sfsSession.setConnected(false);

            try {
                // Cleanup failures are only logged, since the socket is already gone.
                sessionManager.onSocketDisconnected(sfsSession);
            } catch (IOException e) {
                var emc = new ExceptionMessageComposer(e);
                emc.setDescription("Error during websocket session close");
                log.warn(emc.toString());
            }
        }

        @Override
        public void onWebSocketText(String rawRequest) {

            if (!isWSActive) return;

            if (useWSBinaryProtocol)
            {
            	log.error("Websocket request rejected. Received: TEXT, Required: Byte[], Session will be closed.");
            	wsSession.close();
            	return;
            }

            // Length counts UTF-16 chars, not encoded bytes, so the limit and counters here
            // approximate the wire size.
            final int reqLen = rawRequest.length();

            // Counted on the session before the size check, so oversized requests still add to its
            // read total, while the global stats below count only accepted ones.
            sfsSession.addReadBytes(reqLen);

            if (reqLen > maxRequestSize) {
                final User user = sfs.getUserManager().getUserBySession(sfsSession);
                webSocketStats.addDroppedInPacket();
                // Sizes over 1024 are shown in whole KB by integer division, e.g. 5000 chars logs
                // as 4KB.
                log.warn(String.format("Refused WebSocket text request. Too large: %s, From: %s ", reqLen > 1024 ? reqLen/1024 + "KB" : reqLen, (user != null ? user : sfsSession)));

                return;
            }

            webSocketStats.addReadBytes(reqLen);
            webSocketStats.addReadPackets(1);

            IPacket packet = new Packet();
            packet.setData(rawRequest);
            packet.setSender(sfsSession);
            packet.setOriginalSize(rawRequest.length());
            packet.setTransportType(TransportType.TCP);

            systemThreadPool.execute(new WSIOExecutor(packet));
        }

        @Override
        public void onWebSocketBinary(byte[] buf, int offset, int len) {

            if (!isWSActive) return;

            // Skip if binary protocol is turned off
            if (!useWSBinaryProtocol) {
            	log.error("Websocket request rejected. Received: Byte[], Required: TEXT, Session will be closed.");
            	wsSession.close();
                return;
            }

            // Frame layout: one header byte, then a payload length (a 4-byte int if the header
            // says big-sized, otherwise a 2-byte short), then the payload, e.g. header, 0x012C,
            // 300 bytes.
            var bb = ByteBuffer.wrap(buf);
            var headerByte = bb.get();
            var ph = ProtocolUtils.decodeFirstHeaderByte(headerByte);

            int size = ph.isBigSized() ? bb.getInt() : bb.getShort();
            // Keeps the compressed length for the debug log after size is replaced by the
            // uncompressed length.
            int originalSize = size;

            // Throws IllegalStateException outside the try below, so an oversized frame propagates
            // out of this callback instead of being logged here.
            checkPacketSize(size);
            
            byte[] binData = new byte[size];
            bb.get(binData);

            try {
                // Decompress data  
                if (ph.isCompressed())
                {
                    binData = comp.uncompress(binData);
                    size = binData.length;
                }

                // The stats and the packet record the uncompressed size.
                webSocketStats.addReadBytes(size);
                webSocketStats.addReadPackets(1);

                IPacket packet = new Packet();
                packet.setData(binData);
                packet.setSender(sfsSession);
                packet.setOriginalSize(size);
                packet.setTransportType(TransportType.TCP);

                // Debugging
                if (log.isDebugEnabled()) {
                    if (ph.isCompressed())
                    	log.debug(String.format(" (cmp: %sb / %sb)", originalSize, size));

                    // Hex dumps are limited to payloads under 2048 bytes to keep debug output
                    // bounded.
                    if (binData.length < 2048)
                    	log.debug(ByteUtils.fullHexDump(binData));
                }

                systemThreadPool.execute(new WSIOExecutor(packet));

            } catch (Exception e) {
                var emc = new ExceptionMessageComposer(e);
                emc.setDescription("Error during websocket data read");
                log.warn(emc.toString());
            }
        }

        @Override
        public void onWebSocketError(Throwable error) {

            // Closes the Jetty session if it is still open, then reuses the close logic with code
            // -1 and the error message as reason.
            if (wsSession != null && wsSession.isOpen())
                wsSession.close();

            onWebSocketClose(-1, error.getMessage());
        }

        // ================================================================================
        // private
        // ================================================================================

        private void checkPacketSize(int size){
            // Same limit as for text frames, applied to the declared length before the payload
            // array is allocated.
            if(size > maxRequestSize){
                User user = sfs.getUserManager().getUserBySession(sfsSession);
                String message = String.format("Refused WebSocket request. Too large: %s, From: %s ", size > 1024 ? size/1024 + "KB" : size, (user != null ? user : sfsSession));
                webSocketStats.addDroppedInPacket();
                throw new IllegalStateException(message);
            }
        }

        private String detectWSClientAddress(Session wsSession) {

            // Default data
            String clientIP = IPUtil.getIP(wsSession.getRemoteAddress());
            // A missing or empty X-Forwarded-For keeps the socket IP.
            String xff = wsSession.getUpgradeRequest().getHeader("X-Forwarded-For");

            // If missing-> keep using the remoteAddress
            if (xff != null && !xff.isEmpty()) {
                // If multiple proxies-> only the first value is returned (client's IP)
                var items = xff.split("\\,");
                // split drops trailing empty strings, so a header of only commas yields zero items
                // and the socket IP is kept; the first entry is not trimmed.
                if (items.length > 0)
                    clientIP = items[0];
            }

            return clientIP;
        }

        // ===============================================================
        // getters
        // ===============================================================

        @Override
        public SocketAddress getLocalAddress() {
            // Address getters delegate to the Jetty session and need wsSession set, which holds
            // only after a passed origin check.
            return wsSession.getLocalAddress();
        }

        @Override
        public SocketAddress getRemoteAddress() {
            return wsSession.getRemoteAddress();
        }

        @Override
        public ISession getSFSSession() {
            return sfsSession;
        }

        @Override
        public Object getWSSession() {
            return wsSession;
        }

        @Override
        public void write(byte[] message) {
            try {
                // Sends asynchronously without waiting on the future; writes to a closed session
                // are skipped silently and send errors are only logged, so callers get no failure
                // signal.
                if (wsSession.isOpen())
                    wsSession.getRemote().sendBytesByFuture(ByteBuffer.wrap(message));
            } catch (Exception ex) {
            	log.warn(String.format("I/O Exception writing byte[] to websocket: %s, %s ", ex.toString(), sfsSession));
            }
        }

        @Override
        public void write(String message) {
            try {
                if (wsSession.isOpen())
                    wsSession.getRemote().sendStringByFuture(message);
            } catch (Exception ex) {
            	log.warn(String.format("I/O Exception writing text to websocket: %s, %s ", ex.toString(), sfsSession));
            }
        }

        @Override
        public void close() {
            // Closes only the Jetty side; session cleanup runs in onWebSocketClose when Jetty
            // reports the close.
            wsSession.close();
        }
    }

    // =============================================================
    // Init
    // =============================================================

    @Override
    public void configure(WebSocketServletFactory factory) {
        // register a socket class as default
        factory.register(WSChannelListener.class);

        // set a special creator
        factory.setCreator(this);

        // Disable PerMessageDeflate extension
        factory.getExtensionFactory().unregister("permessage-deflate");
        
        // Use the max incoming request size as max binary message size
        int msgSize = BitSwarmEngine.getInstance().getConfiguration().getMaxIncomingRequestSize();
        
        // Binary frames above the engine's max incoming request size are refused by Jetty's policy
        // before onWebSocketBinary; no text limit is set here, so text size is checked in
        // onWebSocketText.
        factory.getPolicy().setMaxBinaryMessageSize(msgSize);
        factory.getPolicy().setMaxBinaryMessageBufferSize(msgSize);
    }

    @Override
    public Object createWebSocket(ServletUpgradeRequest req, ServletUpgradeResponse res) {
        // Called by Jetty for each upgrade request, so every connection gets its own listener and
        // its own session fields.
        return new WSChannelListener();
    }
}
