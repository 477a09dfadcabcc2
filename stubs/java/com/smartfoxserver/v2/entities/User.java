// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.entities;

public class User
{
	private final String name;
	private final Zone zone;

	public User(String name, Zone zone)
	{
		this.name = name;
		this.zone = zone;
	}

	public Zone getZone()
	{
		return zone;
	}

	@Override
	public String toString()
	{
		return String.format("{User: %s}", name);
	}
}
