/*
 * Holds one ad entry: the package suffix it links to, a rank for ordering, its icon and page image
 * sources, and a flag that ViewPagerActivity reads to choose between the bundled image and the
 * downloaded file. compareTo casts its argument to AdItem and orders by rank, ascending.
 */
package com.dalnovel.flashlight.myads;

import com.dalnovel.colorflashlight.R;

import java.io.File;

public class AdItem implements Comparable {

    String packageSuffix;
    File imageFile;
    Double rank;
    int iconRes = R.drawable.myads_ic_new;
    int imageRes;
    boolean visible = true;

    /**
     * imageRes is the drawable resource id of the page image.
     */
    AdItem(String packageSuffix, double rank, int imageRes, int iconRes) {
        this.packageSuffix = packageSuffix;
        this.rank = rank;
        this.imageRes = imageRes;
        this.iconRes = iconRes;
    }
    /**
     * imageRes stays 0 and the icon stays at its default.
     */
    AdItem(String packageSuffix, double rank, boolean visible) {
        this.packageSuffix = packageSuffix;
        this.rank = rank;
        this.visible = visible;
    }
    /**
     * Returns 1 when this rank is greater or equal and -1 otherwise, so equal ranks give 1
     * whichever item is asked and 0 is never returned.
     */
    public int compareRank(AdItem b) {
        if (rank.doubleValue() >= b.getRank().doubleValue())
            return 1;
        else
            return -1;
    }
    public String getPackageSuffix() {
        return packageSuffix;
    }
    public void setIconRes(int r) { iconRes = r; }
    public void setImageFile(File file) { imageFile = file; }
    public void setRank(Double rank) {
        this.rank = rank;
    }
    /**
     * The value is boxed; compareRank unboxes it, so a rank set to null through setRank throws
     * there.
     */
    public Double getRank() {
        return rank;
    }
    public int getIconRes() { return iconRes; }
    @Override
    public int compareTo(Object obj) {
        return compareRank((AdItem) obj);
    }
    public boolean isVisible() {
        return visible;
    }
}
