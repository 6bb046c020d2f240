/*
 * STAND-IN for the framework class com.ralvitra.util.AbMessages: the framework's standard messages.
 */
package com.ralvitra.util;

import java.util.Locale;
import java.util.Map;

public class AbMessages {

	private static final Map<String, String> MSGS = Map.of(
			"GRANT_NO_RW", "Permessi insufficienti: operazione non consentita",
			"READ_OK", "Lettura effettuata",
			"SAVE_FAIL", "Salvataggio non riuscito");

	public static String getMessage(Locale locale, String key) {
		return MSGS.getOrDefault(key, key);
	}
}
