/*
 * A contract with three getters: the title and the fallback text take a Context, and the image URI
 * does not.
 */
package com.ixbeto.teamstuff.util;

import android.content.Context;

/**
 * Something shown as a round profile image (ui.image.ProfileDrawee, the circle pickers): an image
 * URI, or when that is missing a text (initials) drawn in its place, plus a title.
 */
public interface ProfileImageSource {
    String getDraweeImageUri();

    String getDraweeTitle(Context context);

    String getDraweeImageText(Context context);
}
