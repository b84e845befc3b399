/*
 * Crash-test screen with two buttons. The first raises an exception, catches it and forwards it to
 * ExceptionMessage. The second raises an exception that is left uncaught.
 */
package com.TalveDex.TestProgram;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.TalveDex.Message.ExceptionMessage;
import com.ghlm.aligames.R;

public class TestOneActivity extends Activity {

	private Button gCrashTestButtonOne;
	private Button gCrashtestButtonTwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateengine);

		gCrashTestButtonOne = (Button) findViewById(R.style.h5_dialogButtonStyle);
		gCrashtestButtonTwo = (Button) findViewById(R.style.h5_loading_style);

		gCrashTestButtonOne.setOnClickListener(new CrashTestListener());
		gCrashtestButtonTwo.setOnClickListener(new CrashTestTwoListener());
	}

	class CrashTestListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			 // Integer division 2 / 0 throws ArithmeticException; the caught exception object is
			 // passed to sendExceptionMessage, unlike the string form used in MainActivity.
			 int a = 2;
			 int i = 0;
			 try{
				 int i1 = a / i;
			 }
			 catch(Exception e){
				 ExceptionMessage
					.getExceptionMessage()
					.sendExceptionMessage( e);
			 }
		
		}
		
	}

	class CrashTestTwoListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Calling equals on null throws NullPointerException. Nothing here catches it, so it
			// propagates out of onClick on the UI thread and ends the process unless an
			// uncaught-exception handler intervenes.
			String the_string = null;
			System.out.println(the_string.equals("any string"));
		}

	}
}
