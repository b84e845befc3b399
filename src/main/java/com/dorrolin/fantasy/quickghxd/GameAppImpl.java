/*
 * Abstract game activity that ties the channel SDK wrapper (MyPlatform, registered through
 * JniProxy) to the Android lifecycle. SDK setup either happens directly in initializeSDK or waits
 * for a network check that can loop through a retry dialog. m_hasInit and m_hasCallOnStart defer
 * any onStart that arrives before setup and replay it once the platform exists. Most lifecycle
 * callbacks call super and then forward to the SDK agent, but only when the platform and agent
 * exist and the agent reports support for that function. A failed network check makes onStop exit
 * the process, and isAppActived lets onResume show the pause screen after backgrounding.
 */
package com.dorrolin.fantasy.quickghxd;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.PlayerAnalyzer;
import com.dorrolin.fantasy.game.SystemUIUtil;
import com.dorrolin.fantasy.game.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import onlysdk.framework.enumtype.AgentFuncType;

public abstract class GameAppImpl extends GameApp{

    /**
     * Cleared in onStop when the app is no longer in the foreground; onResume then shows the pause
     * screen and sets it back.
     */
    protected  boolean isAppActived = true;
    /**
     * Null until SDK setup runs; every forwarding method checks it first.
     */
    protected MyPlatform m_platform = null;
    /**
     * True when onPause called parentPause instead of super.onPause; reset in onResume for agents
     * that support kAgentFuncTypeGameWillNotShowInSDKRun.
     */
    private boolean m_parentOnPause = false;
    /**
     * Cleared by a failed network check; onStop then finishes the activity and exits the process.
     */
    private boolean m_hasNetWork = true;
    /**
     * Gates onStart forwarding; set only after MyPlatform and JniProxy are initialised.
     */
    private boolean m_hasInit = false;
    /**
     * Records an onStart that came before initialisation so it can be replayed later.
     */
    private boolean m_hasCallOnStart = false;

    //初始化sdk接口是在对网络检查通过后调用还是在junactivity的oncreate调用
    public GameAppImpl(){
        // The two strings differ as written, so delayInitSDk becomes true; it would be false only
        // if the literal equalled "0".
        if ("delayinitsdkValueisHereNotManualModify".equals("0" + ""))
            delayInitSDk = false;
        else
            delayInitSDk = true;
    }

    @Override
    protected void CheckAndShowNetworkDialog(){
        boolean result = checkNetwork(this);
        if(result){
        	GameApp.getApp().setCheckNetworkOKFlag(true);
        	// A retry that passes undoes the exit that the failed check armed for onStop.
        	m_hasNetWork = true;
            
        	// In delayed mode the platform is created here, only after the network is confirmed.
        	if(delayInitSDk) {
                m_platform = new MyPlatform(this);
                JniProxy.initialize(this, m_platform);
                m_hasInit = true;
                // After a failed first check this runs from the retry dialog, so the start
                // deferred before initialization is replayed here.
                if(m_hasCallOnStart){
                    m_hasCallOnStart = false;
                    onStart();
                }
            } else {
	            // Without delayed init, a passing check only starts the game, and only when
	            // GameApp reports its start conditions met.
	            if (GameApp.getApp().isMeetStartGameCondition())
	                GameApp.getApp().startGame();
            }
        }
        else {
            // "Exit" runs listenerYES and "Retry" runs listenerNO, which repeats this check and
            // can show this dialog again.
            SystemUIUtil.showDialog("网络异常",
                    "网络异常,请检查网络后重试",
                    "退出",
                    listenerYES,
                    "重试",
                    listenerNO,
                    false);
            m_hasNetWork = false;

        }
    }
	
	@Override
	protected void initializeSDK() {
		// In delayed mode, setup depends on the network check and may finish later from the retry
		// dialog.
		if (delayInitSDk) {
            CheckAndShowNetworkDialog();
        } else {
            m_platform = new MyPlatform(this);
            JniProxy.initialize(this, m_platform);
            m_hasInit = true;
        }
		
		// 补发初始化之前被推迟的 onStart
		if(m_hasCallOnStart){
            // Cleared before the call because onStart sets it again while m_hasInit is still
            // false, for example after a failed delayed check, so the retry path can replay it.
            m_hasCallOnStart = false;
            onStart();
        }
	}
	
	@Override
	protected Class<?> getUpdateResourceClass() {
		Class <?> c = null;
		try {
            // Builds "<package>.R" from the app's package name; returns null if that class cannot
            // be loaded.
            c = Class.forName( com.dorrolin.fantasy.game.Utils.GetCurMainRFileDirMark() + ".R");
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
		return c;
	}
	
	DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() {
    	@Override
        public void onClick(DialogInterface arg0, int arg1) {
        	// Saves stats and releases the native layer before finishing, then ends the whole
        	// process.
        	PlayerAnalyzer.umeng_saveStas();
            JniProxy.release();
            GameApp.getApp().finish();
            System.exit(0);
        }
    };



    DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
        	CheckAndShowNetworkDialog();
        }
    };


    @Override
    protected void submitExtendDataToSDKJsonStr(String strJson) {
    	// Calls made before SDK setup are dropped silently.
    	if (m_platform != null) {
            m_platform.submitExtendDataToSDKJsonStr(strJson);
        }
    }

    @Override
    protected int purchaseWithJsonStrParam(String strJson) {
    	// Returns 0 when no platform exists; otherwise returns whatever the platform reports.
    	int result = 0;
        
        if (m_platform != null) {
            result = m_platform.purchaseWithJsonStrParam(strJson);
        }
        
        return result;
    }
    
    @Override
    protected int socialShareWithJsonParam(String strJson) {
    	int result = 0;
        
    	if (m_platform != null) {
            result = m_platform.socialShareWithJsonParam(strJson);
        }
        
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnRestartHandle)) {
            m_platform.getSDKAgent().onRestart();
        }
    }

    @Override
    protected void onStart() {
        // super.onStart always runs; only the SDK hand-off is deferred until initialisation.
        super.onStart();

        // Before setup, only the flag is set, so initializeSDK or CheckAndShowNetworkDialog can
        // replay this call.
        if(!m_hasInit){
            m_hasCallOnStart = true;
        }else if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnStartHandle)) {
            m_platform.getSDKAgent().onStartHandle(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnResumeHandle)) {
            m_platform.getSDKAgent().onResumeHandle(null);
        }

        // Shows the pause screen once per return from the background, since the flag is reset
        // right after.
        if (!isAppActived) {
        	JniProxy.showPauseScreen();
            isAppActived = true;
        }
        
        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {
            m_parentOnPause = false;
        }
        
        PlayerAnalyzer.umeng_onResume(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnSaveInstanceStateHandle)) {
            m_platform.getSDKAgent().onSaveInstanceStateHandle(outState, null);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) 
    {
   	 	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   	 
    	if (m_platform != null &&
	    	 m_platform.getSDKAgent() != null &&
	    	 m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeonRequestPermissionsResultHandle)) {
			 
			  // The agent receives an empty info map.
			  HashMap<String ,String> info = new HashMap<String, String>();
			  m_platform.getSDKAgent().onRequestPermissionsResultHandle(requestCode, permissions, grantResults,info);
		
    	}
    }
    
    @Override
    protected void onPause() {
        boolean bParentOnPauseHandle = false;
        // s_isInSDKRun is a static flag on ChannelPlatformInterfaceImpl; onStop clears it for
        // agents that support this function.
        if (m_platform != null && 
        		ChannelPlatformInterfaceImpl.s_isInSDKRun &&
        		m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {
        	bParentOnPauseHandle = true;
        }
        
        // When the SDK's own screen is running, parentPause is called instead of super.onPause.
        if (bParentOnPauseHandle) {
            m_parentOnPause = true;
            parentPause();
        } else {
            m_parentOnPause = false;
            super.onPause();
        }


        // The SDK pause handle is forwarded in both branches.
        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnPauseHandle)) {
            m_platform.getSDKAgent().onPauseHandle(null);
        }
        
        PlayerAnalyzer.umeng_onPause(this);
    }
    
    @Override
    protected void onStop() {
        // Runs before any other stop handling, so a failed network check ends the process as soon
        // as the activity stops.
        if(!m_hasNetWork){
            GameApp.getApp().finish();
            System.exit(0);
        }
        boolean bGameWillNotShowInSDKRun = false;
        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {
            bGameWillNotShowInSDKRun = true;
        }
        
    	if (m_parentOnPause && bGameWillNotShowInSDKRun && GameApp.mView != null) {
    	}
    	
        super.onStop();

        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnStopHandle)) {
            m_platform.getSDKAgent().onStopHandle(null);
        }
        
    	// Checked after super.onStop; if another app is in front, the next onResume shows the
    	// pause screen.
    	if (!isAppOnFrontground()) {
            isAppActived = false;
    	}

        // Resets the SDK-run flag so the next onPause takes the normal super.onPause path.
        if (bGameWillNotShowInSDKRun && m_platform != null) {
            ChannelPlatformInterfaceImpl.s_isInSDKRun = false;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnActivityResultHandle)) {
            m_platform.getSDKAgent().onActivityResultHandle(requestCode, resultCode, data, null);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnNewIntentHandle)) {
            m_platform.getSDKAgent().onNewIntentHandle(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnWindowFocusChangedHandle)) {
            m_platform.getSDKAgent().onWindowFocusChangedHandle(hasFocus, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnCreateHandle)) {
            m_platform.getSDKAgent().onCreateHandle(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike most callbacks here, the agent is notified before super.onDestroy.
        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnDestroyHandle)) {
            m_platform.getSDKAgent().onDestroyHandle(null);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnBackPressedHandle)) {
            m_platform.getSDKAgent().onBackPressedHandle(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (m_platform != null &&
                m_platform.getSDKAgent() != null &&
                m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnConfigurationChangedHandle)) {
            m_platform.getSDKAgent().onConfigurationChangedHandle(newConfig, null);
        }
    }

    /**
     * 是否在前台
     */
    public boolean isAppOnFrontground() {
        // Scans the running processes for one whose name equals the package name and has
        // foreground importance; a null list or no match gives false.
        boolean isAppOnForeground = false;
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return isAppOnForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The equals check matches only the process named exactly after the package.
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppOnForeground = true;
                    break;
                }
            }
        }
        return isAppOnForeground;
    }
}
