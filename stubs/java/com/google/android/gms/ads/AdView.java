/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad service is not rebuilt
 * here. The banner shows no ad; see stubs/ in README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner that can be placed in a layout.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad service answers, so the banner stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
