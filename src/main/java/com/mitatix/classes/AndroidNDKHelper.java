/*
 * Packs a method name and its parameter object into {"method":…,"params":…} and hands the text to
 * a native handler implemented outside Java.
 */
package com.mitatix.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message by name to the game's native side: the method name and its parameters go as
 * one JSON string to the native handler.
 */
public class AndroidNDKHelper {

	private static native void CPPNativeCallHandler(String json);

	public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
		JSONObject message = new JSONObject();
		try {
			// A null paramList leaves "params" out, as JSONObject.put removes a key given null.
			message.put("method", methodToCall);
			message.put("params", paramList);
		} catch (JSONException e) {
		}
		CPPNativeCallHandler(message.toString());
	}
}
