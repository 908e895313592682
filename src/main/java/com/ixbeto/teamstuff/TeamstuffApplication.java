/*
 * Initialises process-wide libraries once in Application.onCreate, before any activity of the app
 * is created.
 */
package com.ixbeto.teamstuff;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.gotev.uploadservice.UploadService;

/**
 * Sets up what the screens expect before the first one opens: Fresco (the drawer's and photos'
 * drawees), the Universal Image Loader (ui.image.loader.ImageLoader, maps) and the analytics
 * tracker (so hits sent without a context are not dropped), and the upload service's namespace
 * (photo and document uploads).
 */
public class TeamstuffApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // With this guard, the shared ImageLoader singleton is configured only once per process,
        // using its default configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        AnalyticsTracker.getTracker(this);
        // The namespace is read from the package name at runtime, so uploads always use the
        // installed package's name.
        UploadService.NAMESPACE = getPackageName();
    }
}
