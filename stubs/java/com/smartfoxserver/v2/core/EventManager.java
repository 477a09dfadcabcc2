// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each server event and hands it to the listeners, as the host does with its extensions.
 */
public class EventManager
{
	private final Logger log = LoggerFactory.getLogger(getClass());
	private final List<Consumer<SFSEvent>> listeners = new CopyOnWriteArrayList<>();

	public void addEventListener(Consumer<SFSEvent> listener)
	{
		listeners.add(listener);
	}

	public void dispatchEvent(SFSEvent event)
	{
		log.info("Event: " + event);

		for (Consumer<SFSEvent> listener : listeners)
			listener.accept(event);
	}
}
