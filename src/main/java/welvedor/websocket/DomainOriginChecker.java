/*
 * Turns configured origin strings into AllowedOrigin matchers once, at construction, and answers
 * whether a websocket Origin host may connect. Entries starting with '*' become suffix tests and
 * others exact tests; an empty list disables filtering.
 */
package welvedor.websocket;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainOriginChecker
{
	private final String WILDCARD = "*";
	
	private final List<AllowedOrigin> allowedOrigins;
	private final Logger log;
	
	public DomainOriginChecker(final List<String> allowedUrls)
	{
		log = LoggerFactory.getLogger(getClass());

		allowedOrigins = new ArrayList<AllowedOrigin>();
		processAllowedUrls(allowedUrls);
	}

	
	public boolean checkOrigin(final String origin)
	{
		// No filter active
		if (allowedOrigins.isEmpty())
			return true;
		
		// A missing or unparsable Origin is refused once any filter exists.
		if (origin == null)
			return false;
		
		// Let's see if there is a match
		for (final AllowedOrigin allowedItem : allowedOrigins)
		{
			if (allowedItem.match(origin))
				return true;
		}
		
		// Reject
		return false;
	}
	
	private void processAllowedUrls(final List<String> allowedUrls)
	{
		if (allowedUrls == null || allowedUrls.size() < 1)
			return;
		
		for (final String item : allowedUrls)
		{
			// Verify provided domain, i.e. '*' only at the beginning
			if (!isValidOrigin(item))
			{
				log.warn("Discarded invalid websocket origin: "+ item);
				continue;
			}
			
			// Extract and store domain settings
			final boolean isWildcard = item.startsWith(WILDCARD);

			final OriginTestType testType = isWildcard ? OriginTestType.WILDCARD : OriginTestType.STRICT;
			// '*.example.com' is stored as '.example.com' with WILDCARD, while 'example.com' stays
			// as it is with STRICT.
			final String domain = isWildcard ? item.substring(1) : item;
				
			allowedOrigins.add(new AllowedOrigin(domain, testType));
		}
	}
	
	private boolean isValidOrigin(final String item)
	{
		// Only the first '*' is located: index 0 or no '*' passes, anything later fails, so
		// 'chat.*.com' is discarded.
		int pos = item.indexOf(WILDCARD);
		
		if (pos == 0)
			return true;
		else if (pos > 0)
			return false;
		
		return true;
	}
}
