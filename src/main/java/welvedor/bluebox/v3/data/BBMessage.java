/*
 * A plain mutable holder for one tunnel request or reply. isValid only checks that a command is
 * set, so a null session id or null data is allowed, as connect requests and empty replies use.
 */
package welvedor.bluebox.v3.data;

/**
 * One tunnel message: the client's session id, a command and its binary data.
 */
public class BBMessage implements IBBMessage {

	private String sessionId;
	private String command;
	private byte[] message;

	public BBMessage(String sessionId, String command, byte[] message) {
		this.sessionId = sessionId;
		this.command = command;
		this.message = message;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public byte[] getMessage() {
		return message;
	}

	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public boolean isValid() {
		return command != null;
	}

	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void setMessage(byte[] message) {
		this.message = message;
	}

	@Override
	public void setCommand(String command) {
		this.command = command;
	}
}
