package org.tordetor.saraccess.model;

import javax.xml.parsers.DocumentBuilder;

import no.welraria.hrs.sar.model.Fact;
import no.welraria.hrs.sar.tools.ChangeObject;

import org.w3c.dom.Document;

/**
 * Owner of base objects and facts: resolves ids, sends change documents to the server and builds
 * change messages.
 */
public interface SarBaseOwner
{
	public DocumentBuilder getDocumentBuilder();

	public void send( int code, String id, String dest, Document doc, int location );

	public void send( int code, String id, Document doc, int location );

	public String getIdOfRelatedOperation();

	public SarBaseObject getObject( String id );

	public boolean isFinished();

	public String getItemName();

	/**
	 * Takes the deleted fact out and returns the text of the change.
	 */
	public String factDeleted( Fact fact, String comment );

	public void createChangeMessage( String text, ChangeObject co );
}
