/*
 * Shared single instance whose create builds a new UserSettingsFragment on every call; the private
 * constructor keeps factory the only instance.
 */
package com.ixbeto.teamstuff.settings;

import android.support.v4.app.Fragment;

/**
 * Makes the first settings tab, the member's account settings.
 */
public final class UserSettingsFragmentFactory {

    public static final UserSettingsFragmentFactory factory = new UserSettingsFragmentFactory();

    private UserSettingsFragmentFactory() {
    }

    public Fragment create() {
        return new UserSettingsFragment();
    }
}
