/*
 * Defines conversion of messages to and from their text frames.
 */
package welvedor.bluebox.v3.protocol;

import welvedor.bluebox.v3.data.IBBMessage;

public interface IMessageCodec {
	public String encode(IBBMessage msg);
	public IBBMessage decode(String data) throws BBProtocolException; 
}
