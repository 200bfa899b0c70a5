// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.activity.TActionBarActivity: the UIKit's base
// screen; the app's subclass uses only what Activity has.
package com.netease.nim.uikit.common.activity;

import android.app.Activity;

public class TActionBarActivity extends Activity {
}
