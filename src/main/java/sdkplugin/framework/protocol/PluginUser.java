/*
 * Adapts the OnlySDKUser plugin protocol to the User, Sdk, Platform and Extend singletons. Each
 * overridden request forwards to them with the inherited _activity, and results reach the game
 * through the inherited _lisenerUserAct listener. Role data arrives as a string map and is copied
 * into a GameRoleInfo before it is passed on. The public isSwitchingAccount flag is set only by
 * switchAccount.
 */
package sdkplugin.framework.protocol;

import com.dorrolin.fantasy.game.GameApp;
import com.xduc.Extend;
import com.xduc.Platform;
import com.xduc.Sdk;
import com.xduc.User;
import com.xduc.entity.GameRoleInfo;

import java.util.HashMap;

import onlysdk.framework.enumtype.UserActionResultCode;
import onlysdk.framework.enumtype.UserFunctionType;
import onlysdk.framework.protocol.OnlySDKUser;

public final class PluginUser extends OnlySDKUser {

    /**
     * Marks that the current logout was started by switchAccount; this class never sets it back to
     * false.
     */
    public static boolean isSwitchingAccount = false;

    public PluginUser () {
        super();

        // These inherited fields start with fixed demo values, which stay until something
        // overwrites them.
        _strCurUserID			= "demo";
        _strCurUserName			= "demo用户";
        _strSessionID			= "demo";
        _channelName = "demo";
    }

    @Override
    public String getPluginVersion() {
        return "2.3.6";
    }

    @Override
    public void releaseData() {
        super.releaseData();
    }

    @Override
    public void login(HashMap<String, String> info) {
        // Only starts the login flow; unlike logout, it reports nothing to the listener here.
        User.getInstance().login(_activity);
    }

    @Override
    public void logout(HashMap<String, String> info) {
        User.getInstance().logout(_activity);
        // kLogoutSuccess is reported right after the logout call, without waiting for its outcome;
        // the null check skips reporting when no listener is set.
        if(_lisenerUserAct != null)
            _lisenerUserAct.onUserActionResult(UserActionResultCode.kLogoutSuccess, "", null);
    }

    @Override
    public void switchAccount(HashMap<String, String> info) {
        // The flag is raised before logout, so it is already true when anything triggered by that
        // logout runs; no result code is sent here.
        isSwitchingAccount = true;
        User.getInstance().logout(_activity);
    }

    @Override
    public void showPauseScreen(HashMap<String, String> info) {

    }

    @Override
    public void showExitScreen(HashMap<String, String> info) {
        // If the platform asks for its exit dialog, its exit flow is used; otherwise the game's
        // own exit window is shown.
        if (Platform.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(_activity);
        } else {
            GameApp.getApp().ShowOriginalExitWnd();
        }
    }

    @Override
    public void doAntiAddictionQuery(HashMap<String, String> info) {

    }

    @Override
    public void doGuestRegister(HashMap<String, String> info) {
        // doNothing
    }

    @Override
    public void doRealNameRegister(HashMap<String, String> info) {

    }

    @Override
    public void openSDKFloatWnd(HashMap<String, String> info) {
        // Only records that the float window is open; repeated calls leave the flag true and do
        // nothing else.
        if(!_isOpenedFloatWnd) {
            _isOpenedFloatWnd = true;
        }
    }

    @Override
    public void submitExtendDataToSDK(HashMap<String, String> info) {
        // A null map is ignored and no error is reported.
        if (null != info) {
            GameRoleInfo roleInfo = new GameRoleInfo();

            // A missing key gives null from HashMap.get, and that null is passed on as is, except
            // for the party name.
            roleInfo.setServerID(info.get("zoneID"));
            roleInfo.setServerName(info.get("zoneName"));
            roleInfo.setGameRoleName(info.get("roleName"));
            roleInfo.setGameRoleID(info.get("roleID"));
            roleInfo.setVipLevel(info.get("vipLevel"));
            roleInfo.setGameUserLevel(info.get("roleLevel"));

            // For example, a map without "partyname" gets the party name "noPartyName".
            if(null != info.get("partyname")){
                roleInfo.setPartyName(info.get("partyname"));
            } else{
                roleInfo.setPartyName("noPartyName");
            }
            roleInfo.setRoleCreateTime(info.get("roleCreateTime"));
            roleInfo.setPartyId(info.get("partyid"));
            roleInfo.setGameRoleGender(info.get("sex"));
            roleInfo.setGameRolePower(info.get("fightpower"));
            roleInfo.setPartyRoleId(info.get("partyroleid"));
            roleInfo.setPartyRoleName(info.get("partyrolename"));
            roleInfo.setProfessionId(info.get("professionid"));
            roleInfo.setProfession(info.get("profession"));
            roleInfo.setFriendlist(info.get("friendlist"));
            // createRole passes true, while loginGame and upgradeLevel pass false; any other or
            // absent gameFlowType builds roleInfo but submits nothing.
            if ("createRole".equals(info.get("gameFlowType"))) {
                User.getInstance().setGameRoleInfo(_activity,roleInfo,true);
            } else if("loginGame".equals(info.get("gameFlowType"))) {
                User.getInstance().setGameRoleInfo(_activity,roleInfo,false);
            } else if("upgradeLevel".equals(info.get("gameFlowType"))) {
                User.getInstance().setGameRoleInfo(_activity,roleInfo,false);
            }
        }
    }

    @Override
    public void enterPlatformCenter(HashMap<String, String> info) {
        // Delegates to Extend with the fixed code 1001.
        Extend.getInstance().callFunction(_activity,1001);
    }

    @Override
    public void enterPlatformForum(HashMap<String, String> info) {

    }

    @Override
    public void enterPlatformFeedback(HashMap<String, String> info) {

    }

    @Override
    public void enterService(HashMap<String, String> info) {

    }

    @Override
    public boolean isSupportFunction(UserFunctionType type) {
        // Only the four cases below report support; every other type, including those whose
        // methods are empty here, returns false.
        boolean bSupport = false;

        switch (type) {

            case kUserFuncTypeLogIn:
            case kUserFuncTypeShowExitScreen:
            case kUserFuncTypeFloatWnd:
            case kUserFuncTypeEnterPlatformCenter:
                bSupport = true;
                break;
            default:
                break;
        }

        return bSupport;
    }
}
