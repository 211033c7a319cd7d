package com.alnonia.apps.RadioIslam;

import android.app.Activity;

/**
 * The Activity that every screen of the app extends.
 */
public class BaseActivity extends Activity {
}
