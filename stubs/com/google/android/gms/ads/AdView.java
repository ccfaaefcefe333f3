// Stand-in for Google Mobile Ads, which is not served here: a banner that shows a solid
// placeholder bar once an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Only paints a colour; the real AdView fetches an ad.
        setBackgroundColor(0xFFFFC107);
    }
}
