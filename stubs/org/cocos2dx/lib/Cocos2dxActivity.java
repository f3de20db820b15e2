// Stand-in for the cocos2d-x engine's activity, which is not part of this project: it runs each
// runnable at once on the calling thread instead of on the engine's GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
