// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.core.security;

import com.smartfoxserver.bitswarm.exceptions.RefusedAddressException;

public interface IConnectionFilter
{
	void validateAndAddAddress(String ipAddress) throws RefusedAddressException;
	void removeAddress(String ipAddress);
}
