// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.exceptions;

public class ExceptionMessageComposer
{
	private final Throwable error;
	private String description = "";

	public ExceptionMessageComposer(Throwable error)
	{
		this.error = error;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public String toString()
	{
		return description + ": " + error;
	}
}
