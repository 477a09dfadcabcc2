/*
 * Converts between pipe-separated text frames and IBBMessage objects, carrying the binary payload
 * as Base64. Incoming frames hold session id, command and data; outgoing frames hold only command
 * and data, except connect replies.
 */
package welvedor.bluebox.v3.protocol;

import welvedor.bluebox.v3.data.BBMessage;
import welvedor.bluebox.v3.data.IBBMessage;

public class BBMessageCodec implements IMessageCodec {

	@Override
	public IBBMessage decode(String data) throws BBProtocolException {
		String sessionID = null;
		String command = null;
		byte[] binData = null;
		
		String[] reqFields = data.split("\\|");
		
		// Split drops trailing empty fields, so "abc|cmd|" yields two fields and is rejected; use
		// the literal null for an absent field.
		if (reqFields.length != 3)
			throw new BBProtocolException("Malformed request");
		
		if (!reqFields[0].equals("null"))
			sessionID = reqFields[0];
		
		if (!reqFields[1].equals("null"))
			command = reqFields[1];
		
		if (!reqFields[2].equals("null"))
			binData = Base64.decode(reqFields[2]);

		return new BBMessage(sessionID, command, binData);
	}

	@Override
	public String encode(IBBMessage msg) {
		// Handle the connect() call
		if (msg.getCommand().equals("connect")) {
			// A connect reply carries the session id instead of a payload, e.g. "connect|abc".
			return ("connect|" + msg.getSessionId());
		}
		
		// Handle messages
		byte[] data = msg.getMessage();
		String encodedData = null;
		
		if (data != null) {
			encodedData = Base64.encodeToString(data, false);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(msg.getCommand())
		  .append("|")
		  .append((encodedData == null) ? "null" : encodedData);
	
		return sb.toString();
	}
}
