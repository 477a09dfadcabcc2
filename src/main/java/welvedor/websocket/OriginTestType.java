/*
 * Selects exact host comparison or suffix matching for an allowed origin.
 */
package welvedor.websocket;

public enum OriginTestType 
{
	STRICT,
	WILDCARD
	;
}
