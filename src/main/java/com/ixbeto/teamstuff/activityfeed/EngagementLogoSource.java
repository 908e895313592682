/*
 * Wraps an Engagement as a ProfileImageSource so a ProfileDrawee can show a club logo. The image
 * URI is the engagement's medium logo URL. When that URL is blank, the drawee text becomes the
 * shield icon string instead, and no title is ever supplied.
 */
package com.ixbeto.teamstuff.activityfeed;

import android.content.Context;

import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.service.response.teamstuff.ActivityEventsResponse.Engagement;
import com.ixbeto.teamstuff.util.ProfileImageSource;

public final class EngagementLogoSource implements ProfileImageSource {
	final Engagement $engagement;

	@Override
	public String getDraweeImageUri() {
		// A null URL becomes an empty string, so callers and the blank check in getDraweeImageText
		// never receive null.
		return (this.$engagement.logoMediumUrl == null) ? "" : this.$engagement.logoMediumUrl;
	}

	@Override
	public String getDraweeImageText(Context context) {
    String text;
    CharSequence charSequence = (CharSequence)getDraweeImageUri();
    // Show the shield icon when there is no logo to load
    if (charSequence == null || StringsKt.isBlank(charSequence)) {
      text = context.getString(R.string.ic_shield);
    } else {
      text = "";
    } 
    return text;
  }
    
  @Override
  public String getDraweeTitle(Context context) {
    return null;
  }
    
    EngagementLogoSource(Engagement engagement) {
        $engagement = engagement;
    }
}
