/*
 * Static native methods through which Java calls Lua functions by id or by global name and retains
 * or releases those ids.
 */
package com.dorrolin.fantasy.game;

/*
 * Just for cocos2d-x
 */
public class Cocos2dxLuaJavaBridge {
	public static native int releaseLuaFunction(int luaFunctionId);
	public static native int retainLuaFunction(int luaFunctionId);
	public static native int callLuaFunctionWithString(int luaFunctionId, String value);
	public static native int callLuaGlobalFunctionWithString(String functionName, String value);
	
}
