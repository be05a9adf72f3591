package org.tordetor.saraccess.api;

import org.tordetor.saraccess.except.SaraException;

/**
 * Listener of model changes and API exceptions.
 */
public interface SaraChangeListener
{
	public void saraChanged( SaraChangeEvent event );

	public void saraException( SaraException e );
}
