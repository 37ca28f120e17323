// Stand-in for the support library's FragmentManager (shrunken name o): holds the platform android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class o {
    private final FragmentManager manager;

    public o(FragmentManager manager) {
        this.manager = manager;
    }

    /** The platform fragment manager this wraps. */
    public FragmentManager a() {
        return manager;
    }
}
