// Stand-in for the support library's AppCompatActivity, which no registry here serves: the app's
// activities use only what android.app.Activity already gives, so it hands on to it.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
