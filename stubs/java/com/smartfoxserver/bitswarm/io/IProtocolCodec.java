// Stand-in for a host game server class (not the real host): only what this project calls.
package com.smartfoxserver.bitswarm.io;

import com.smartfoxserver.bitswarm.data.IPacket;

public interface IProtocolCodec
{
	void onPacketRead(IPacket packet);
}
