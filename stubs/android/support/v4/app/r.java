// Stand-in for the support library's FragmentPagerAdapter (shrunken name r): one fragment per page, shown through the o it was given.
package android.support.v4.app;

public abstract class r {
    private final o fragmentManager;

    public r(o fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment for the page at position. */
    public abstract j a(int position);

    /** The number of pages. */
    public abstract int b();

    /** The fragment manager wrapper the pager shows the pages with. */
    public o c() {
        return fragmentManager;
    }
}
