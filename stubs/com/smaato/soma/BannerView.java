/*
 * Stand-in for the Smaato ad SDK's BannerView, an ad service that is not rebuilt here: an empty
 * view that keeps the settings the app gives it and loads no ad.
 */
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    private final AdSettings adSettings = new AdSettings();
    private int autoReloadFrequency;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoReloadFrequency(int seconds) {
        this.autoReloadFrequency = seconds;
    }

    /** Loads no ad: the stand-in has no ad server. */
    public void asyncLoadNewBanner() {
    }
}
