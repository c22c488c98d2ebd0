package com.talsanex.outrightnow;

import android.app.Application;
import android.os.Handler;

import com.talsanex.outrightnow.common.ORNAPINewsCobrand;
import com.talsanex.outrightnow.common.ORNAPIObjectCache;
import com.talsanex.outrightnow.common.ORNAPIPlaceCobrand;
import com.talsanex.outrightnow.common.ORNAPIUsageTracker;
import com.talsanex.outrightnow.common.ORNAPIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Abstract base class for an Application subclass that displays a specific cobrand.
 * Input the cobrand to display using CreateCobrand, which must be provided in a
 * subclass.
 */
public abstract class ORNCobrandedApp extends Application {

    /**
     * Assigned once at the end of onCreate and read statically by activities, so it is null until
     * CreateCobrand has run.
     */
    public static ORNCobrand appCobrand;

    @Override
    public void onCreate() {
        super.onCreate();

        // The shared API classes get the Application object before anything else runs. It lives as
        // long as the process, so no Activity is held by these statics.
        ORNAPIUtil.SetContext(this);

        ORNAPINewsCobrand.applicationContext = this;
        ORNAPIPlaceCobrand.applicationContext = this;
        ORNAPIObjectCache.applicationContext = this;
        ORNAPIUsageTracker.applicationContext = this;

        ImageLoader imageLoader = ImageLoader.getInstance();

        // The image loader must be initialised before first use. Three threads at just below
        // normal priority keep image downloads from competing with the UI thread. Its callbacks
        // come on this (the main) thread, also for loads started while parsing in the background.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .threadPoolSize(3)
            .threadPriority(Thread.NORM_PRIORITY - 1)
            .defaultDisplayImageOptions(new DisplayImageOptions.Builder().handler(new Handler()).build())
            .build();

        imageLoader.init(config);

        appCobrand = CreateCobrand();
    }

    /**
     * Create a cobrand to display based on the cobrand ID and cobrand values supplied in
     * a subclass.
     */
    abstract protected ORNCobrand CreateCobrand();
}
