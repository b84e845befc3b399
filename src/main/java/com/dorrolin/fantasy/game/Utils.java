/*
 * Resolves a dotted resource path such as "R.string.name" to an int ID by reflection. The first
 * segment is skipped, each middle segment selects a nested class by name suffix, and the last
 * segment is read as a static int field; lookup failures return 0.
 */
package com.dorrolin.fantasy.game;

public class Utils {

	//加载当前包名目录下面的R文件,默认包路径是com.网域.项目名
	public static String GetCurMainRFileDirMark(){
		// Falls back to an empty string when no app instance exists yet.
		return GameApp.getApp() != null ? GameApp.getApp().getPackageName() : "";
	}
	
	///获取嵌套后的R类文件对应类类型
    private static Class<?> getNestedClass(Class<?> root_clazz,String nameSpace)
    {
    	///获取所有的R资源成员
    	Class<?>[] classes=root_clazz.getClasses();
    	///从中挑选成员名字
    	for(int i=0;i<classes.length;i++)
    	{
    		if(classes[i].getName().endsWith("$"+nameSpace))
    		{
    			return classes[i];
    		}
    	}
    	return null;    
    }
    
    ///获取实际资源ID
    public static int getResourceId(Class<?> clazz,String idText)
    {
    	///根据访问路径拆分
    	String [] idTextList=idText.split("\\.");
    	
    	///从第二个开始，最后一个必须单独处理
    	for(int i=1;i<idTextList.length-1;i++)
    	{
    		// A segment with no matching nested class sets clazz to null, and the getField call
    		// below then throws NullPointerException, which is not caught.
    		clazz=getNestedClass(clazz,idTextList[i]);
    	}
    	
    	try {
			return clazz.getField(idTextList[idTextList.length-1]).getInt(null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

    	return 0;
    }
}
