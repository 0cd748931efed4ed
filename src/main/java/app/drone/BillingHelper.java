package app.drone;

import java.nio.charset.Charset;

/**
 * Small helpers: the text of a billing service response code, and a charset looked up by name.
 */
public final class BillingHelper {
	private static final String[] RESPONSES = {
		"OK", "User cancelled", "Service unavailable", "Billing unavailable", "Item unavailable",
		"Developer error", "Error", "Item already owned", "Item not owned"
	};

	private BillingHelper() {
	}

	public static String describe(int code) {
		// code is an index into RESPONSES. For example, 7 gives "Item already owned", while
		// negative codes or 9 and up give "Unknown response".
		return code >= 0 && code < RESPONSES.length ? RESPONSES[code] : "Unknown response " + code;
	}

	public static Charset charsetFor(String name) {
		// Charset.forName throws for an unknown or illegal name instead of returning null.
		return Charset.forName(name);
	}
}
