/* Stand-in for the native Lua bridge of Cocos2dxLuaJavaBridge: each call is printed and kept by EngineLog. */
package com.ghlm.aligames.shadows;

import com.dorrolin.fantasy.game.Cocos2dxLuaJavaBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No Lua runs here: Robolectric runs these bodies in place of the native bridge, and each one
 * returns a fixed 0.
 */
@Implements(Cocos2dxLuaJavaBridge.class)
public class ShadowCocos2dxLuaJavaBridge {
    @Implementation
    public static int releaseLuaFunction(int luaFunctionId) {
        EngineLog.call("releaseLuaFunction", luaFunctionId);
        return 0;
    }

    @Implementation
    public static int retainLuaFunction(int luaFunctionId) {
        EngineLog.call("retainLuaFunction", luaFunctionId);
        return 0;
    }

    @Implementation
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        EngineLog.call("callLuaFunctionWithString", luaFunctionId, value);
        return 0;
    }

    @Implementation
    public static int callLuaGlobalFunctionWithString(String functionName, String value) {
        EngineLog.call("callLuaGlobalFunctionWithString", functionName, value);
        return 0;
    }
}
