package com.TalveDex.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra fields the game adds to its records (for now the nation). A bean asked for before
 * createExtraDataBean is the one create keeps, so fields may be set before the SDK starts.
 */
public class ExtraDataBean {

	private static ExtraDataBean extraDataBean;

	private volatile String nation;

	private ExtraDataBean() {
	}

	public static synchronized void createExtraDataBean() {
		if (extraDataBean == null) {
			extraDataBean = new ExtraDataBean();
		}
	}

	public static synchronized ExtraDataBean getExtraDataBean() {
		createExtraDataBean();
		return extraDataBean;
	}

	public static synchronized void removeExtraDataBean() {
		extraDataBean = null;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	/**
	 * The fields set so far as one JSON text, e.g. {"nation":"china"}.
	 */
	public String getExtraData() {
		JSONObject extraData = new JSONObject();
		try {
			extraData.put("nation", nation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extraData.toString();
	}
}
