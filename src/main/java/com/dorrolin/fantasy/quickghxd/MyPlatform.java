/*
 * Connects the channel SDK to the game for one build channel. It registers four static listeners
 * with the SDK agent, then turns SDK, account, payment and share results into calls on JniProxy,
 * the Lua bridge, analytics and the app object. SetSDKRelatedListener has to run once the agent
 * exists, because no callback reaches these listeners before they are registered. Account
 * callbacks read and reset the shared flags s_isLogoutByGame and s_isInSDKRun before they report a
 * login status. Payment and share results are re-posted through GameApp.mView.queueEvent, and
 * delayed logout notices go to the activity's UI thread.
 */
package com.dorrolin.fantasy.quickghxd;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.dorrolin.fantasy.game.ChannelPlatformConstant;
import com.dorrolin.fantasy.game.Cocos2dxLuaJavaBridge;
import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.PlayerAnalyzer;
import com.dorrolin.fantasy.game.SystemUIUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import onlysdk.framework.enumtype.PayResultCode;
import onlysdk.framework.enumtype.SDKActionResultCode;
import onlysdk.framework.enumtype.ShareResultCode;
import onlysdk.framework.enumtype.UserActionResultCode;
import onlysdk.framework.enumtype.UserFunctionType;
import onlysdk.framework.listener.PayResultListener;
import onlysdk.framework.listener.SDKActionListener;
import onlysdk.framework.listener.ShareResultListener;
import onlysdk.framework.listener.UserActionListener;

public class MyPlatform extends ChannelPlatformInterfaceImpl {

	public MyPlatform(Activity context) {
		super(context);
	}

	public static String s_faqurl = null;
	
	/**
	 * The click handler does nothing, so a dialog that uses this for both buttons just closes and
	 * leaves the game running.
	 */
	public static DialogInterface.OnClickListener listenerJustForTip = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
		}
	};
	
	/**
	 * Shuts the app down in a fixed order: analytics stats are saved and the native side is
	 * released before the activity finishes and the process exits. Nothing placed after
	 * System.exit would run.
	 */
	public static DialogInterface.OnClickListener listenerExitGame = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			PlayerAnalyzer.umeng_saveStas();
			JniProxy.release();
			GameApp.getApp().finish();
			System.exit(0);	
		}
	};
	public static void FAQ(String url) {
	}

	
	/**
	 * Returns true only for FEATURE_SWITCH_ACCOUNT. Every other feature code, including unknown
	 * ones, gives false.
	 */
	@Override
	public boolean supportFeature(int feature) {
		boolean ret = false;
		switch (feature) {
		case ChannelPlatformConstant.FEATURE_SWITCH_ACCOUNT:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	@Override
	public void postinitializeGame() {
	}
	@Override
	public void release() {
		super.release();
	}
	
	// callback function for SDK action
	protected static SDKActionListener m_sdkActionCallback = new SDKActionListener() {
        @Override
        public void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> info) {
            switch (code) {
            case kSDKActionInitSuccess:
            {
                Log.d(TAG, "init sdk success");
                // Each milestone is recorded in both analytics paths, once as a first-install
                // event and once as a per-play event that lasts until the scene is entered.
                PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_successsdkinit");
                PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_successsdkinit");
                PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_successsdkinit");
                PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_successsdkinit");
                // The floating window opens only when the agent exists and the user plugin reports
                // support for it. Null is passed as its argument.
                if (m_agentSDK != null && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFloatWnd)) {
                	m_agentSDK.getUserPlugin().openSDKFloatWnd(null);
                }
                // Init is marked as done before isMeetStartGameCondition is checked, so the game
                // starts here only if the other start conditions are already met. Otherwise this
                // path leaves the game unstarted.
                if(GameApp.getApp() != null)
                {
                	GameApp.getApp().setInitSDKSucceedFlag(true);
                if(GameApp.getApp().isMeetStartGameCondition())
					GameApp.getApp().startGame();
                }
            }
                break;
            case kSDKActionInitFail:
            {
                Log.d(TAG, "init sdk failed");
                // Both buttons use listenerExitGame, so an init failure ends the app whichever
                // button is pressed.
                SystemUIUtil.showDialog("初始化失败", "初始化失败, 请检查网络后重试", "确定", listenerExitGame, "", listenerExitGame, false);
            }
                break;
            case kSDKActionInitResultForceClose:
            {
                // Runs the same shutdown sequence as listenerExitGame, written inline.
                Log.d(TAG, "init result force game close");
        		PlayerAnalyzer.umeng_saveStas();
        		JniProxy.release();
        		GameApp.getApp().finish();
        		System.exit(0);	
            }
            case kSDKActionDoPushGameLogOut:
            {
                // A logout pushed by the SDK is reported to the game at once. It has no 500 ms
                // delay and leaves the shared flags untouched.
                Log.d(TAG, "kSDKActionDoPushGameLogOut");
                JniProxy.onLogout();
                JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
            }
            default:
                break;
            }
        }
    };
    
	// callback function for user account
	protected static UserActionListener m_userActionCallback = new UserActionListener() {
        @Override
        public void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info) {
            // The platform ID picks channel-specific behaviour below: the failure dialog is
            // skipped for "jhad", and "msdk" gets extra handling.
            String strPlatSuffix = JniProxy.getPlatformID();
            switch (code) {
            case kLoginSuccess:
            {
                PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_successlogin");
                PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_successlogin");
                PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_successlogin");
                PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_successlogin");
                
				// The Flurry event name is the fixed prefix followed by TAG.
				FlurryManager.LogEvent("Platform_login_success_" + TAG);
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
				JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_SUCCESS);
            }
                break;
            // Guest login mirrors kLoginSuccess, but it logs a guest event and reports
            // LOGIN_STATUS_GUEST_SUCCESS.
            case kLoginGuestSuccess:
            {
                PlayerAnalyzer.ledo_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_successlogin");
                PlayerAnalyzer.umeng_RecordEventOneTimeAtFirstPlayOneInstall("android_one_insfplay_successlogin");
                PlayerAnalyzer.ledo_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_successlogin");
                PlayerAnalyzer.umeng_RecordEventOneTimeOnePlayTilEnterScene("android_one_oneplay_tilscene_successlogin");
				FlurryManager.LogEvent("Platform_login_guest_success_" + TAG);
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
				JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_GUEST_SUCCESS);
            }
                break;
            // There is no break here. After clearing the flags, a network error falls through into
            // kLoginFail, so it also logs the fail event, reports LOGIN_STATUS_ERROR and may show
            // the dialog.
            case kLoginNetworkError:
            {
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
            }
            case kLoginFail:
            	FlurryManager.LogEvent("Platform_login_fail_" + TAG);
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
            	JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_ERROR);
				// The failure dialog appears on every platform except "jhad". Its buttons only
				// dismiss it.
				if (!strPlatSuffix.equals("jhad"))
				{
					SystemUIUtil.showDialog("登录失败", "登录失败, 请检查网络后重试", "确定", listenerJustForTip, "", listenerJustForTip, false);
				}
                break;
            // A cancel reports the same error status as a failure, but logs no Flurry event and
            // shows no dialog.
            case kLoginCancel:
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
            	JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_ERROR);
                break;
            // Only s_isInSDKRun is cleared. s_isLogoutByGame keeps its value and the game is not
            // notified.
            case kLoginNoNeed:
            	s_isInSDKRun = false;
                break;
            case kLogoutSuccess:
            {
                Log.d(TAG, "log out success");
                s_isInSDKRun = false;
    			// A logout the game did not ask for is reported from a new thread, which sleeps
    			// 500 ms and then posts to the activity's UI thread. If the sleep is interrupted,
    			// the stack trace is printed and the post happens at once. A logout the game
    			// requested is reported right away on the calling thread.
    			if (!s_isLogoutByGame) {

					new Thread() {
						public void run() {
							try{
								TimeUnit.MILLISECONDS.sleep(500);
							} catch (InterruptedException e){
								e.printStackTrace();
							}
							gameActivity.runOnUiThread(new Runnable() {
								public void run() {					
									JniProxy.onLogout();
									JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
								}
							});
						}
					}.start();					
				} 
				else{
					JniProxy.onLogout();
					JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
				}
    			// The flag is cleared in both branches. The next logout therefore counts as
    			// SDK-initiated until the flag is set to true again.
    			s_isLogoutByGame = false;
            }
                break; 
            case kMSDKLoginFailShowSelectQQOrWX:
            {
            	// Only the "msdk" platform acts on this code, handling it like kLogoutSuccess. On
            	// other platforms nothing happens and the flags keep their values.
            	if (strPlatSuffix.equals("msdk"))
            	{
            		s_isInSDKRun = false;
            		if (!s_isLogoutByGame) {

        					new Thread() {
        						public void run() {
        							try{
        								TimeUnit.MILLISECONDS.sleep(500);
        							} catch (InterruptedException e){
        								e.printStackTrace();
        							}
        							gameActivity.runOnUiThread(new Runnable() {
        								public void run() {					
        									JniProxy.onLogout();
        									JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
        								}
        							});
        						}
        					}.start();					
        				} 
        				else{
        					JniProxy.onLogout();
        					JniProxy.onLogined(ChannelPlatformConstant.LOGIN_STATUS_LOGOUT);
        				}
            		s_isLogoutByGame = false;
            	}
            }
                break;
            case kLogoutFail:
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
                break;
            // The SDK's exit request runs the same shutdown as listenerExitGame. System.exit does
            // not return, so the break after it is never reached.
            case kExitGame:
            {
            	PlayerAnalyzer.umeng_saveStas();
        		JniProxy.release();
        		GameApp.getApp().finish();
        		System.exit(0);	
            }
            	break; 
            // Real-name registration and both account-switch results only reset the flags. None of
            // them sends a login status to the game.
            case kRealNameRegister:
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
            	break; 
            case kAccountSwitchSuccess:
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
            	
            	break; 
            case kAccountSwitchFail:
            	s_isLogoutByGame = false;
            	s_isInSDKRun = false;
            	
            	break; 

            default:
                break;
            }
        }
    };
    
  //callback function for pay result
  	protected static PayResultListener m_payResultCallback = new PayResultListener() {
          @Override
          public void onPayResult(PayResultCode ret, String msg, HashMap<String, String> info) {
          	
          	final PayResultCode ret_payreg = ret;
              final HashMap<String, String> info_payreg = info;
              GameApp.mView.queueEvent(new Runnable(){
      			@Override
      			public void run() {
      				String strPlatSuffix = JniProxy.getPlatformID();
      	            // Success, fail and cancel each call onBuyFinished; fail and cancel both use
      	            // PAY_STATUS_ERROE. On "msdk" with a non-null info map, they also pass order
      	            // details to Lua.
      	            switch (ret_payreg) {
      	            case kPaySuccess:
      	            {
      	                Log.d(TAG, "pay success");
      	                JniProxy.onBuyFinished(ChannelPlatformConstant.PAY_STATUS_SUCCESS);
      					if (strPlatSuffix.equals("msdk") && info_payreg != null) {
      						String par_sn = info_payreg.get("sn");
      						String par_param = info_payreg.get("param");
      						// A missing "sn" or "param" becomes an empty string, so the joined
      						// text keeps its shape. For example, sn "A7" with no param gives
      						// "A7#", and neither value gives "#".
      						if (par_sn == null) {
      							par_sn = "";
      						}
      						if (par_param == null) {
      							par_param = "";
      						}
      						String strOrderInfo = par_sn + "#" + par_param;
      						// The order info is sent first, then the outcome code follows in the
      						// second call: "1" here, "2" for a failure and "3" for a cancel.
      						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.SetPayResultInfoForMSDK", strOrderInfo);
      						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayResultForMSDK", "1");
      					}

      	            }
      	            	break;
      	            case kPayFail:
      	            {
      	                Log.d(TAG, "pay failed");
      	                JniProxy.onBuyFinished(ChannelPlatformConstant.PAY_STATUS_ERROE);
      					if (strPlatSuffix.equals("msdk") && info_payreg != null) {
      						String par_sn = info_payreg.get("sn");
      						String par_param = info_payreg.get("param");
      						if (par_sn == null) {
      							par_sn = "";
      						}
      						if (par_param == null) {
      							par_param = "";
      						}
      						String strOrderInfo = par_sn + "#" + par_param;
      						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.SetPayResultInfoForMSDK", strOrderInfo);
      						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayResultForMSDK", "2");
      					}

      	            }
      	                break;
      	            case kPayCancel:
      	            {
      	                Log.d(TAG, "pay cancel");
      	                JniProxy.onBuyFinished(ChannelPlatformConstant.PAY_STATUS_ERROE);
      					if (strPlatSuffix.equals("msdk") && info_payreg != null) {
      						String par_sn = info_payreg.get("sn");
      						String par_param = info_payreg.get("param");
      						if (par_sn == null) {
      							par_sn = "";
      						}
      						if (par_param == null) {
      							par_param = "";
      						}
      						String strOrderInfo = par_sn + "#" + par_param;
      						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.SetPayResultInfoForMSDK", strOrderInfo);
      						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayResultForMSDK", "3");
      					}

      	            }
      	                break;
      	            // A placed order does not call onBuyFinished. On "msdk", Lua gets the order
      	            // info through OnPayOrderSucForMSDK instead of a result code.
      	            case kPayOrderSuccess:
      	            {
      	                Log.d(TAG, "pay order success");
      					if (strPlatSuffix.equals("msdk") && info_payreg != null) {
      						String par_sn = info_payreg.get("sn");
      						String par_param = info_payreg.get("param");
      						if (par_sn == null) {
      							par_sn = "";
      						}
      						if (par_param == null) {
      							par_param = "";
      						}
      						String strOrderInfo = par_sn + "#" + par_param;
      						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayOrderSucForMSDK", strOrderInfo);
      					}
      	            }
      	            break;
      	            case kPayOrderFail:
      	            {
      	                // An order failure is only logged; neither the game nor Lua hears about
      	                // it.
      	                Log.d(TAG, "pay order fail");
      	            }
      	            break;
      	            // An SMS sent asynchronously and a submitted request both report
      	            // PAY_STATUS_SUBMITTED rather than success.
      	            case kPayAsynSmsSent:
      	            {
      	                Log.d(TAG, "pay asyn sms sent");
      	                JniProxy.onBuyFinished(ChannelPlatformConstant.PAY_STATUS_SUBMITTED);
      	            }
      	                break;
      	            case kPayRequestSubmitted:
      	            {
      	                Log.d(TAG, "pay submitted");
      	                JniProxy.onBuyFinished(ChannelPlatformConstant.PAY_STATUS_SUBMITTED);
      	            }
      	                break;
      	            default:
      	                break;
      	            }
      				
      			}
      			
      		});
          }
      };
      
      //callback function for share result
      protected static ShareResultListener m_shareResultCallback = new ShareResultListener() {
    	  @Override
    	  public void onShareResult(ShareResultCode ret, String msg, HashMap<String, String> info) {
    		  final ShareResultCode ret_sharereg = ret;
    	      final HashMap<String, String> info_sharereg = info;
    	      GameApp.mView.queueEvent(new Runnable(){
    	   		@Override
    	   		public void run() {
    	   			String strJson = "";
    	      		// shareType becomes the only field of a small JSON string. A null or empty
    	      		// value defaults to "all", giving {"shareType":"all"}, while "wx" gives
    	      		// {"shareType":"wx"}.
    	      		String par_shareType = info_sharereg.get("shareType");
    	      		if (par_shareType == null || par_shareType.isEmpty()) {
    	      			par_shareType = "all";
    	      		}
    	      		strJson = "{\"shareType\":\"" + par_shareType + "\"}";
    	            // Only success and failure reach the game, both carrying the same JSON. Other
    	            // share codes are dropped.
    	            switch (ret_sharereg) {
    	            case kShareSuccess: {
    	                JniProxy.onShareResult(true, strJson);
    	            }
    	                break;
    	            case kShareFail:
    	            {
    	                JniProxy.onShareResult(false, strJson);
    	            }
    	                break;
    	            default:
    	                break;
    	            }
    	   		}
    	      });
    	  }
      };
    
    /**
     * Registers the SDK, user, payment and share listeners on the agent and its plugins. If
     * m_agentSDK is null, the step is skipped and the callbacks above stay unregistered.
     */
    @Override
    public void SetSDKRelatedListener() {
		if (m_agentSDK != null) {
			m_agentSDK.setActionListener(m_sdkActionCallback);
			m_agentSDK.getUserPlugin().setActionListener(m_userActionCallback);
			m_agentSDK.getIAPPlugin().setResultListener(m_payResultCallback);
			m_agentSDK.getSharePlugin().setResultListener(m_shareResultCallback);
		}
    }
}
