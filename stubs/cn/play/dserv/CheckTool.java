// Stand-in for China Telecom's check tool, which is not part of this project: it logs its start.
package cn.play.dserv;

import android.content.Context;
import android.util.Log;

public class CheckTool {

	public static void init(Context context) {
		Log.i("CheckTool", "init");
	}
}
