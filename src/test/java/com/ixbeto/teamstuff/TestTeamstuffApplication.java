package com.ixbeto.teamstuff;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric (which picks a Test-prefixed application class by name): the
 * JVM has no native library folder for SoLoader to index, so it is put in test mode before Fresco
 * starts; everything else is the app's own start.
 */
public class TestTeamstuffApplication extends TeamstuffApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
