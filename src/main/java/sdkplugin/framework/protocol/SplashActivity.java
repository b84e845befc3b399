/*
 * Splash Activity with a white background that, when the splash stops, launches the MyGame
 * activity and finishes itself.
 */
package sdkplugin.framework.protocol;

import android.content.Intent;
import android.graphics.Color;

import com.dorrolin.fantasy.quickghxd.MyGame;
import com.xduc.GameSplashActivity;

/*说明：游戏启动时显示的闪屏Activity，闪屏结束后进入游戏主界面
*/
public class SplashActivity extends  GameSplashActivity {

	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}


	@Override
	public void onSplashStop() {
		Intent intent = new Intent(SplashActivity.this,MyGame.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the game does not return
		// to it.
		finish();
	}
}
