// Stand-in for the outside sharing SDK, written from this app's calls only.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
