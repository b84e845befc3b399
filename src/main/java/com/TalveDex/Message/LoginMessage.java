/*
 * Builds and queues the login report. sendLoginMessage first queues an HTTP GET for a JSON
 * resource named after the LEDAO_APP_KEY meta-data value. It then calls GetLoginMessageJson, which
 * gathers app, device and network fields from the GetInformation singleton and extra data from
 * ExtraDataBean. That method serializes the fields under interface id LD0000 and hands the string
 * to NetThreadPool. The fields are static, so each call overwrites the previous call's values.
 * GetInformation, ExtraDataBean and NetThreadPool must already exist, as
 * TalveDexCore.CreateInstance arranges.
 */
package com.TalveDex.Message;

import com.TalveDex.Entity.ExtraDataBean;
import com.TalveDex.Util.DateUtil;
import com.TalveDex.Util.GetInformation;
import com.TalveDex.Util.JsonUtil;
import com.TalveDex.Util.NetThreadPool;
import com.TalveDex.Util.ThreadGetUrlHttpGetTask;

public class LoginMessage {

	private static final String INTERFACEID = "LD0000";

	private static LoginMessage loginMessage;
	private static GetInformation getInformation;

	private static String appID = null;
	private static String appChannel = null;
	private static String appVersion = null;
	private static String appSystem = null;
	private static String deviceSystemVersion = null;
	private static String modelCode = null;
	private static String deviceResolution = null;
	private static String deviceCode = null;
	private static String operator = null;
	private static String ipAddress = null;
	private static String mobileNetType = null;
	private static String loginTime = null;
    private static String gExtraData = null;

	private LoginMessage() {
	};

	/**
	 * Created lazily on the first call; every later call returns that same instance.
	 */
	public static LoginMessage getLoginMessage() {
		if (loginMessage == null) {
			loginMessage = new LoginMessage();
		}
		return loginMessage;
	}

	/**
	 * Any exception thrown while collecting fields or queuing the message is printed and
	 * swallowed, so in that case no login message is queued and the caller is not told.
	 */
	public void GetLoginMessageJson() {
		try {
			getInformation = GetInformation.getGetInformation();
			appID = getInformation.getMetaData("LEDAO_APP_KEY");
			appChannel = getInformation.getMetaData("LEDAO_CHANNEL");
			appVersion = getInformation.getAppVersionNameCode();
			appSystem = "Android";
			deviceSystemVersion = getInformation.getSystemVersion();
			modelCode = getInformation.getDeviceTypeAndName();
			deviceResolution = getInformation.getResolution();
			deviceCode = getInformation.getOnlyAddress(null);
			operator = getInformation.getMobileOperator();
			ipAddress = getInformation.getLocalIpAddress();
			mobileNetType = getInformation.getNetworkType();
			loginTime = DateUtil.getDateEN();
            gExtraData = ExtraDataBean.getExtraDataBean().getExtraData();
			// Each appendRaw call adds one value in turn, so this call order fixes each field's
			// position in the payload; reordering it changes the message layout.
			String loginmessage = new JsonUtil(INTERFACEID).appendRaw(appID)
					.appendRaw(appChannel).appendRaw(appVersion)
					.appendRaw(appSystem).appendRaw(deviceSystemVersion)
					.appendRaw(modelCode).appendRaw(deviceResolution)
					.appendRaw(deviceCode).appendRaw(operator)
					.appendRaw(ipAddress).appendRaw(mobileNetType)
					.appendRaw(loginTime).appendRaw(gExtraData)
					.getJson("LoginMessge");

		    NetThreadPool.getThreadPool()
			.executeThread(loginmessage,"LoginMessage",null,null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both tasks go to the same NetThreadPool, the GET first and the login JSON second; when each
	 * finishes depends on the pool.
	 */
	public void sendLoginMessage() {

		NetThreadPool
				.getThreadPool()
				.executeThread(
						new ThreadGetUrlHttpGetTask(
								"http://url.analytics.example/"
										+ GetInformation.getGetInformation()
												.getMetaData("LEDAO_APP_KEY")
										+ ".json"));
		GetLoginMessageJson();

	}

}
