// Stand-in for the ad banner view (AdView): there is no ad service here, so it takes the request
// and stays GONE, drawing nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Takes the banner request; no ad is shown. */
    public void loadAd() {
        // Loads nothing and stays GONE, unlike the real AdView.
        setVisibility(GONE);
    }
}
