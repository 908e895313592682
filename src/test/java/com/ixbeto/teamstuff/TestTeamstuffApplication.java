/*
 * Starts the app for Robolectric tests with native-library loading and image memory set up to work
 * on a plain JVM.
 */
package com.ixbeto.teamstuff;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric (which picks a Test-prefixed application class by name): the
 * JVM has no native library folder for SoLoader to index, so it is put in test mode before Fresco
 * starts, and Fresco is started again with Java-heap memory chunks (the default native chunks need
 * libimagepipeline.so, which the JVM lacks); everything else is the app's own start.
 */
public class TestTeamstuffApplication extends TeamstuffApplication {
    @Override
    public void onCreate() {
        // This must run before super.onCreate, so that SoLoader is already in test mode when the
        // app's own start runs.
        SoLoader.setInTestMode();
        super.onCreate();
        // This runs after the app's own start, so this configuration is the one in place when the
        // screens load images.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
