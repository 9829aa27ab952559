/*
 * Stand-in for appcompat-v7 28.0.0's AppCompatActivity. appcompat-v7 is served but needs
 * android.arch.lifecycle, which is not; the app calls only what android.app.Activity already has.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks AppCompatActivity's own members, such as getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
