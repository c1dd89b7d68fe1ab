/*
 * Declares an activity that adds nothing to Android's Activity base.
 */
package cn.daltetor.comm;

import android.app.Activity;

public class SmartConfigActivity extends Activity {
}
