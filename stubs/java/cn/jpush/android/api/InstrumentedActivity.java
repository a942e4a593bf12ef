package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush SDK's InstrumentedActivity: the SDK's Activity base class, which in the
 * SDK also reports page statistics. Here it is a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
