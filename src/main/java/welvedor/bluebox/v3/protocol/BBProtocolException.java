/*
 * Checked exception signalling that a text frame does not follow the expected field layout.
 */
package welvedor.bluebox.v3.protocol;

public class BBProtocolException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public BBProtocolException() {
		super();
	}
	
	public BBProtocolException(String msg) {
		super(msg);
	}
}
