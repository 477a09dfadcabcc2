// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.util;

public class UploadedFile
{
	private final String originalName;
	private final String tempFilePath;

	public UploadedFile(String originalName, String tempFilePath)
	{
		this.originalName = originalName;
		this.tempFilePath = tempFilePath;
	}

	public String getOriginalName()
	{
		return originalName;
	}

	@Override
	public String toString()
	{
		return String.format("{%s: %s}", originalName, tempFilePath);
	}
}
