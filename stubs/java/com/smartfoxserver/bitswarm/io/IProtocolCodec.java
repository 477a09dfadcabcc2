// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.io;

import com.smartfoxserver.bitswarm.data.IPacket;

public interface IProtocolCodec
{
	void onPacketRead(IPacket packet);
}
