/*
 * Test harness for the library. Two buttons start it, with or without crash and dump reporting.
 * Other buttons send the login message, open TestOneActivity, or fire bursts of events from
 * background threads so that concurrent recording is exercised. A last button sends one message of
 * each remaining type.
 */
package com.TalveDex.TestProgram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TalveDex.Entity.ExtraDataBean;
import com.TalveDex.Interface.TalveDexCore;
import com.TalveDex.Message.ExceptionMessage;
import com.TalveDex.Message.LoginMessage;
import com.TalveDex.Message.UserDefinedMessage;
import com.TalveDex.Util.DBHelper;
import com.TalveDex.Util.GetInformation;
import com.TalveDex.Util.RecordEventUtil;
import com.ghlm.aligames.R;

public class MainActivity extends Activity {

	Button refresh_bt;
	LoginMessage loginMessage;
	UserDefinedMessage userDefinedMessage;
	DBHelper dbHelper;
	TextView test_tv;
    GetInformation getInformation;

	private Button gTestButton;
	private Button gTestButtonIncludeCrash;
	private Button gSkipButton;
	private Button gLoginButton;
	private Button gRecordButton1;
	private Button gRecordButton2;
	private Button gRecordButton3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		   

		gTestButton = (Button) findViewById(R.style.AppTheme);
		gTestButtonIncludeCrash = (Button) findViewById(R.style.noAniTheme);
		gSkipButton = (Button) findViewById(R.style.TransparentNoAnimationTheme);
		gLoginButton = (Button) findViewById(R.style.noAni);
		gRecordButton1 = (Button) findViewById(R.style.qk_game_style_loading);
		gRecordButton2 = (Button) findViewById(R.style.AppThemeNew);
		gRecordButton3 = (Button) findViewById(R.style.TextAppearance_Design_Tab);


		System.out.println("已经销毁");

		// This fills loginMessage before the listeners are attached, so LoginListener never sees a
		// null field.
		initData();
		gTestButtonIncludeCrash.setOnClickListener(new TestIncludeCrashListener());
		gTestButton.setOnClickListener(new TestListener());
		gSkipButton.setOnClickListener(new SkipListener());
		gLoginButton.setOnClickListener(new LoginListener());
		gRecordButton1.setOnClickListener(new RecordListener1());
		gRecordButton2.setOnClickListener(new RecordListener2());
		gRecordButton3.setOnClickListener(new RecordListener3());
		

	}

	private void initView() {
		refresh_bt = (Button) findViewById(R.style.AppBaseTheme);
		test_tv = (TextView) findViewById(R.style.ledo_fantasy_startup);
        GetInformation.createGetInformation(this);
		ExtraDataBean.getExtraDataBean().setNation("china");
		loginMessage = LoginMessage.getLoginMessage();
		userDefinedMessage = UserDefinedMessage.getUserDefinedMessage();
		 DBHelper.createDBHelper(this);
		dbHelper = DBHelper.getDBHelper();
		refresh_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}

	/**
	 * Only fetches the LoginMessage singleton; fetching it does not need the library to be
	 * started.
	 */
	private void initData() {
		
		 loginMessage = LoginMessage.getLoginMessage();
	}

	protected void onDestroy() {

		super.onDestroy();
	}

	class TestIncludeCrashListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The nation is set on the ExtraDataBean singleton before the library starts; the
			// other start button does the same and differs only in passing false for both
			// reporting flags.
			ExtraDataBean.getExtraDataBean().setNation("china");
			TalveDexCore.CreateInstance(MainActivity.this, true,
					true, "md5");
		}
	}

	class TestListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			ExtraDataBean.getExtraDataBean().setNation("china");
			TalveDexCore.CreateInstance(MainActivity.this, false,
					false, "md5");
		}
	}

	class SkipListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(MainActivity.this, TestOneActivity.class);
			startActivity(intent);
		}
	}

	class LoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// sendLoginMessage reads the GetInformation singleton, so one of the start buttons has
			// to be pressed first for this to work.
			loginMessage.sendLoginMessage();
		}
	}

	class RecordListener1 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Three threads call RecordEventUtil at the same time with separate index ranges,
			// 0–399, 400–599 and 600–799, giving 800 distinct names; for example, i = 12 produces
			// "TESTEVENT00912".
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 400; i++) {
						RecordEventUtil.recordEvent("TESTEVENT009" + i, true);
					}
				}
			}).start();

			new Thread(new Runnable() {

				@Override
				public void run() {
					for (int i = 400; i < 600; i++) {

						RecordEventUtil.recordEvent("TESTEVENT009" + i, true);
					}
				}
			}).start();

			new Thread(new Runnable() {

				@Override
				public void run() {
					for (int i = 600; i < 800; i++) {
						RecordEventUtil.recordEvent("TESTEVENT009" + i, true);
					}
				}
			}).start();
		}
	}

	class RecordListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Records 800 events with the TESTEVENT008 prefix and flag false on a single thread,
			// the same count as RecordListener1 but in sequence.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 800; i++) {
						RecordEventUtil.recordEvent("TESTEVENT008" + i, false);
					}
				}
			}).start();
		}
	}

	class RecordListener3 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Sends one one-time event, one Lua crash message, one exception message passed as a
			// string, and one user-defined log event, each through its own singleton.
			RecordEventUtil.recordOneTimeUntilEnd(
					"TESTEVENTONE", MainActivity.this);
			ExceptionMessage
					.getExceptionMessage()
					.sendLuaCrashMessage("TESTEVENTLUA");
			ExceptionMessage
					.getExceptionMessage()
					.sendExceptionMessage("testExceptionMessage");
			UserDefinedMessage
					.getUserDefinedMessage()
					.sendUserDefinedLogMessage("LogEvent",
							"TESTEVENTDEFINEDLOG");

		}
	}

}
