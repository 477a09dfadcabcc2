/*
 * Describes a protocol message carrying a session id, a command and an optional binary payload.
 */
package welvedor.bluebox.v3.data;

public interface IBBMessage {

	String getSessionId();
	byte[] getMessage();
	String getCommand();
	boolean isValid();
	void setSessionId(String sessionId);
	void setMessage(byte[] message);
	void setCommand(String command);
}
