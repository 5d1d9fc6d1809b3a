/*
 * Declares an activity with no behavior of its own beyond the platform Activity.
 */
package com.ralrizo.babydaybook;

import android.app.Activity;

public class MainActivity extends Activity {
}
