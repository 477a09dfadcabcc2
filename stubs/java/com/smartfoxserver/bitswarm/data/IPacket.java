// Stand-in for a host game server class (not the real host): only what this project calls.
package com.smartfoxserver.bitswarm.data;

import com.smartfoxserver.bitswarm.sessions.ISession;

public interface IPacket
{
	Object getData();
	void setData(Object data);
	ISession getSender();
	void setSender(ISession sender);
	int getOriginalSize();
	void setOriginalSize(int originalSize);
	void setTransportType(TransportType transportType);
}
