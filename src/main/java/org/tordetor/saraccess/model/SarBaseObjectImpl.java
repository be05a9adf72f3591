/*
 * Holds a model object's identity and two kinds of links: lists of related objects under container
 * names, and single objects under relation names, plus back-links recording who refers to it. The
 * add and remove methods leave these maps untouched; each builds a ChangeObject and sends it
 * through the owner as an XML update document. The maps change only in changeRelations, which
 * applies a ChangeObject of that same form, updating both the holder's map and the target's
 * back-link. removeAllRelationsTo walks the back-links and asks each holder to send a removal.
 */
package org.tordetor.saraccess.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.welraria.hrs.sar.model.Fact;
import no.welraria.hrs.sar.tools.ChangeObject;
import no.welraria.hrs.sar.tools.IDHelper;
import no.welraria.tools.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SarBaseObjectImpl implements SarBaseObject, Serializable
{
	private Hashtable<String, List<SarBaseObject>> relations = new Hashtable<String, List<SarBaseObject>>();

	private Hashtable<String, SarBaseObject> namedRelations = new Hashtable<String, SarBaseObject>();

	private String baseIdentifier;

	/**
	 * Maps each holder to the list name under which it refers to this object, with named relations
	 * stored as "named_" plus the name. A holder has one entry, so a holder that lists this object
	 * in two places keeps only the latest name.
	 */
	private HashMap<SarBaseObject, String> referencedBy = new HashMap<SarBaseObject, String>();

	private String ID;

	private SarBaseOwner owner = null;

	public final static String FACTTYPE = "RELATION_CHANGE";

	/**
	 * Field names written into a ChangeObject; changeRelations picks its branch by them.
	 */
	public static final String ADD_REL_FIELD = "add_relation";

	public static final String ADD_NAMED_REL_FIELD = "add_named_relation";

	public static final String REM_REL_FIELD = "remove_relation";

	public static final String REM_NAMED_REL_FIELD = "remove_named_relation";

	public SarBaseOwner getOwner()
	{
		return owner;
	}

	public void setSarBaseOwner( SarBaseOwner aOwner )
	{
		owner = aOwner;
	}

	public SarBaseObjectImpl( String aBaseIdentifier, String aID )
	{
		baseIdentifier = aBaseIdentifier;
		ID = aID;
	}

	public String getBaseIdentitifer()
	{
		return baseIdentifier;
	}

	public String getID()
	{
		return ID;
	}

	public void addRelation( String relContainerName, SarBaseObject aObject )
	{
		final ChangeObject co = new ChangeObject();
		co.setObjID( getID() );
		co.setFieldName( ADD_REL_FIELD );
		co.setFactType( Fact.FACTTYPE_RELATION );
		// The target is written as {container name, target ID}; changeRelations reads index 0 as
		// the name and index 1 as the ID.
		co.setToObj( new String[]{ relContainerName, aObject.getID() } );
		co.setFromObj( new String[]{ "*" } );
		sendChange( co );
	}

	public void addNamedRelation( String relName, SarBaseObject aObject )
	{
		final ChangeObject co = new ChangeObject();
		co.setObjID( getID() );
		co.setFieldName( ADD_NAMED_REL_FIELD );
		co.setFactType( Fact.FACTTYPE_RELATION );
		co.setToObj( new String[]{ relName, aObject.getID() } );
		co.setFromObj( new String[]{ "*" } );
		sendChange( co );
	}

	public void removeRelation( String relContainerName, SarBaseObject aObject )
	{
		removeRelation( relContainerName, aObject.getID() );
	}

	public void removeRelation( String relContainerName, String aObjectID )
	{
		final ChangeObject co = new ChangeObject();
		co.setObjID( getID() );
		co.setFieldName( REM_REL_FIELD );
		co.setFactType( Fact.FACTTYPE_RELATION );
		co.setToObj( new String[]{ relContainerName, aObjectID } );
		co.setFromObj( new String[]{ "*" } );
		sendChange( co );
	}

	public void removeNamedRelation( String aRelationName )
	{
		final ChangeObject co = new ChangeObject();
		co.setObjID( getID() );
		co.setFieldName( REM_NAMED_REL_FIELD );
		co.setFactType( Fact.FACTTYPE_RELATION );
		// Only the name is sent, as a single element, since a named slot holds one target.
		co.setToObj( new String[]{ aRelationName } );
		co.setFromObj( new String[]{ "*" } );
		sendChange( co );
	}

	/**
	 * Without an owner the change is logged and dropped, so nothing is sent and no map changes.
	 */
	private void sendChange( ChangeObject co )
	{
		if( owner != null )
		{
			Document doc = owner.getDocumentBuilder().newDocument();
			Element rt = doc.createElement( "update" );
			rt.setAttribute( "datetime_data", "" + Calendar.getInstance().getTime().getTime() );

			rt.appendChild( co.getAsXmlElement( doc ) );
			doc.appendChild( rt );

			owner.send( 65547, owner.getIdOfRelatedOperation(), "ALL", doc,
					IDHelper.getLocationOfOperation( owner.getIdOfRelatedOperation() ) );
		}
		else
		{
			Log.warning( "No owner defined for baseobject " + getID() );
		}

	}

	/**
	 * Target IDs are resolved through the owner, which is why a missing owner fails at once with
	 * NullPointerException. Example: applying {add_relation, to {"objects", "B"}} on holder A puts
	 * B into A's "objects" list and records A -> "objects" in B's back-links; a later
	 * remove_relation with the same names takes B out and deletes A's back-link entry.
	 */
	public void changeRelations( ChangeObject co )
	{
		if( owner == null )
		{
			throw new NullPointerException( "BaseObject owner not set for " + getClass().getName() );
		}

		if( co.getFieldName().equals( REM_REL_FIELD ) )
		{
			if( relations != null && co.getToObject() != null )
			{
				String id = ( ( String[] ) co.getToObject() )[ 1 ];
				String name = ( ( String[] ) co.getToObject() )[ 0 ];
				// A missing list is replaced by a new empty one that is never stored, so nothing
				// is removed from it, yet the back-link is still cleared.
				List<SarBaseObject> list = relations.get( name );
				if( list == null )
				{
					list = new ArrayList<SarBaseObject>();
				}
				SarBaseObject sbo = owner.getObject( id );
				if( sbo != null )
				{

					// List.remove drops the first element equal to the target, using the equals
					// defined below.
					list.remove( sbo );
					sbo.setNotReferencedBy( this, name );
				}
				else
				{
					Log.warning( "Referenced object not found :" + id + "" );
				}
			}
		}
		else if( co.getFieldName().equals( REM_NAMED_REL_FIELD ) )
		{
			if( namedRelations != null && co.getToObject() != null )
			{
				String name = ( ( String[] ) co.getToObject() )[ 0 ];

				SarBaseObject sb = namedRelations.remove( name );
				if( sb != null )
				{
					sb.setNotNameReferencedBy( this, name );
				}
			}
		}
		else if( co.getFieldName().equals( ADD_REL_FIELD ) )
		{
			if( relations == null )
			{
				relations = new Hashtable<String, List<SarBaseObject>>();
			}
			String id = ( ( String[] ) co.getToObject() )[ 1 ];
			String name = ( ( String[] ) co.getToObject() )[ 0 ];
			List<SarBaseObject> list = relations.get( name );
			if( list == null )
			{
				list = new ArrayList<SarBaseObject>();
				relations.put( name, list );
			}
			SarBaseObject sbo = owner.getObject( id );
			// Duplicates are kept. Adding the same target twice lists it twice, and one removal
			// drops one copy. A target the owner does not know is not listed.
			if( sbo != null )
			{
				list.add( sbo );
				sbo.setReferencedBy( this, name );
			}
		}
		else if( co.getFieldName().equals( ADD_NAMED_REL_FIELD ) )
		{
			if( namedRelations == null )
			{
				namedRelations = new Hashtable<String, SarBaseObject>();
			}
			String[] nameId = ( String[] ) co.getToObject();
			SarBaseObject sbo = owner.getObject( nameId[ 1 ] );
			// Any earlier target under this name is replaced and no longer refers back to this
			// holder. A target the owner does not know changes nothing.
			if( sbo != null )
			{
				SarBaseObject old = namedRelations.remove( nameId[ 0 ] );
				if( old != null )
				{
					old.setNotNameReferencedBy( this, nameId[ 0 ] );
				}
				namedRelations.put( nameId[ 0 ], sbo );
				sbo.setNameReferencedBy( this, nameId[ 0 ] );
			}
		}
	}

	public SarBaseObject getNamedRelation( String relName )
	{
		return namedRelations.get( relName );
	}

	public Hashtable<String, List<SarBaseObject>> getRelations()
	{
		return relations;
	}

	public String getBaseIdentifier()
	{
		return baseIdentifier;
	}

	public Hashtable<String, SarBaseObject> getNamedRelations()
	{
		return namedRelations;
	}

	public Element getAsXmlElement( Document aDoc )
	{
		return null;
	}

	public String getValueAsString()
	{
		return "SarBaseObjectImpl";
	}

	/**
	 * Two objects are equal when ID and base identifier match and they hold the same number of
	 * relation containers; the objects inside those containers are not compared.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if( !( obj instanceof SarBaseObjectImpl ) )
		{
			return false;
		}
		SarBaseObjectImpl sboi = ( SarBaseObjectImpl ) obj;
		if( ID.equals( sboi.getID() ) && baseIdentifier.equals( sboi.getBaseIdentifier() ) )
		{
			if( relations.size() == sboi.getRelations().size() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Empties and replaces all three maps without telling targets or holders, so other objects may
	 * still keep back-links or lists that point here; the owner is kept.
	 */
	public void clearAll()
	{
		namedRelations.clear();
		relations.clear();
		relations = null;
		relations = new Hashtable<String, List<SarBaseObject>>();
		namedRelations = null;
		namedRelations = new Hashtable<String, SarBaseObject>();
		referencedBy.clear();
		referencedBy = null;
		referencedBy = new HashMap<SarBaseObject, String>();
	}

	public void removeAllRelationsTo()
	{
		// Iterating a copy keeps the loop valid even if a removal is applied while it runs and
		// changes referencedBy.
		HashMap<SarBaseObject, String> refs = new HashMap<SarBaseObject, String>( referencedBy );
		Iterator refIt = refs.entrySet().iterator();
		while( refIt.hasNext() )
		{
			// For a named entry, substring(6) strips the six characters of "named_" to recover the
			// relation name.
			Map.Entry<SarBaseObject, String> o = ( Map.Entry<SarBaseObject, String> ) refIt.next();
			// Named references are stored with a "named_" prefix before the relation name
			if( o.getValue().startsWith( "named_" ) )
			{
				( o.getKey() ).removeNamedRelation( o.getValue().substring( 6 ) );
			}
			else
			{
				( o.getKey() ).removeRelation( o.getValue(), this );
			}
		}
	}

	public void setReferencedBy( SarBaseObject refBy, String listName )
	{
		referencedBy.put( refBy, listName );
	}

	public void setNameReferencedBy( SarBaseObject refBy, String listName )
	{
		referencedBy.put( refBy, "named_" + listName );
	}

	/**
	 * The list name is ignored: the holder's single entry is removed, whichever list it named.
	 */
	public void setNotReferencedBy( SarBaseObject refBy, String listName )
	{
		referencedBy.remove( refBy );
	}

	public void setNotNameReferencedBy( SarBaseObject refBy, String listName )
	{
		referencedBy.remove( refBy );
	}

	/**
	 * Unlike clearAll, the maps are set to null and the owner is cleared, so a later
	 * changeRelations throws NullPointerException.
	 */
	public void ownerDeleted()
	{
		referencedBy.clear();
		referencedBy = null;
		owner = null;
		namedRelations.clear();
		namedRelations = null;
		relations.clear();
		relations = null;
	}
}
