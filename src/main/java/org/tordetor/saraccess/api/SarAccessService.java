package org.tordetor.saraccess.api;

/**
 * The one entry to the SAR access API. It holds the session and tells its listeners of changes.
 */
public class SarAccessService extends SaraEventDispatcher
{
	private static final SarAccessService instance = new SarAccessService();

	private SarSession session = null;

	public static SarAccessService getInstance()
	{
		return instance;
	}

	public SarSession getSession()
	{
		return session;
	}

	public void setSession( SarSession aSession )
	{
		session = aSession;
	}
}
