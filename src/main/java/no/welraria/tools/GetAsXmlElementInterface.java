package no.welraria.tools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object that can write itself as a DOM element of the given document.
 */
public interface GetAsXmlElementInterface {

	public Element getAsXmlElement(Document aDoc);
}
