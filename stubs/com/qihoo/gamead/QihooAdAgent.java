// Stand-in for the 360 ad SDK: ads are not rebuilt.
package com.qihoo.gamead;

import android.content.Context;

public class QihooAdAgent {
	public static void init(Context context) {
	}

	public static void enableFloat(Context context) {
	}
}
