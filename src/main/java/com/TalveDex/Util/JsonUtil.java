package com.TalveDex.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one record: {"interfaceId":"LD0000","<name>":[value, value, ...]}, values in append
 * order, each kept as the text given (null stays null).
 */
public class JsonUtil {

	private final String interfaceId;
	private final JSONArray values = new JSONArray();

	public JsonUtil(String interfaceId) {
		this.interfaceId = interfaceId;
	}

	public JsonUtil appendRaw(String value) {
		values.put(value);
		return this;
	}

	public String getJson(String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("interfaceId", interfaceId);
			json.put(name, values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
