/*
 * Holds one allowed websocket origin and tests a host against it, either by exact case-insensitive
 * equality or as a domain suffix, depending on the test type.
 */
package welvedor.websocket;

public class AllowedOrigin implements IOriginMatcher 
{
	private final String domain;
	private final OriginTestType testType;
	
	public AllowedOrigin(final String domain, final OriginTestType testType)
	{
		this.domain = domain;
		this.testType = testType;
	}
	
	@Override
	public String getDomain() 
	{
		return domain;
	}
	
	@Override
	public OriginTestType getTestType() 
	{
		return testType;
	}
	
	@Override
	public boolean match(final String origin) 
	{
		switch(testType)
		{
			case STRICT:
				return strictTest(origin);
				
			case WILDCARD:
				return wildcardTest(origin);
		}
		
		return false;
	}

	@Override
	public String toString() {
		return String.format("[Origin: %s, Type: %s]", domain, testType);
	}

	// ===========================================================
	// Private (Domain match type tests)
	// ===========================================================
	
	private boolean strictTest(final String origin)
	{
		return domain.equalsIgnoreCase(origin);
	}
	
	private boolean wildcardTest(final String origin)
	{
		// domain arrives with its '*' already removed, e.g. '.example.com': 'chat.example.com'
		// matches by suffix, and 'example.com' matches once the dot is dropped. The suffix test is
		// case-sensitive, and an empty domain matches any origin.
		if (origin.endsWith(domain) || origin.equalsIgnoreCase(domain.substring(1)))
			return true;

		
		return false;
	}
	
}
