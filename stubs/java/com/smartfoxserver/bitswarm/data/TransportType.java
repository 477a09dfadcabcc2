// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.data;

public enum TransportType
{
	TCP
}
