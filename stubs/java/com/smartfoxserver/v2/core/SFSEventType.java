// Stand-in for a host game server class (not the real host): only what this project calls.
package com.smartfoxserver.v2.core;

public enum SFSEventType
{
	FILE_UPLOAD
}
