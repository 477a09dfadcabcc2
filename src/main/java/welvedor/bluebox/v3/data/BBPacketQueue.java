/*
 * Reports a fixed snapshot of a queue's fill level through the IPacketQueue interface.
 * BBClient.getPacketQueue builds a new one from its current message count and its limit of 250
 * each time it is called. Only the size, limit and percentage queries work; every operation that
 * would read, change or configure a queue throws UnsupportedOperationException.
 */
package welvedor.bluebox.v3.data;

import com.smartfoxserver.bitswarm.data.IPacket;
import com.smartfoxserver.bitswarm.exceptions.MessageQueueFullException;
import com.smartfoxserver.bitswarm.sessions.IPacketQueue;
import com.smartfoxserver.bitswarm.sessions.IPacketQueuePolicy;

public class BBPacketQueue implements IPacketQueue
{
	/**
	 * Fixed at construction, so later growth of the client's queue is not reflected in an existing
	 * instance.
	 */
	private int size;
	private int maxSize;
	
	private static final String MSG_UNSUPPORTED = "Not supported by this implementation";
	
	public BBPacketQueue(int size, int maxSize)
	{
		this.size = size;
		this.maxSize = maxSize;
	}
	
	@Override
	public int getSize()
	{
		return size;
	}

	@Override
	public int getMaxSize()
	{
		return maxSize;
	}

	@Override
	public float getPercentageUsed()
	{
		// The cast makes the division happen in float, so 50 of 250 gives 20.0 rather than a
		// truncated value; a zero maxSize yields Infinity or NaN instead of throwing.
		return (float)(size * 100) / maxSize;
	}

	// ---------------------------------------------------------------------
	// UNSUPPORTED METHODS
	// ---------------------------------------------------------------------

	@Override
	public void clear()
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public IPacketQueuePolicy getPacketQueuePolicy()
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public boolean isEmpty()
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public boolean isFull()
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public IPacket peek()
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public void put(IPacket packet) throws MessageQueueFullException
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public void setMaxSize(int maxSize)
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public void setPacketQueuePolicy(IPacketQueuePolicy policy)
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

	@Override
	public IPacket take()
	{
		throw new UnsupportedOperationException(MSG_UNSUPPORTED);
	}

}
