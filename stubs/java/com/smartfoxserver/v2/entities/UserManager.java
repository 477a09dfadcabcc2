// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.v2.entities;

import com.smartfoxserver.bitswarm.sessions.ISession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The users of the one zone, by session.
 */
public class UserManager
{
	private final Logger log = LoggerFactory.getLogger(getClass());
	private final Map<ISession, User> usersBySession = new ConcurrentHashMap<>();
	private final AtomicInteger guestCount = new AtomicInteger();
	private final Zone zone;

	public UserManager(Zone zone)
	{
		this.zone = zone;
	}

	public User getUserBySession(ISession session)
	{
		return usersBySession.get(session);
	}

	public void login(ISession session)
	{
		User user = new User("Guest#" + guestCount.incrementAndGet(), zone);
		usersBySession.put(session, user);
		log.info("User logged in: " + user + ", " + zone);
	}

	public void logout(ISession session)
	{
		usersBySession.remove(session);
	}
}
