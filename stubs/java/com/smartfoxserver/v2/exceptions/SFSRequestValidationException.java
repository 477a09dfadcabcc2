// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.exceptions;

public class SFSRequestValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SFSRequestValidationException(String message)
	{
		super(message);
	}
}
