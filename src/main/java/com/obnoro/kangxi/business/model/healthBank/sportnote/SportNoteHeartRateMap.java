/*
 * Pairs an int id with a string-to-string map; both fields are public and unchecked.
 */
package com.obnoro.kangxi.business.model.healthBank.sportnote;

import java.util.HashMap;

public class SportNoteHeartRateMap {
	public int id;// int
	public HashMap<String, String> record;// Dictionary<string, string>
}
