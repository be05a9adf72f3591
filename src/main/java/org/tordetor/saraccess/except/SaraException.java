package org.tordetor.saraccess.except;

/**
 * An error in the SAR access API, passed to the change listeners.
 */
public class SaraException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SaraException( String aMessage )
	{
		super( aMessage );
	}
}
