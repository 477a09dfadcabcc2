// Stand-in for the host game server (not the real one): only what this project calls.
package com.smartfoxserver.bitswarm.sessions;

import com.smartfoxserver.bitswarm.sessions.bluebox.IBBClient;
import com.smartfoxserver.bitswarm.websocket.IWebSocketChannel;
import com.smartfoxserver.v2.protocol.binary.CryptoKey;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A client session, reached through its connection: a WebSocket channel or an HTTP tunnel client.
 */
public class Session implements ISession
{
	private final String hashId = UUID.randomUUID().toString().replace("-", "");
	private final String address;
	private volatile Object connection;
	private volatile boolean connected = true;
	private volatile long readBytes;
	private volatile CryptoKey cryptoKey;

	public Session(String address)
	{
		this.address = address;
	}

	@Override
	public String getHashId()
	{
		return hashId;
	}

	@Override
	public String getAddress()
	{
		return address;
	}

	@Override
	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	@Override
	public void addReadBytes(long count)
	{
		readBytes += count;
	}

	@Override
	public void setCryptoKey(CryptoKey cryptoKey)
	{
		this.cryptoKey = cryptoKey;
	}

	@Override
	public boolean isEncrypted()
	{
		return cryptoKey != null;
	}

	@Override
	public void setConnection(Object connection)
	{
		this.connection = connection;
	}

	/**
	 * Text goes to a WebSocket as text, bytes as bytes; a tunnel client queues both as bytes.
	 */
	@Override
	public void write(Object data)
	{
		if (connection instanceof IWebSocketChannel)
		{
			if (data instanceof String)
				((IWebSocketChannel) connection).write((String) data);
			else
				((IWebSocketChannel) connection).write((byte[]) data);
		}
		else if (connection instanceof IBBClient)
		{
			((IBBClient) connection).enqueueMessage(data instanceof String ? ((String) data).getBytes(StandardCharsets.UTF_8) : (byte[]) data);
		}
	}

	@Override
	public String toString()
	{
		return String.format("{Session: %s, %s, connected: %s, read: %s}", hashId, address, connected, readBytes);
	}
}
