/*
 * Keys for OnlySDKUser.isSupportFunction, where each channel's user plugin says which of these its
 * own SDK provides before the matching method is used.
 */
package onlysdk.framework.enumtype;

/**
 * Functions of a channel's user plugin.
 */
public enum UserFunctionType {
    kUserFuncTypeLogIn,
    kUserFuncTypeGuestRegister,
    kUserFuncTypeShowPauseScreen,
    kUserFuncTypeShowExitScreen,
    kUserFuncTypeShowExitScreenAfterOnKeyDownBackPressEvent,
    kUserFuncTypeFloatWnd,
    kUserFuncTypeAntiAddictionQuery,
    kUserFuncTypeEnterPlatformCenter,
    kUserFuncTypeEnterForum,
    kUserFuncTypeFeedback,
    kUserFuncTypeEnterService
}
