/*
 * Compile-time constants for the game's Java side: build switches, numeric channel IDs, login and
 * payment status codes, per-channel HockeyApp IDs and platform feature numbers.
 */
package com.dorrolin.fantasy.game;

public class ChannelPlatformConstant {
	
	// 是否开启debug模式
	public static final boolean DEBUG_MODE = false;
	
	// 是否是横屏模式
	public final static boolean IS_LANDSCAPE = true;
	
	// glSurfaceView是否为透明
	public final static boolean IS_BG_TRANSPARENT = false;	
	
	// 渠道ID
	public static final int SDK_NONE = 0;
	
	/**
	 * Channel IDs run from 1 to 19 with SDK_TENCENT at 20, while SDK_CK, SDK_CK_LENOVO and
	 * SDK_CK_GFAN all equal 8, so code comparing these IDs cannot tell those three apart.
	 */
	public static final int SDK_91 = 1;
	public static final int SDK_UC = 2;
	public static final int SDK_QH = 3;
	public static final int SDK_DJ = 4;
	public static final int SDK_XM = 5;
	public static final int SDK_DK = 6;
	public static final int SDK_TIGER = 7;
	public static final int SDK_CK = 8;
	public static final int SDK_CK_LENOVO = 8;
	public static final int SDK_CK_GFAN = 8;
	public static final int SDK_NEARME = 9;
	public static final int SDK_WDJ = 10;
	public static final int SDK_UNICOM = 11;
	public static final int SDK_EFUN = 12;
	public static final int SDK_KENO = 13;
	public static final int SDK_MOBILE = 14;
	public static final int SDK_TENCENT = 20;
	public static final int SDK_ANZHI = 15;
	public static final int SDK_LENOVO = 16;	
	public static final int SDK_ANZHI2 = 17;
	public static final int SDK_LEMON = 18;
	public static final int SDK_KUWO = 19;
	
	// 登录
	public final static int AUTO_LOGIN = 0x100;
	public final static int LOGIN_STATUS_SUCCESS = 0;
	public final static int LOGIN_STATUS_GUEST_SUCCESS = 1;
	public final static int LOGIN_STATUS_ERROR = 2;
	public final static int LOGIN_STATUS_LOGOUT = 3;
	
	// 支付
	public final static int PAY_STATUS_SUCCESS = 3;
	public final static int PAY_STATUS_SUBMITTED = 4;
	public final static int PAY_STATUS_ERROE = 5;
	
	// hockeyapp id
	public static final String HOCKEYID_NONE = "YOUR_HOCKEYAPP_ID_NONE";
	public static final String HOCKEYID_UC = "YOUR_HOCKEYAPP_ID_UC";
	public static final String HOCKEYID_91 = "YOUR_HOCKEYAPP_ID_91";
	public static final String HOCKEYID_QH = "YOUR_HOCKEYAPP_ID_QH";
	public static final String HOCKEYID_DJ = "YOUR_HOCKEYAPP_ID_DJ";
	public static final String HOCKEYID_CK = "YOUR_HOCKEYAPP_ID_CK";
	public static final String HOCKEYID_XM = "YOUR_HOCKEYAPP_ID_XM";
	public static final String HOCKEYID_DK = "YOUR_HOCKEYAPP_ID_DK";
	public static final String HOCKEYID_TIGER = "YOUR_HOCKEYAPP_ID_TIGER";
	public static final String HOCKEYID_WDJ = "YOUR_HOCKEYAPP_ID_WDJ";
	public static final String HOCKEYID_NEARME = "YOUR_HOCKEYAPP_ID_NEARME";
	
	// 平台相关函数。
	public static final int FEATURE_SWITCH_ACCOUNT = 1;
	public static final int FEATURE_LIANXIKEFU = 2;
	public static final int FEATURE_MOREGAME = 3;
	public static final int FEATURE_FAQ = 4;
}
