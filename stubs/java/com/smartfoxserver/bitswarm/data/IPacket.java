// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.data;

import com.smartfoxserver.bitswarm.sessions.ISession;

public interface IPacket
{
	Object getData();
	void setData(Object data);
	ISession getSender();
	void setSender(ISession sender);
	void setOriginalSize(int originalSize);
	void setTransportType(TransportType transportType);
}
