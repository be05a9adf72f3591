package no.welraria.tools;

/**
 * XML text helpers.
 */
public class XmlTool {

	/**
	 * Escapes &amp; &lt; &gt; &quot; and &apos; so the text can stand in XML text and attributes.
	 * null gives "".
	 */
	public static String filter(String aString) {
		if (aString == null) {
			return "";
		}
		StringBuffer lOut = new StringBuffer(aString.length());
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			switch (c) {
			case '&': lOut.append("&amp;"); break;
			case '<': lOut.append("&lt;"); break;
			case '>': lOut.append("&gt;"); break;
			case '"': lOut.append("&quot;"); break;
			case '\'': lOut.append("&apos;"); break;
			default: lOut.append(c);
			}
		}
		return lOut.toString();
	}
}
