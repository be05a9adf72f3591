/*
 * Fans out model change notifications to registered listeners. Value changes, additions, deletions
 * and plain text messages each become a SaraChangeEvent with its own kind code (0, 1, 2 and 3),
 * while exceptions go straight to saraException. Before dispatch, findOperation resolves the
 * SarOperation that the affected object belongs to and attaches it to the event. Until the first
 * listener is added the list is null and every notify method returns at once.
 */
package org.tordetor.saraccess.api;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.welraria.hrs.sar.model.Fact;
import no.welraria.hrs.sar.model.Message;
import no.welraria.hrs.sar.model.Resource;
import no.welraria.hrs.sar.model.SarObjectImpl;
import no.welraria.tools.Log;

import org.tordetor.saraccess.except.SaraException;
import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarFact;
import org.tordetor.saraccess.model.SarObject;
import org.tordetor.saraccess.model.SarOperation;

public class SaraEventDispatcher
{
	/**
	 * Listeners are called in the order they were added; one added twice is called twice, and
	 * removeChangeListener drops only its first occurrence.
	 */
	protected transient List<SaraChangeListener> mItemListeners = null;

	public void addChangeListener( SaraChangeListener aListener )
	{
		if( mItemListeners == null )
		{
			// Each dispatch iterates over a snapshot, so listeners may be added or removed meanwhile.
			mItemListeners = new CopyOnWriteArrayList<SaraChangeListener>();
		}
		mItemListeners.add( aListener );
	}

	public void removeChangeListener( SaraChangeListener aListener )
	{
		if( mItemListeners != null )
		{
			mItemListeners.remove( aListener );
		}
	}

	public void setValue( Object aValue, SarBaseObject aBaseObject )
	{
		if( mItemListeners != null )
		{
			final SaraChangeEvent sce = new SaraChangeEvent( aValue, aBaseObject, 0 );
			sce.setSarOp( findOperation( aBaseObject ) );

			for( final Iterator e = mItemListeners.iterator(); e.hasNext(); )
			{
				final SaraChangeListener listener = ( SaraChangeListener ) e.next();
				// A listener that throws ends the loop, so later listeners miss this event.
				listener.saraChanged( sce );
			}
		}
	}

	public void exception( SaraException anException )
	{
		if( mItemListeners != null )
		{
			for( final Iterator e = mItemListeners.iterator(); e.hasNext(); )
			{
				final SaraChangeListener listener = ( SaraChangeListener ) e.next();
				listener.saraException( anException );
			}
		}
	}

	protected void notifyAdd( SarBaseObject addedItem, SarBaseObject addedTo )
	{
		if( mItemListeners != null )
		{
			// The operation comes from the container, not from the added item; with no container
			// the event carries no operation.
			final SaraChangeEvent sce = new SaraChangeEvent( addedItem, addedTo, 1 );
			if( addedTo != null )
			{
				sce.setSarOp( findOperation( addedTo ) );
			}

			for( final Iterator e = mItemListeners.iterator(); e.hasNext(); )
			{
				final SaraChangeListener listener = ( SaraChangeListener ) e.next();
				listener.saraChanged( sce );
			}
		}
	}

	/**
	 * The instanceof checks run in order, so an object that is both an operation and a fact
	 * resolves to itself. A Message is resolved by looking up its parent ID in the current
	 * session, giving null when no session is open; an unrecognized type logs a warning and also
	 * gives null.
	 */
	private SarOperation findOperation( SarBaseObject aBaseObject )
	{
		if( aBaseObject == null )
		{
			return null;
		}
		else if( aBaseObject instanceof SarOperation )
		{
			return ( SarOperation ) aBaseObject;
		}
		else if( aBaseObject instanceof SarFact )
		{
			return ( ( Fact ) aBaseObject ).getRelatedOperation();
		}
		else if( aBaseObject instanceof SarObject )
		{
			return ( ( SarObjectImpl ) aBaseObject ).getOperation();
		}
		else if( aBaseObject instanceof Resource )
		{
			return ( ( Resource ) aBaseObject ).getOperation();
		}
		else if( aBaseObject instanceof Message )
		{
			final String operId = ( ( Message ) aBaseObject ).getParentID();
			if( SarAccessService.getInstance().getSession() != null )
			{
				return SarAccessService.getInstance().getSession().getOperation( operId );
			}
		}
		else
		{
			Log.warning( "Find operation not implemented for" + aBaseObject.getClass().getName() );
		}
		return null;
	}

	protected void dataItemDeleted( SarBaseObject aObject, SarBaseObject aCollection )
	{
		if( mItemListeners != null )
		{
			final SaraChangeEvent sce = new SaraChangeEvent( aObject, aCollection, 2 );
			// Unlike notifyAdd, the operation is taken from the deleted object rather than its
			// collection.
			sce.setSarOp( findOperation( aObject ) );
			for( final Iterator e = mItemListeners.iterator(); e.hasNext(); )
			{
				final SaraChangeListener listener = ( SaraChangeListener ) e.next();
				listener.saraChanged( sce );
			}
		}
	}

	public void publishMessage( String aMessage )
	{
		if( mItemListeners != null )
		{
			// Messages carry no base object and no operation.
			final SaraChangeEvent sce = new SaraChangeEvent( aMessage, null, 3 );
			for( final Iterator e = mItemListeners.iterator(); e.hasNext(); )
			{
				final SaraChangeListener listener = ( SaraChangeListener ) e.next();
				listener.saraChanged( sce );
			}
		}
	}
}
