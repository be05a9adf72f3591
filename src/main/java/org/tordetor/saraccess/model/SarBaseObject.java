package org.tordetor.saraccess.model;

import java.util.Hashtable;
import java.util.List;

import no.welraria.hrs.sar.tools.ChangeObject;

import org.tordetor.tools.BinSearchInterface;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model object identified by ID and base identifier. It holds list relations keyed by container
 * name and single named relations, and each target records who refers to it.
 */
public interface SarBaseObject extends BinSearchInterface
{
	public String getBaseIdentitifer();

	public String getID();

	public void addRelation( String relContainerName, SarBaseObject aObject );

	public void removeRelation( String relContainerName, SarBaseObject aObject );

	public void removeRelation( String relContainerName, String aObjectID );

	public void addNamedRelation( String relName, SarBaseObject aObject );

	public void removeNamedRelation( String relName );

	public Element getAsXmlElement( Document aDoc );

	public String getValueAsString();

	/**
	 * Applies a received relation change to this object's own tables.
	 */
	public void changeRelations( ChangeObject co );

	public SarBaseObject getNamedRelation( String relName );

	/**
	 * OBS: this method should not be used by clients of the API (but with care)
	 */
	public Hashtable<String, List<SarBaseObject>> getRelations();

	/**
	 * OBS: this method should not be used by clients of the API (but with care)
	 */
	public Hashtable<String, SarBaseObject> getNamedRelations();

	public void clearAll();

	/**
	 * Removes all relations TO this Sarobject. If you, for instance remove a SarObject, this
	 * will remove the SarObject from areas.objects and other vessels.objects lists...
	 *
	 */
	public void removeAllRelationsTo();

	/**
	 * Back-reference bookkeeping. The holder calls these on the target when a relation is applied
	 * or removed.
	 */
	public void setNameReferencedBy( SarBaseObject refBy, String listName );

	public void setNotNameReferencedBy( SarBaseObject refBy, String listName );

	public void setReferencedBy( SarBaseObject refBy, String listName );

	public void setNotReferencedBy( SarBaseObject refBy, String listName );
}
