package cn.com.ixvozo.library.base;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the library's activities (ProgressBarActivity); a support FragmentActivity like
 * the app's BaseActivityYxt.
 */
public abstract class BaseActivity extends FragmentActivity {
}
