package no.welraria.hrs.sar.tools;

/**
 * Name and URL of a document attached to a message.
 */
public class DocumentDescriptor {

	private String name;
	private String url;

	public DocumentDescriptor(String aName, String aUrl) {
		name = aName;
		url = aUrl;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Equal when name and URL are.
	 */
	@Override
	public boolean equals(Object anObject) {
		if (!(anObject instanceof DocumentDescriptor)) {
			return false;
		}
		DocumentDescriptor lOther = (DocumentDescriptor) anObject;
		return String.valueOf(name).equals(String.valueOf(lOther.name)) && String.valueOf(url).equals(String.valueOf(lOther.url));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode() * 31 + String.valueOf(url).hashCode();
	}
}
