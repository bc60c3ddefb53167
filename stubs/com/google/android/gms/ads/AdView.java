// Stand-in for the Google Mobile Ads banner, which no registry here serves: a plain grey bar that
// "loads" a blank ad at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /** The blank ad is ready on the next turn of the main thread, so a listener set after this call hears it. */
    public void loadAd(AdRequest request) {
        // Always succeeds, unlike the real banner, which can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
