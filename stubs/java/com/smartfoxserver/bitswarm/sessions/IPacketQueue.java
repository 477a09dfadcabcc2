// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions;

import com.smartfoxserver.bitswarm.data.IPacket;
import com.smartfoxserver.bitswarm.exceptions.MessageQueueFullException;

public interface IPacketQueue
{
	int getSize();
	int getMaxSize();
	float getPercentageUsed();
	void clear();
	IPacketQueuePolicy getPacketQueuePolicy();
	boolean isEmpty();
	boolean isFull();
	IPacket peek();
	void put(IPacket packet) throws MessageQueueFullException;
	void setMaxSize(int maxSize);
	void setPacketQueuePolicy(IPacketQueuePolicy policy);
	IPacket take();
}
