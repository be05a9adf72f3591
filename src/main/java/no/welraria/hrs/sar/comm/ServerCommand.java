package no.welraria.hrs.sar.comm;

/**
 * A command to the server carrying a file name and the new content of that file.
 */
public class ServerCommand {

	private String fileName;
	private String content;

	public ServerCommand(String aFileName, String aContent) {
		fileName = aFileName;
		content = aContent;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContent() {
		return content;
	}
}
