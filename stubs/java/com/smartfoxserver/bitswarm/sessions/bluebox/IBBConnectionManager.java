// Stand-in for a host game server class (not the real host): only what this project calls.
package com.smartfoxserver.bitswarm.sessions.bluebox;

public interface IBBConnectionManager
{
	BBStats getBBStats();
}
