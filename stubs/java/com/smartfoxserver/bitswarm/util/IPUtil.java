// Stand-in for a host game server class (not the real host): only what this project calls.
package com.smartfoxserver.bitswarm.util;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class IPUtil
{
	public static String getIP(SocketAddress address)
	{
		return ((InetSocketAddress) address).getAddress().getHostAddress();
	}
}
