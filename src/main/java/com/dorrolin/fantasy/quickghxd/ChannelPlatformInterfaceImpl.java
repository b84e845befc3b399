/*
 * Connects the game's ChannelPlatformInterface calls to a single OnlySDKAgent that bundles user,
 * in-app purchase and share plugins. The constructor builds the agent into a static field and lets
 * the subclass register listeners through SetSDKRelatedListener. It then initializes the SDK with
 * a map of resource strings and tells JniProxy which exit screens the channel handles. Most
 * methods ask the relevant plugin whether a function is supported and forward only then, so
 * unsupported calls do nothing or return defaults. Pay and share calls turn a JSON string from the
 * game into string maps, and purchases reuse the user id, token and callback URL stored by
 * setValues.
 */
package com.dorrolin.fantasy.quickghxd;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import com.dorrolin.fantasy.game.ChannelPlatformInterface;
import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.PlayerAnalyzer;

import java.util.HashMap;

import onlysdk.framework.enumtype.AgentFuncType;
import onlysdk.framework.enumtype.EnumSDKType;
import onlysdk.framework.enumtype.ShareType;
import onlysdk.framework.enumtype.UserFunctionType;
import onlysdk.framework.protocol.OnlySDKAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;

/**
 * Subclasses only supply SetSDKRelatedListener. Most methods here dereference m_agentSDK without a
 * null check, so a constructor must have built the agent before they run.
 */
public abstract class ChannelPlatformInterfaceImpl  implements ChannelPlatformInterface
{
	// sdk agent
	protected static OnlySDKAgent 	m_agentSDK 		= null;
	/**
	 * Static as well; each construction overwrites it, even with null. The resource-based getters
	 * fall back to defaults when it is null.
	 */
	protected static Activity 		gameActivity 	= null;
	// TAG
	protected static String 		TAG 			= "not_known_sdk";
	// whether logout is started by the game.
	protected static boolean 		s_isLogoutByGame 	= false;
	// whether sdk is in the run.
	public static boolean 			s_isInSDKRun 		= false;
	// user id for pay
	protected String				m_userIDForPay 	    = "";
	// access token for pay
	protected String				m_accessTokenForPay = "";
	// pay callback url
	protected String				m_payCallbackURLForPay = "default";
	// whether init sdk success
	public boolean m_isInitSDKSuccess = false;

	public ChannelPlatformInterfaceImpl(Activity act) {
		// Both exit flags are cleared first, so they stay false if no agent exists by the end of
		// the constructor.
		JniProxy.usePlatformExit = false;
		JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent = false;
		gameActivity = act;
		if (gameActivity != null) {
			String b_appId = "YOUR_APP_ID";
			String b_appKey = "YOUR_APP_KEY";
			String b_appSecret = "111111";
			String b_privateKey = "111111";
			String b_payRsaPrivate = "111111";
			String b_merchID = "111111";
			String b_merchKey = "111111";
			String b_floatWndID = "111111";
			String b_floatWndSecret = "111111";
			String b_payRsaPublic = "111111";
			// The agent is created only on the first construction with a non-null activity; later
			// instances keep using it.
			if (m_agentSDK == null) {
				m_agentSDK = new PluginAgent(new PluginUser(), new PluginIAP(), new PluginShare());
			}
			// Listeners are registered before initSDK, so callbacks raised while the SDK
			// initializes have somewhere to go.
			SetSDKRelatedListener();
			String appName = gameActivity.getString(R.string.ledo_fantasy_app_name);
			String strChannelID = gameActivity.getString(R.string.channel_id);
			String strChannelIDName = gameActivity.getString(R.string.channelid_name);
			String strMerchantID = gameActivity.getString(R.string.merchantID);
			String strServerSeqNum = gameActivity.getString(R.string.serverSeqNum);
			String strSDKURL = gameActivity.getString(R.string.sdkURL);
			// A null value or the literal "default" is sent to the SDK as an empty sdkURL.
			if (strSDKURL==null || strSDKURL.equals("default")) {
				strSDKURL = "";
			}
			String strCPID = gameActivity.getString(R.string.cpID);
			String strGameID = gameActivity.getString(R.string.gameID);
			String strPushKey = gameActivity.getString(R.string.pushKey);
			String strQQAppId = gameActivity.getString(R.string.qqAppId);
			String strQQAppKey = gameActivity.getString(R.string.qqAppKey);
			String strWXAppId = gameActivity.getString(R.string.wxAppId);
			String strWXAppKey = gameActivity.getString(R.string.wxAppKey);
			String strMSDKAppKey = gameActivity.getString(R.string.msdkAppKey);
			// All channel settings travel to initSDK in this one map, keyed by the names the SDK
			// reads; resource values and the local pay and float-window values sit side by side.
			HashMap<String, String> extraInfo = new HashMap<String, String>();
			extraInfo.put("channelID", strChannelID);
			extraInfo.put("channelIDName", strChannelIDName);
			extraInfo.put("merchantID", strMerchantID);
			extraInfo.put("serverSeqNum", strServerSeqNum);
			extraInfo.put("sdkURL", strSDKURL);
			extraInfo.put("payID", b_merchID);
			extraInfo.put("payKey", b_merchKey);
			extraInfo.put("floatWndID", b_floatWndID);
			extraInfo.put("floatWndSecret", b_floatWndSecret);
			extraInfo.put("payRsaPublic", b_payRsaPublic);
			extraInfo.put("payRsaPrivate", b_payRsaPrivate);
			extraInfo.put("cpID", strCPID);
			extraInfo.put("gameID", strGameID);
			extraInfo.put("pushKey", strPushKey);
			extraInfo.put("qqAppId", strQQAppId);
			extraInfo.put("qqAppKey", strQQAppKey);
			extraInfo.put("wxAppId", strWXAppId);
			extraInfo.put("wxAppKey", strWXAppKey);
			extraInfo.put("msdkAppKey", strMSDKAppKey);
			// Marks the start of SDK initialization in the analytics event recorders, both once
			// per install and once per play until a scene is entered.
			FlurryManager.LogEvent("Platform_InitSDK");
			PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startsdkinit");
			PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_startsdkinit");
			PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startsdkinit");
			PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_startsdkinit");
			// The last two booleans and the extra map are passed straight through. Debug mode is
			// switched off right after init.
			m_agentSDK.initSDK(appName, b_appId, b_appKey, b_appSecret, b_privateKey, gameActivity, true, false, extraInfo);
			m_agentSDK.setDebugMode(false);
			// From here on, TAG carries the channel name, so later login events read, for example,
			// "Platform_login_<channel name>".
			TAG = m_agentSDK.getChannelName();
			FlurryManager.LogEvent("channel_name_is_" + TAG);
		}
		else {
			Log.d(TAG, "game activity is null!!");
		}
		// This check sits outside the activity branch. A construction with a null activity
		// therefore still copies exit support from an agent built earlier.
		if (m_agentSDK != null) {
			// enable use of platform exit
			JniProxy.usePlatformExit = m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreen);
			JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent = m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreenAfterOnKeyDownBackPressEvent);
		}
	}

	public OnlySDKAgent getSDKAgent() {
		return m_agentSDK;
	}

	/**
	 * Submit extend role data to the sdk, with json param.
	 */
	public void submitExtendDataToSDKJsonStr(String strJson) {
		// If the JSON is malformed, the trace is printed and nothing is submitted.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject!=null) {
			String par_gameFlowType = "";
			String par_roleID = "";
			String par_roleName = "";
			String par_roleLevel = "";
			String par_zoneID = "";
			String par_zoneName = "";
			String par_roleCreateTime = "";
			// All seven keys are read in one try block. The first missing key throws, which leaves
			// that key and every later key empty. For example, JSON without "zoneID" still sends
			// the role fields but empty zoneID, zoneName and roleCreateTime.
			try {
				par_gameFlowType = jsonObject.getString("gameFlowType");
				par_roleID = jsonObject.getString("roleID");
				par_roleName = jsonObject.getString("roleName");
				par_roleLevel = jsonObject.getString("roleLevel");
				par_zoneID = jsonObject.getString("zoneID");
				par_zoneName = jsonObject.getString("zoneName");
				par_roleCreateTime = jsonObject.getString("roleCreateTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if (par_gameFlowType == null) {par_gameFlowType = "";}
				if (par_roleID == null) {par_roleID = "";}
				if (par_roleName == null) {par_roleName = "";}
				if (par_roleLevel == null) {par_roleLevel = "";}
				if (par_zoneID == null) {par_zoneID = "";}
				if (par_zoneName == null) {par_zoneName = "";}
				if (par_roleCreateTime == null) {par_roleCreateTime = "";}
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("gameFlowType", par_gameFlowType);
				info.put("roleID", par_roleID);
				info.put("roleName", par_roleName);
				info.put("roleLevel", par_roleLevel);
				info.put("zoneID", par_zoneID);
				info.put("zoneName", par_zoneName);
				info.put("roleCreateTime", par_roleCreateTime);
				// Submission is skipped when the agent has no user plugin; any other exception
				// while submitting is caught and printed.
				if (m_agentSDK.getUserPlugin() != null) {
					m_agentSDK.getUserPlugin().submitExtendDataToSDK(info);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Is logined for 3rd SDK
	 */
	@Override
	public boolean isLogined() {
		@SuppressWarnings("unused")
		boolean ret = false;
		// Returns false when the channel does not support login, without asking the plugin for its
		// state.
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			ret = m_agentSDK.getUserPlugin().isLogined();
		}
		return ret;
	}

	/**
	 * Is guest for 3rd SDK
	 */
	@Override
	public boolean isGuest() {
		@SuppressWarnings("unused")
		boolean ret = false;
		// Guarded by the login feature, not by a separate guest feature, so it is false whenever
		// login is unsupported.
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			ret = m_agentSDK.getUserPlugin().isGuest();
		}
		return ret;
	}

	/**
	 * Login
	 */
	@Override
	public void login() {
		// Unlike loginForMSDKWithParam, this passes a null map to the plugin.
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			s_isInSDKRun = true;
			FlurryManager.LogEvent("Platform_login" + "_" + TAG);	
			m_agentSDK.getUserPlugin().login(null);
		}
	}
	
	// MSDK Login
	public static void loginForMSDKWithParam(String par_loginType) {
		// Static, so it can be called without an instance, but the agent must already exist. A
		// null or empty loginType sends an empty map rather than null.
		HashMap<String, String> info = new HashMap<String, String>();
		if (par_loginType!=null && !par_loginType.equals("")) {
			info.put("loginType", par_loginType);
		}
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			s_isInSDKRun = true;
			FlurryManager.LogEvent("Platform_login" + "_" + TAG);	
			m_agentSDK.getUserPlugin().login(info);
		}
	}

	/**
	 * Swich account for 3rd SDK
	 */
	@Override
	public void changeAccount() {
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			s_isInSDKRun = true;
			// Marks the coming logout as started by the game, which lets the listeners tell it
			// apart from a logout the SDK starts on its own.
			s_isLogoutByGame = true;
			m_agentSDK.getUserPlugin().switchAccount(null);
		}
	}

	@Override
	public void postinitializeGame() {
		if (m_agentSDK.isSupportFunction(AgentFuncType.kAgentFuncTypeonRequestPermissionsResultHandle)) {
			// Only forwarded when the agent supports this handler; a request code of -1 and null
			// arrays are passed.
			m_agentSDK.onRequestPermissionsResultHandle(-1, null, null, null);
		}
	}

	/**
	 * Logout for 3rd SDK
	 */
	@Override
	public void logoutPlatform() {
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			// The logout result arrives through the listeners, not as a return value.
			s_isInSDKRun = true;
			m_agentSDK.getUserPlugin().logout(null);
		}
	}

	/**
	 * SDK pay with jsonParam
	 * 
	 * @param  strJson: param with json format.
	 * @return int: always 0.
	 */
	public int purchaseWithJsonStrParam(String strJson) {
		// Returns 0 whatever happens, so the caller cannot learn from the return value whether a
		// payment started.
		if (m_agentSDK.getIAPPlugin().isSupportFunction()) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(strJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject!=null) {
				String par_orderNo 		= "";
				String par_itemId 		= "";
				String par_itemName 	= "";
				String par_itemNum 		= "";
				String par_price 		= "";
				String par_serviceID 	= "";
				String par_serviceName 	= "";
				String par_payType 		= "";
				String par_roleName 	= "";
				String par_roleID 		= "";
				String par_rate 		= "";
				String par_roleLevel 	= "";
				String par_itemKind     = "";
				// The twelve main keys share one try block, so the first missing key leaves it and
				// every later key empty.
				try {
					par_orderNo = jsonObject.getString("orderNo");
					par_itemId = jsonObject.getString("itemId");
					par_itemName = jsonObject.getString("itemName");
					par_itemNum = jsonObject.getString("itemNum");
					par_price = jsonObject.getString("price");
					par_serviceID = jsonObject.getString("serviceID");
					par_serviceName = jsonObject.getString("serviceName");
					par_payType = jsonObject.getString("payType");
					par_roleName = jsonObject.getString("roleName");
					par_roleID = jsonObject.getString("roleID");
					par_rate = jsonObject.getString("rate");
					par_roleLevel = jsonObject.getString("roleLevel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// itemKind is read in its own try block, so a missing itemKind leaves the other
				// fields alone, and a missing earlier key does not stop itemKind from being read.
				try {
					par_itemKind = jsonObject.getString("itemKind");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (par_orderNo == null) {par_orderNo = "";}
					if (par_itemId == null) {par_itemId = "";}
					if (par_itemName == null) {par_itemName = "";}
					if (par_itemNum == null) {par_itemNum = "";}
					if (par_price == null) {par_price = "";}
					if (par_serviceID == null) {par_serviceID = "";}
					if (par_payType == null) {par_payType = "";}
					if (par_roleName == null) {par_roleName = "";}
					if (par_roleID == null) {par_roleID = "";}
					if (par_rate == null) {par_rate = "";}
					if (par_roleLevel == null) {par_roleLevel = "";}
					if (par_itemKind == null) {par_itemKind = "";}
					// Thirdparty callback url.
					String strPayCallbackURL = m_payCallbackURLForPay;
					// For example, after setValues stores an empty callbackURL, the SDK still
					// receives "default".
					if (strPayCallbackURL==null || strPayCallbackURL.equals("")) {
						strPayCallbackURL = "default";
					}
					HashMap<String, String> info = new HashMap<String, String>();
					info.put("orderNo", par_orderNo);
					info.put("itemId", par_itemId);
					info.put("itemName", par_itemName);
					info.put("itemNum", par_itemNum);
					info.put("price", par_price);
					info.put("serviceID", par_serviceID);
					info.put("serviceName", par_serviceName);
					info.put("payType", par_payType);
					info.put("roleName", par_roleName);
					info.put("roleID", par_roleID);
					info.put("rate", par_rate);
					info.put("roleLevel", par_roleLevel);
					// These values come from the most recent setValues; they are empty strings if
					// it has not supplied them.
					info.put("userID", m_userIDForPay);
					info.put("accessToken", m_accessTokenForPay);
					info.put("payCallbackURL", strPayCallbackURL);
					// The app name is read again from resources on each purchase, so gameActivity
					// must be non-null here.
					info.put("appName", gameActivity.getString(R.string.ledo_fantasy_app_name));
					info.put("itemKind", par_itemKind);
					// The payment result comes back through the listeners; any exception while
					// building or sending the request is caught below.
					m_agentSDK.getIAPPlugin().payForProduct(info);
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return 0;
	}
	
	// Share
	public int socialShareWithJsonParam(String strJson) {
		// An empty string shares nothing and still returns 0.
		if (!strJson.equals("")) {
			String par_shareType = "";
			String par_title = "";
			String par_subTitle = "";
			String par_content = "";
			String par_link = "";
			String par_picUrl = "";
			// Parsing and every key read share one try block. Malformed JSON leaves all fields
			// empty, and a missing key empties that key and all later ones.
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				par_shareType = jsonObject.getString("shareType");
				par_title = jsonObject.getString("title");
				par_subTitle = jsonObject.getString("subTitle");
				par_content = jsonObject.getString("content");
				par_link = jsonObject.getString("link");
				par_picUrl = jsonObject.getString("picUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (par_shareType==null || par_shareType=="") {par_shareType="all";}
			if (par_title==null) {par_title="";}
			if (par_subTitle==null) {par_subTitle="";}
			if (par_content==null) {par_content="";}
			if (par_link==null) {par_link="";}
			if (par_picUrl==null) {par_picUrl="";}
			// Names are matched case-sensitively, and any name not listed keeps kShareTypeAll. For
			// example, "weixin" in lower case shares as All, not Weixin.
			ShareType curShareType = ShareType.kShareTypeAll;
			if (par_shareType.equals("SinaWeibo")) {
				curShareType = ShareType.kShareTypeSinaWeibo;
			} else if(par_shareType.equals("QQZone")) {
				curShareType = ShareType.kShareTypeQQZone;
			} else if(par_shareType.equals("Weixin")) {
				curShareType = ShareType.kShareTypeWeixin;
			} else if(par_shareType.equals("QQFriend")) {
				curShareType = ShareType.kShareTypeQQFriend;
			} else if(par_shareType.equals("TecentWeibo")) {
				curShareType = ShareType.kShareTypeTecentWeibo;
			} else if(par_shareType.equals("Renren")) {
				curShareType = ShareType.kShareTypeRenren;
			} else if(par_shareType.equals("Yixin")) {
				curShareType = ShareType.kShareTypeYixin;
			} else if(par_shareType.equals("LineForText")) {
				curShareType = ShareType.kShareTypeLineForText;
			} else if(par_shareType.equals("LineForPic")) {
				curShareType = ShareType.kShareTypeLineForPic;
			} else if(par_shareType.equals("FacebookForLink")) {
				curShareType = ShareType.kShareTypeFacebookForLink;
			} else if(par_shareType.equals("FacebookForText")) {
				curShareType = ShareType.kShareTypeFacebookForText;
			} else if(par_shareType.equals("FacebookForPic")) {
				curShareType = ShareType.kShareTypeFacebookForPic;
			}
			// The share type is passed as an argument rather than in the map, and nothing is
			// shared if the plugin does not support that type.
			if (m_agentSDK.getSharePlugin().isSupportFunction(curShareType)) {
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("title", par_title);
				info.put("subTitle", par_subTitle);
				info.put("content", par_content);
				info.put("link", par_link);
				info.put("picUrl", par_picUrl);
				m_agentSDK.getSharePlugin().share(curShareType, info);
			}
		}
		return 0;
	}

	@Override
	public String getSessionId() {
		@SuppressWarnings("unused")
		String ret = "";
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			// getSDKType returns an int, so it is compared with each enum constant's ordinal.
			int sdktype = m_agentSDK.getSDKType();
			// these sdk types expect the game id as session prefix
			if((sdktype==EnumSDKType.kSDKType_Iwan.ordinal() || sdktype ==EnumSDKType.kSDKType_Iwplay.ordinal()))
				{
				// For these two channel types the session id gets a game-id prefix. With gameID
				// "12" and session "abc" the result is "12$abc". Without an activity, a fixed
				// literal prefix is used instead.
				if(null != gameActivity)
					ret = gameActivity.getString(R.string.gameID)+"$" + m_agentSDK.getUserPlugin().getSessionId();
				else 
					ret = "6$" + m_agentSDK.getUserPlugin().getSessionId();
				}
			else 
				ret = m_agentSDK.getUserPlugin().getSessionId();
		}
		return ret;
	}

	/**
	 * Guest register
	 */
	@Override
	public void guestRegister() {
		// This checks the guest-register feature, not the login feature used by most other user
		// calls.
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeGuestRegister)) {
			m_agentSDK.getUserPlugin().doGuestRegister(null);
		}
	}

	/**
	 * Get user name
	 */
	@Override
	public String getUserName() {
		@SuppressWarnings("unused")
		String ret = "";
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			ret = m_agentSDK.getUserPlugin().getUserName();
		}
		return ret;
	}

	/**
	 * Get user id
	 */
	@Override
	public String getUserID() {
		@SuppressWarnings("unused")
		String ret = "";
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)) {
			ret = m_agentSDK.getUserPlugin().getUserID();
		}
		return ret;
	}

	/**
	 * Has platform center
	 */
	@Override
	public boolean hasPlatformCenter() {
		// Reports plugin support directly; the matching enter method checks the same feature
		// before opening the screen.
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterPlatformCenter);
	}

	/**
	 * Has platform forum
	 */
	@Override
	public boolean hasPlatformForum() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterForum);
	}

	/**
	 * Has platform feedback
	 */
	@Override
	public boolean hasFeedback() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFeedback);
	}

	/**
	 * Get platform center name
	 */
	@Override
	public String getPlatformCenterName() {
		// Needs a non-null gameActivity; unlike getPlatformID it has no fallback.
		return gameActivity.getString(R.string.enterUserCenter);
	}

	/**
	 * Get platform forum name
	 */
	@Override
	public String getPlatformForumName() {
		return gameActivity.getString(R.string.enterBBS);
	}

	/**
	 * Get platform feedback name
	 */
	@Override
	public String getPlatformFeedbackName() {
		return gameActivity.getString(R.string.enterFeedback);
	}

	/**
	 * Enter platform center
	 */
	@Override
	public void enterPlatformCenter() {
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterPlatformCenter)) {
			m_agentSDK.getUserPlugin().enterPlatformCenter(null);
		}
	}

	/**
	 * Enter platform forum
	 */
	@Override
	public void enterPlatformForum() {
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterForum)) {
			m_agentSDK.getUserPlugin().enterPlatformForum(null);
		}
	}

	/**
	 * Enter platform feedback
	 */
	@Override
	public void enterPlatformFeedback() {
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFeedback)) {
			m_agentSDK.getUserPlugin().enterPlatformFeedback(null);
		}
	}

	/**
	 * Get platform ID
	 */
	@Override
	public String getPlatformID() {
		// Without an activity, the fixed fallback literal is returned in place of the resource.
		String ret = "aaaa";
		if (gameActivity != null) {
			ret = gameActivity.getString(R.string.platform_suffix);
		}
		return ret;
	}

	/**
	 * Get channel id
	 */
	@Override
	public String getChannelID() {
		// Without an activity, "0" is returned in place of the channel_id resource.
		String ret = "0";
		if (gameActivity != null) {
			ret = gameActivity.getString(R.string.channel_id);
		}
		return ret;
	}
	
	/**
	 * Release sdk
	 */
	@Override
	public void release() {
		// Releases the shared static agent, which affects every instance.
		m_agentSDK.release();
	}

	/**
	 * Get platform name
	 */
	@Override
	public int getPlatformName() {
		// The platform_typeindex resource must hold decimal integer text, otherwise
		// Integer.valueOf throws NumberFormatException. Without an activity the result is 0.
		int ret = 0;
		if (gameActivity != null) {
			String strPlatformName = gameActivity.getString(R.string.platform_typeindex);
			ret = Integer.valueOf(strPlatformName);
		}
		return ret;
	}

	/**
	 * Does nothing in this class; subclasses can override it.
	 */
	@Override
	public void loginGameCallback() {}

	/**
	 * Show pause screen
	 */
	@Override
	public void showPauseScreen() {
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowPauseScreen)) {
			m_agentSDK.getUserPlugin().showPauseScreen(null);
		}
	}

	/**
	 * Show exit screen
	 */
	@Override
	public boolean showExitScreen() {
		// Strings come from GameApp rather than gameActivity, so this works even when the activity
		// field is null.
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreen)) {
			String strExitMsg = GameApp.getApp().getString(R.string.exittip);
			String strYesTip  = GameApp.getApp().getString(R.string.exityes);
			String strNoTip   = GameApp.getApp().getString(R.string.exitno);
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("exitMsg", strExitMsg);
			info.put("yesTip", strYesTip);
			info.put("noTip", strNoTip);
			m_agentSDK.getUserPlugin().showExitScreen(info);
		}
		// Returns false even when the SDK dialog was shown.
		return false;
	}

	/**
	 * showExitScreenAfterOnKeyDownBackPressEvent
	 */
	@Override
	public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event) {
		// Unlike showExitScreen, this returns the plugin's result, and false when unsupported. The
		// constructor set JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent from this same
		// feature.
		boolean ret = false;
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreenAfterOnKeyDownBackPressEvent)) {
			String strExitMsg = GameApp.getApp().getString(R.string.exittip);
			String strYesTip  = GameApp.getApp().getString(R.string.exityes);
			String strNoTip   = GameApp.getApp().getString(R.string.exitno);
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("exitMsg", strExitMsg);
			info.put("yesTip", strYesTip);
			info.put("noTip", strNoTip);
			ret = m_agentSDK.getUserPlugin().showExitScreenAfterOnKeyDownBackPressEvent(event, info);
		}
		return ret;
	}

	/**
	 * Enter service
	 */
	@Override
	public void enterService(String serviceName, String roleID, String roleName) {
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterService)) {
			HashMap<String, String> info = new HashMap<String, String>();
			// The service name is sent under the key "zoneName".
			info.put("zoneName", serviceName);
			info.put("roleID", roleID);
			info.put("roleName", roleName);
			m_agentSDK.getUserPlugin().enterService(info);
		}
	}

	/**
	 * Set values
	 */
	@Override
	public void setValues(String jsonContent) {
		// Only keys present in the JSON overwrite stored values, so a partial update keeps the
		// rest. Malformed JSON keeps every earlier value.
		try {
			JSONObject jsonRes = new JSONObject(jsonContent);
			if (jsonRes.has("userId")) {
				m_userIDForPay = jsonRes.getString("userId");
				Log.d(TAG, "setValues: userID: " + m_userIDForPay);
			}
			if (jsonRes.has("accessToken")) {
				m_accessTokenForPay = jsonRes.getString("accessToken");
				// Only the fact that a token arrived is logged, not its value.
				Log.d(TAG, "setValues: accessToken received");
			}
			if (jsonRes.has("callbackURL")) {
				m_payCallbackURLForPay = jsonRes.getString("callbackURL");
				Log.d(TAG, "setValues: callbackURL: " + m_payCallbackURLForPay);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//防沉迷查询
		if (m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeAntiAddictionQuery)) {
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("userid", m_userIDForPay);
			info.put("accesstoken", m_accessTokenForPay);
			m_agentSDK.getUserPlugin().doAntiAddictionQuery(info);
		}
	}

	/**
	 * Social share
	 */
	@Override
	public void shareOut(String paramsWithJson) {
		// The int returned by socialShareWithJsonParam is dropped.
		socialShareWithJsonParam(paramsWithJson);
	}

	/*
	 * Set the sdk related listeners; called before the sdk is initialized.
	 */
	public abstract void SetSDKRelatedListener();

	/**
	 * Get platform's hockeyapp id.
	 */
	@Override
	public String getPlatformHockeyAppID() {
		// Always returns an empty string in this class.
		return "";
	}
}
