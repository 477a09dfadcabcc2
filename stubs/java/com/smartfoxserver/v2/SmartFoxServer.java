// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2;

import com.smartfoxserver.bitswarm.core.BitSwarmEngine;
import com.smartfoxserver.bitswarm.sessions.ISessionManager;
import com.smartfoxserver.v2.config.Configurator;
import com.smartfoxserver.v2.core.EventManager;
import com.smartfoxserver.v2.entities.UserManager;
import com.smartfoxserver.v2.entities.Zone;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host server singleton, with one engine and the one zone that the settings name.
 */
public class SmartFoxServer
{
	private static volatile SmartFoxServer instance;

	private final Configurator configurator;
	private final ExecutorService systemThreadPool = Executors.newCachedThreadPool();
	private final EventManager eventManager = new EventManager();
	private final UserManager userManager;

	private SmartFoxServer(Configurator configurator)
	{
		this.configurator = configurator;
		var settings = configurator.getServerSettings();
		userManager = new UserManager(new Zone(settings.zoneName, settings.zoneUploadEnabled));
	}

	/**
	 * Sets up the host (server and engine) from the settings, in place of any earlier one.
	 */
	public static synchronized SmartFoxServer start(Configurator configurator)
	{
		if (instance != null)
			instance.systemThreadPool.shutdown();

		instance = new SmartFoxServer(configurator);
		BitSwarmEngine.start(configurator.getServerSettings());
		return instance;
	}

	public static SmartFoxServer getInstance()
	{
		return instance;
	}

	public Configurator getConfigurator()
	{
		return configurator;
	}

	public Executor getSystemThreadPool()
	{
		return systemThreadPool;
	}

	public ISessionManager getSessionManager()
	{
		return BitSwarmEngine.getInstance().getSessionManager();
	}

	public UserManager getUserManager()
	{
		return userManager;
	}

	public EventManager getEventManager()
	{
		return eventManager;
	}
}
