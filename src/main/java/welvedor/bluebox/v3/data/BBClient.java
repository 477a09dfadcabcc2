package welvedor.bluebox.v3.data;

import com.smartfoxserver.bitswarm.sessions.IPacketQueue;
import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.bitswarm.sessions.bluebox.IBBClient;
import com.smartfoxserver.bitswarm.sessions.bluebox.IBBConnectionManager;
import com.smartfoxserver.bitswarm.util.ByteUtils;
import com.smartfoxserver.v2.util.MD5;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jetty.continuation.Continuation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvedor.bluebox.v3.BBConnectionManager;
import welvedor.bluebox.v3.ParallelWriterPool;

/**
 * Per-client state for one HTTP-tunnelled session: an outgoing byte queue capped at MAX_QUEUE_SIZE
 * plus at most one parked Continuation waiting for data.
 */
public class BBClient implements IBBClient {

	private final ISession session;
	private final String sessionId;
	private volatile long lastActivityTime;
	private volatile long lastRequestTime;
	private long creationTime;
	private final LinkedList<byte[]> messageOutQueue;
	private final String ipAddress;
	private final Logger log;
	
	private volatile Continuation suspendedRequest;
	
	private volatile long readBytes;
	private volatile long writtenBytes;
	
	private volatile long lastSuspendedRequestTime = 0;
	private volatile boolean queueSizeExceeded = false;
	
	/**
	 * Once the queue holds this many packets, the next message trips queueSizeExceeded and is
	 * dropped, as is everything after it.
	 */
	private static final int MAX_QUEUE_SIZE = 250;
	
	private static final SecureRandom SESSION_RANDOM = new SecureRandom();
	
	private final IBBConnectionManager connectionManager;
	
	public BBClient(final ISession session, final String remoteAddress) {
		log = LoggerFactory.getLogger(getClass());
		this.session = session;
		connectionManager = BBConnectionManager.getInstance();
		
		ipAddress = remoteAddress;
		lastRequestTime = lastActivityTime = creationTime = System.currentTimeMillis();
		// The 128-bit SecureRandom part makes the id unguessable even though the address and
		// creation time are both predictable.
		sessionId = MD5.getInstance().getHash(remoteAddress + creationTime + new BigInteger(128, SESSION_RANDOM).toString(16));
		messageOutQueue = new LinkedList<byte[]>();
	}
	
	public void clearMessageQueue() {
		synchronized (messageOutQueue) {
			messageOutQueue.clear();
		}
	}
	
	/*
	 * We offload the message to a parallel processing thread for outgoing
	 * message buffering.
	 */
	public void enqueueMessage(final byte[] data) {
		// Returns before the data is queued, so the caller never sees whether it was accepted or
		// dropped by the size limit.
		ParallelWriterPool.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				privateEnqueueMessage(data);
			}
		});
	}
	
	/*
	 * Appends the data to the outgoing message queue and resumes the suspended
	 * request, if there is one. Once the queue limit is reached the client is
	 * flagged for disconnection and further messages are dropped.
	 */
	private void privateEnqueueMessage(byte[] data) {
		
		synchronized (messageOutQueue) {
			// Don't allow more than MAX_QUEUE_SIZE packets to be stored in the client queue
			if (queueSizeExceeded) {
				return;
			} else if (messageOutQueue.size() >= MAX_QUEUE_SIZE) {
				queueSizeExceeded = true;
				// -1 marks the client as flagged; both time setters ignore updates while it is
				// negative, so the value stays -1.
				this.lastActivityTime = -1;
				log.warn("Client BBox message queue limit was reached. Disconnecting: " + this.toString());
				return;
			}
			
			messageOutQueue.addLast(data);
			readBytes += data.length;
			connectionManager.getBBStats().addWrittenPacket(data.length);
		}
		
		Continuation resumableRequest = null;
		
		// Try to resume suspended request, if present
		synchronized (this) {
			// A Continuation that is no longer suspended is left in place and not resumed here.
			if (suspendedRequest != null) {
				if (suspendedRequest.isSuspended()) {
					// It is cleared under the lock so that concurrent enqueues resume it only
					// once.
					resumableRequest = suspendedRequest;
	                // Prevent further usage
					suspendedRequest = null;
				} 

			}
		}
		
		// Resume outside the synchronized block
		if (resumableRequest != null) {
			// Resuming outside the lock keeps the container's resume work from running while this
			// client's monitor is held.
			resumableRequest.resume();
		}
	}
	
	@SuppressWarnings("unused")
	private void fullDumpUserQueue(final LinkedList<byte[]> queue) {
		log.info("Queue: " + queue.size());
		
		for (byte[] data : queue) {
			log.info(ByteUtils.fullHexDump(data));
		}
	}
	
	/**
	 * @return the creationTime
	 */
	public long getCreationTime() {
		return creationTime;
	}


	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	@Override
	public long getLastActivityTime() {
		return lastActivityTime;
	}
	
	/**
	 * @return the lastRequestTime
	 */
	public long getLastRequestTime() {
		return lastRequestTime;
	}

	@Override
	public int getMessageQueueSize() {
		// Read without the queue lock, so the value can be stale while another thread enqueues or
		// drains.
		return messageOutQueue.size();
	}

	public List<byte[]> getMessagesInQueue() {
		return getMessagesInQueue(false);
	}
	
	/**
	 * This method grabs all the binary data stored in the outgoing message queue, optionally removing it.
	 * NOTE: when we turn on the "remove" parameter we must compute the written bytes again
	 */
	@Override
	public List<byte[]> getMessagesInQueue(boolean getAndRemove) {
		List<byte[]> copyOfQueue = null;
		
		synchronized(messageOutQueue) {
			// The copy is taken under the lock, so callers can iterate it while new messages
			// arrive. For example, draining packets of 10 and 30 bytes adds 40 to writtenBytes.
			copyOfQueue = new ArrayList<byte[]>(messageOutQueue);
			
			if (getAndRemove) {

				messageOutQueue.clear();
				
				// Update stats
				for (byte[] packet : copyOfQueue) {
					writtenBytes += packet.length;
				}
			}
		}
		
		return copyOfQueue;
	}
	
	/**
	 * @return the session
	 */
	public ISession getSession() {
		return session;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the suspendedRequest
	 */
	public synchronized Continuation getSuspendedRequest() {
		return suspendedRequest;
	}

	@Override
	public void setLastActivityTime(final long value) {
		// Ignored once the client has been flagged by the queue limit.
		if (lastActivityTime < 0)
			return;
		
		lastActivityTime = value;
	}

	@Override
	public void setLastRequestTime(final long value) {
		if (lastActivityTime < 0)
			return;
		
		lastRequestTime = value;
	}

	public long getReadBytes() {
		return readBytes;
	}

	public long getWrittenBytes() {
		return writtenBytes;
	}

	@Override
	public IPacketQueue getPacketQueue() {
		// This returns a fixed snapshot of the current size, not a live view of the queue.
		return new BBPacketQueue(getMessageQueueSize(), MAX_QUEUE_SIZE);
	}
	
	@Override
	public void setSession(ISession session) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public synchronized void setSuspendedRequest(Continuation request) {
		// An earlier request that is still parked is resumed, so that at most one request stays
		// suspended per client.
		if (suspendedRequest != null && suspendedRequest.isSuspended()) {
			suspendedRequest.resume();
		}
		
		suspendedRequest = request;
		lastSuspendedRequestTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return String.format("{BBClient - %s, %s}", session, sessionId);
	}

}
