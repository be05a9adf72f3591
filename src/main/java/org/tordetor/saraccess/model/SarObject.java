/*
 * Extends the base object contract with an object type, a name, a list of contained objects, a
 * link to its operation, deletion, and a creation time set from a Long and read as a Date.
 */
package org.tordetor.saraccess.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface SarObject extends SarBaseObject, Serializable
{
	public String getObjectType();

	public List<SarBaseObject> getObjects();

	public void addBaseObject( SarBaseObject aObject );

	public void removeBaseObject( SarBaseObject aObject, String relName );

	public void createNewOut();

	public String getName();

	public String getId();

	public void setOperation( SarOperation aOperation );

	public void delete( String aId );

	public void removed();

	public void setCreated( Long created );

	public Date getCreationDate();
}
