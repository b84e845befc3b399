/*
 * Test screen that shows a layout with one button, which opens MainActivity.
 */
package com.TalveDex.TestProgram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ghlm.aligames.R;

public class FirstActivity extends Activity{
	private Button gSkipButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ledo_webview);
		
		gSkipButton = (Button) findViewById(R.style.Widget_Design_TabLayout);
		gSkipButton.setOnClickListener(new SkipListener());
	}

	/**
	 * Each click starts a new MainActivity, so repeated clicks stack several copies on the back
	 * stack.
	 */
	class SkipListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(FirstActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
}
