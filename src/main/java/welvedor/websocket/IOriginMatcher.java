/*
 * Defines the contract for a single origin rule: its domain, its test type and the match check.
 */
package welvedor.websocket;

public interface IOriginMatcher
{
	String getDomain();
	boolean match(final String origin);
	OriginTestType getTestType();
}
