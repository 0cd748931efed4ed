package org.acra.sender;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.drone.AcraConfig;

/**
 * Stand-in for the crash-report library's HTTP sender (stubs/, see README): posts a report as an
 * HTML form (application/x-www-form-urlencoded) to the config's formUri, with basic
 * authentication when the config holds a login.
 */
public final class HttpSender {

	public enum Method {
		/**
		 * Only POST here; the real sender also offers PUT.
		 */
		POST
	}

	public enum Type {
		/**
		 * Only FORM here; the real sender can also send JSON.
		 */
		FORM
	}

	private final AcraConfig config;

	public HttpSender(AcraConfig config) {
		this.config = config;
	}

	/**
	 * Sends the report's name/value pairs; throws if the server does not answer with 2xx.
	 */
	public void send(Map<?, ?> report) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<?, ?> field : report.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(config.formUri()).openConnection();
		try {
			connection.setConnectTimeout(config.socketTimeout());
			connection.setReadTimeout(config.socketTimeout());
			connection.setRequestMethod(config.httpMethod().name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String login = config.formUriBasicAuthLogin();
			if (!AcraConfig.isNullString(login)) {
				String password = AcraConfig.isNullString(config.formUriBasicAuthPassword()) ? "" : config.formUriBasicAuthPassword();
				String credentials = Base64.encodeToString((login + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
				connection.setRequestProperty("Authorization", "Basic " + credentials);
			}
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("Crash report server answered " + status);
			}
		} finally {
			connection.disconnect();
		}
	}
}
