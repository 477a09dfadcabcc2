// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions;

import com.smartfoxserver.v2.protocol.binary.CryptoKey;

public interface ISession
{
	String getHashId();
	String getAddress();
	void setConnected(boolean connected);
	void addReadBytes(long count);
	void setCryptoKey(CryptoKey cryptoKey);
	boolean isEncrypted();
	void setConnection(Object connection);
	void write(Object data);
}
