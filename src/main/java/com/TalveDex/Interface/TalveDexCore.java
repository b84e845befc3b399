/*
 * Starts and stops the analytics library as a whole. CreateInstance builds the shared singletons
 * in a fixed sequence: device information, the two thread pools, the database helper and database,
 * extra data, crash handling and user-defined messages. Only then does it record a startup event
 * and send the login message, which read those singletons. The two flags decide whether crash
 * hooks and the dump SDK are switched on. RemoveInstance releases the same singletons, with the
 * database pieces last.
 */
package com.TalveDex.Interface;

import android.content.Context;

import com.TalveDex.Entity.ExtraDataBean;
import com.TalveDex.Message.LoginMessage;
import com.TalveDex.Message.UserDefinedMessage;
import com.TalveDex.Util.CrashDispose;
import com.TalveDex.Util.DBHelper;
import com.TalveDex.Util.DataBaseUtil;
import com.TalveDex.Util.GetInformation;
import com.TalveDex.Util.NetThreadPool;
import com.TalveDex.Util.RecordEventUtil;
import com.TalveDex.Util.SendThreadPool;
import com.dorrolin.bomb.LedoCrashSdk;

public class TalveDexCore {

	/**
	 * sourceMd5 is used only when useDumpMessage is true, where it is passed to the dump SDK
	 * together with the context.
	 */
	public static void CreateInstance(final Context context,
			final boolean useCrashMessage, final boolean useDumpMessage,final String sourceMd5) {
		GetInformation.createGetInformation(context);
		NetThreadPool.createThreadPool();
		SendThreadPool.createThreadPool();
		DBHelper.createDBHelper(context);
		DataBaseUtil.createSQLitDatabase();
		ExtraDataBean.createExtraDataBean();
		CrashDispose.createCrashDispose(context);
		UserDefinedMessage.getUserDefinedMessage();
		RecordEventUtil.recordOneStartUp(context);
		// This runs after GetInformation, ExtraDataBean and NetThreadPool exist, because
		// LoginMessage reads all three while building and queuing its payload.
		LoginMessage.getLoginMessage().sendLoginMessage();
		if (useCrashMessage) {
			CrashDispose.getCrashDispose().init();
		}

		if (useDumpMessage) {
			LedoCrashSdk.init(context, sourceMd5);
		}

	}

	public static void RemoveInstance() {
		GetInformation.removeGetInformation();
		NetThreadPool.removeThreadPool();
		SendThreadPool.removeThreadPool();
		ExtraDataBean.removeExtraDataBean();
		CrashDispose.removeCrashDispose();
		UserDefinedMessage.removeUserDefinedMessage();
		DBHelper.removeDBHelper();
		DataBaseUtil.removeSQLitDatabase();
	}
}
