/*
 * Contract that each distribution channel implements so the game can handle login, account and
 * session data, platform screens, exit handling, sharing, feature queries and crash-report IDs
 * without knowing which channel it runs on.
 */
package com.dorrolin.fantasy.game;

import android.view.KeyEvent;

public interface ChannelPlatformInterface {
	
	// platform id and channel id
    public String getPlatformID();
    public String getChannelID();

    // 所有渠道中均指定的参数，在该函数中读取
    public void setValues(final String valuesInString);
    
    // 初始化与销毁
    public void postinitializeGame();
    public void release();

    // 登录与用户信息
    public void login();
    public boolean isLogined();
    public boolean isGuest();
    public void guestRegister();
    public void changeAccount();
    public void logoutPlatform();
    public void loginGameCallback();
    public String getUserID();		// 账号唯一标识
    public String getUserName();	// 昵称
    public String getSessionId();	// 服务器验证

    // 退出界面（注意区分于返回键）
    public boolean hasFeedback();
    public boolean hasPlatformCenter();
    public boolean hasPlatformForum();
    public void enterPlatformFeedback();
    public void enterPlatformCenter();
    public void enterPlatformForum();
    public String getPlatformFeedbackName();
    public String getPlatformCenterName();
    public String getPlatformForumName();
    public boolean showExitScreen();
    public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event);
    
    // 分享等
    public void showPauseScreen();
    public void shareOut(String text);
    
    // 平台相关
    public void enterService(String servername, String roleid, String rolelv);
    public boolean supportFeature(int featureID);
    
    // 支持平台名字
    public int getPlatformName();
    
    public String getPlatformHockeyAppID();
}
