package no.welraria.hrs.sar.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import no.welraria.tools.Props;

/**
 * Static helpers that send files to the SARA servers.
 */
public class SarServerTool {

	/**
	 * Uploads a drift simulation file with HTTP PUT to <sara.driftsim.url>/<operation>/<file name>.
	 * An answer other than 2xx throws an IOException.
	 */
	public static void uploadSimToServer(String aOperationId, File aFile) throws IOException {
		URL lUrl = new URL(Props.getProperty("sara.driftsim.url") + "/" + aOperationId + "/"
				+ URLEncoder.encode(aFile.getName(), "UTF-8").replace("+", "%20"));
		HttpURLConnection lCon = (HttpURLConnection) lUrl.openConnection();
		lCon.setRequestMethod("PUT");
		lCon.setDoOutput(true);
		lCon.setFixedLengthStreamingMode(aFile.length());
		try (OutputStream lOut = lCon.getOutputStream()) {
			Files.copy(aFile.toPath(), lOut);
		}
		int lCode = lCon.getResponseCode();
		lCon.disconnect();
		if (lCode < 200 || lCode > 299) {
			throw new IOException("Drift simulation upload to " + lUrl + " failed: " + lCode);
		}
	}
}
