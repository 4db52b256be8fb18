package com.jalvilix.androidsdk.util;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalvilixJSONParser {
	
	private static final String TAG = "JalvilixJSONParser";
	static Bundle resultBundle;
	
	static JSONParseStatus parseStatus = JSONParseStatus.UNINITIALIZED;
	public static JSONParseStatus getParseStatus() { return parseStatus; }
	
	/**
	 * Not thread-safe: every call overwrites the shared static bundle and status, so
	 * getParseStatus reports only the latest call.
	 */
	public static Bundle parseJSON(JSONObject json, String[][] parseLookupData) {
		// Design assumptions:
		// * parseLookupData defines fields to parse from json, and how to convert them to a Bundle.
		//   The lookup format is: Mandatory?"m" (anything else is optional), JSON Key, Bundle Key,
		//   Java Type {"String"|"Int"|"Double"|"Long"|"Boolean"|"ArrayList"}
		// * A bad rule, a missing or mistyped mandatory field, an unknown type or any other
		//   error results in a return of null.
		//
		// Limitations:
		// * ArrayList only supports a single level array of strings.
		
		parseStatus = JSONParseStatus.OK_ALL;
		resultBundle = new Bundle();
		
		// Is the string format correct?
		if (parseLookupData.length < 1) {
			parseStatus = JSONParseStatus.ERROR_BAD_RULE_SET;
		} 
		// Parse the returned json string
		else for (String[] lookupVector : parseLookupData) {
			// 0: Mandatory?"m", 1: JSON Key, 2: Bundle Key, 3: Java Type
			if(lookupVector.length != 4 || lookupVector[1].length() < 1 || lookupVector[2].length() < 1 || lookupVector[3].length() < 1) {
				parseStatus = JSONParseStatus.ERROR_BAD_RULE;
				break;
			}

			// Look up the mandatory flag, JSON Key , Bundle Key, and type for this key, value.
			boolean isMandatory = lookupVector[0].equals("m");
			String keyFrom = lookupVector[1];
			String keyTo = lookupVector[2];
			String type = lookupVector[3];
			
			// Does the object contain this key?
			if(!json.has(keyFrom)) {
				if (isMandatory) {
					parseStatus = JSONParseStatus.ERROR_MANDATORY_MISSING;
					AnvtLog.e(TAG, "JSON parser ERROR: Mandatory field missing. " + keyFrom);
					break;
				} else {
					AnvtLog.e(TAG, "JSON parser WARNING: Optional field missing. " + keyFrom);
					// A missing optional field downgrades the status but keeps parsing, so
					// OK_MANDATORY means at least one optional field was skipped.
					parseStatus = JSONParseStatus.OK_MANDATORY;
				}
			} 
			// Parse this JSON key, multitude of exceptions possible
			else try {
				// Get the value for the specified key, put it in the bundle with a bundle key
				if (type.equalsIgnoreCase("String")) {
					resultBundle.putString(keyTo, json.getString(keyFrom));
				} else if (type.equalsIgnoreCase("Int")) {
					resultBundle.putInt(keyTo, json.getInt(keyFrom));
				} else if (type.equalsIgnoreCase("Double")) {
					resultBundle.putDouble(keyTo, json.getDouble(keyFrom));
				} else if (type.equalsIgnoreCase("Long")) {
					resultBundle.putLong(keyTo, json.getLong(keyFrom));
				} else if (type.equalsIgnoreCase("Boolean")) {
					resultBundle.putBoolean(keyTo, json.getBoolean(keyFrom));
				} else if (type.equalsIgnoreCase("ArrayList")) { // One level ArrayList
					ArrayList<String> listOfStrings = new ArrayList<String>();
					JSONArray arr = json.getJSONArray(keyFrom);
					int listLen = arr.length();
					for(int i = 0; i < listLen; i++) {
						// getString converts non-string elements such as numbers to text, so a
						// mixed array still yields a list of strings.
						listOfStrings.add(arr.getString(i));
					}
					resultBundle.putStringArrayList(keyTo, listOfStrings);
				} else {
					// An unknown type aborts even for optional fields, so a misspelled type fails
					// the whole parse.
					parseStatus = JSONParseStatus.ERROR_UNKNOWN_TYPE;
					break;
				}
			} catch (JSONException jsone) { 
				if (isMandatory) {
					parseStatus = JSONParseStatus.ERROR_MANDATORY_BAD_TYPE;
					break;
				} else {
					// A wrong-typed optional field is left out of the bundle rather than stored
					// with a default.
					parseStatus = JSONParseStatus.OK_MANDATORY;
				}
			} catch (Exception e) {
				// Catches anything else, for example a null rule element, which the rule check
				// above would throw on before reaching here.
				parseStatus = JSONParseStatus.ERROR_UNDEFINED;
				break;
			}
		}
		
		// Report parse error
		Bundle bundle = resultBundle;
		// On any error the partly filled bundle is discarded and null returned, so callers never
		// see partial results from a failed parse.
		if (parseStatus != JSONParseStatus.OK_ALL && parseStatus != JSONParseStatus.OK_MANDATORY) {
			bundle = null;
			AnvtLog.e(TAG, "JSON parser ERROR: " + parseStatus);
		} 
		return bundle;
	}

	public enum JSONParseStatus { 
		OK_ALL ,							//  0 : All fields parsed
		OK_MANDATORY, 						//  1 : Some optional fields were missing or had wrong data types
		ERROR_MANDATORY_MISSING, 			//  2 : A mandatory field was not found
		ERROR_MANDATORY_BAD_TYPE, 			//  3 : Mandatory key has wrong data type
		ERROR_CLASS_NO_SUCH_FIELD, 			//  4 : Class data field not found
		ERROR_BAD_RULE_SET,	 				//  5 : No rules specified
		ERROR_BAD_RULE, 					//  6 : A single rule was bad
		ERROR_UNDEFINED,					//  7 : General error
		ERROR_UNKNOWN_TYPE,					//  8 : Unknown data type
		UNINITIALIZED }						//  9 : Parser has not been called yet
}
