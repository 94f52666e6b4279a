/*
 * A plain Activity with no members or behavior of its own.
 */
package com.eldera.compass.app;

import android.app.Activity;

public class ExampleActivity extends Activity {
}
