package org.tordetor.saraccess.api;

import java.util.HashMap;

import org.tordetor.saraccess.model.SarOperation;

/**
 * The operations of a session by id. Adding and removing one tells the service's listeners.
 */
public class SarSession
{
	private HashMap<String, SarOperation> operations = new HashMap<String, SarOperation>();

	public SarOperation getOperation( String aId )
	{
		return operations.get( aId );
	}

	public void addOperation( SarOperation aOperation )
	{
		operations.put( aOperation.getID(), aOperation );
		SarAccessService.getInstance().notifyAdd( aOperation, null );
	}

	public void removeOperation( SarOperation aOperation )
	{
		operations.remove( aOperation.getID() );
		SarAccessService.getInstance().dataItemDeleted( aOperation, null );
	}
}
