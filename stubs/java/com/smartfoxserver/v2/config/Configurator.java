// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The host's settings, read from one properties file (stubs/server.properties).
 */
public class Configurator
{
	private final ServerSettings serverSettings;

	/**
	 * Unlike SmartFoxServer 2X, which loads its settings from XML configuration files, this stub
	 * builds them from the given properties, with a single zone instead of zones read from their
	 * own files.
	 */
	public Configurator(Properties properties)
	{
		serverSettings = new ServerSettings(properties);
	}

	public ServerSettings getServerSettings()
	{
		return serverSettings;
	}

	public static class ServerSettings
	{
		public final WebServerSettings webServer = new WebServerSettings();
		public final int maxIncomingRequestSize;
		public final int connectionsPerAddress;
		public final String zoneName;
		public final boolean zoneUploadEnabled;

		public ServerSettings(Properties p)
		{
			webServer.port = Integer.parseInt(p.getProperty("http.port", "8080").trim());
			webServer.httpsPort = Integer.parseInt(p.getProperty("https.port", "8443").trim());
			webServer.keystore = p.getProperty("https.keystore", "").trim();
			webServer.keystorePassword = p.getProperty("https.keystorePassword", "").trim();
			webServer.isWSActive = Boolean.parseBoolean(p.getProperty("websocket.active", "true").trim());
			webServer.useWSBinaryProtocol = Boolean.parseBoolean(p.getProperty("websocket.binaryProtocol", "false").trim());

			for (String origin : p.getProperty("websocket.allowedOrigins", "").split(","))
			{
				if (!origin.isBlank())
					webServer.allowedWebsocketOrigins.add(origin.trim());
			}

			maxIncomingRequestSize = Integer.parseInt(p.getProperty("maxIncomingRequestSize", "4096").trim());
			connectionsPerAddress = Integer.parseInt(p.getProperty("connectionsPerAddress", "10").trim());
			zoneName = p.getProperty("zone.name", "Lobby").trim();
			zoneUploadEnabled = Boolean.parseBoolean(p.getProperty("zone.uploadEnabled", "true").trim());
		}

		public int getMaxIncomingRequestSize()
		{
			return maxIncomingRequestSize;
		}
	}

	public static class WebServerSettings
	{
		public int port;
		public int httpsPort;
		public String keystore;
		public String keystorePassword;
		public boolean isWSActive;
		public boolean useWSBinaryProtocol;
		public final List<String> allowedWebsocketOrigins = new ArrayList<>();
	}
}
