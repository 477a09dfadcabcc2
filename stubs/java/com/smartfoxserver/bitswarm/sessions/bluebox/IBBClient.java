// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions.bluebox;

import com.smartfoxserver.bitswarm.sessions.IPacketQueue;
import com.smartfoxserver.bitswarm.sessions.ISession;

import java.util.List;

import org.eclipse.jetty.continuation.Continuation;

public interface IBBClient
{
	String getSessionId();
	long getLastActivityTime();
	void setLastActivityTime(long value);
	void setLastRequestTime(long value);
	int getMessageQueueSize();
	List<byte[]> getMessagesInQueue(boolean getAndRemove);
	void enqueueMessage(byte[] data);
	IPacketQueue getPacketQueue();
	void setSession(ISession session);
	void setSuspendedRequest(Continuation request);
}
