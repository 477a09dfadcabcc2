// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.exceptions;

public class MessageQueueFullException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MessageQueueFullException(String message)
	{
		super(message);
	}
}
