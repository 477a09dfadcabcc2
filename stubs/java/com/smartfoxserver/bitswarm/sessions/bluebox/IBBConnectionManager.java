// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions.bluebox;

public interface IBBConnectionManager
{
	BBStats getBBStats();
}
