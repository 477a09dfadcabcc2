// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.core.security;

import com.smartfoxserver.bitswarm.exceptions.RefusedAddressException;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the connections of each address and refuses one over the per-address limit.
 */
public class ConnectionFilter implements IConnectionFilter
{
	private final Map<String, Integer> connections = new HashMap<>();
	private final int maxConnectionsPerAddress;

	public ConnectionFilter(int maxConnectionsPerAddress)
	{
		this.maxConnectionsPerAddress = maxConnectionsPerAddress;
	}

	@Override
	public synchronized void validateAndAddAddress(String ipAddress) throws RefusedAddressException
	{
		int count = connections.getOrDefault(ipAddress, 0);

		if (count >= maxConnectionsPerAddress)
			throw new RefusedAddressException("Too many connections from " + ipAddress + ", max: " + maxConnectionsPerAddress);

		connections.put(ipAddress, count + 1);
	}

	@Override
	public synchronized void removeAddress(String ipAddress)
	{
		connections.computeIfPresent(ipAddress, (ip, count) -> count > 1 ? count - 1 : null);
	}
}
