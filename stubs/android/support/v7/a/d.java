// Stand-in for the support library's Activity base class (shrunken name d): hands on to android.app.Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.o;

public class d extends Activity {
    private o fragmentManager;

    /** The fragment manager wrapper, around the platform getFragmentManager(). */
    public o f() {
        if (fragmentManager == null) {
            fragmentManager = new o(getFragmentManager());
        }
        return fragmentManager;
    }
}
