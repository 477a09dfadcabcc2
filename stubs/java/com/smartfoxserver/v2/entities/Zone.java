// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.entities;

public class Zone
{
	private final String name;
	private final boolean uploadEnabled;

	public Zone(String name, boolean uploadEnabled)
	{
		this.name = name;
		this.uploadEnabled = uploadEnabled;
	}

	public boolean isUploadEnabled()
	{
		return uploadEnabled;
	}

	@Override
	public String toString()
	{
		return String.format("{Zone: %s}", name);
	}
}
