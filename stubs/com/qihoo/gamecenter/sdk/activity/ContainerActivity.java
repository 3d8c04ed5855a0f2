// Stand-in for the 360 game-center SDK's screen: the 360 screens are not rebuilt, and the Matrix stand-in opens none.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
