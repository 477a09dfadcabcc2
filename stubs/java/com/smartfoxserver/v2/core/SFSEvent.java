// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.core;

import java.util.Map;

public class SFSEvent
{
	private final SFSEventType type;
	private final Map<ISFSEventParam, Object> params;

	public SFSEvent(SFSEventType type, Map<ISFSEventParam, Object> params)
	{
		this.type = type;
		this.params = params;
	}

	public SFSEventType getType()
	{
		return type;
	}

	public Object getParameter(ISFSEventParam param)
	{
		return params.get(param);
	}

	@Override
	public String toString()
	{
		return String.format("{%s: %s}", type, params);
	}
}
