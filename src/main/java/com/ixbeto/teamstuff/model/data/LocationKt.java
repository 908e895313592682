/*
 * Turns an object's locationData text, in the form "lat,lng", into a Google Maps LatLng, or null
 * when the text is null or blank.
 */
package com.ixbeto.teamstuff.model.data;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

public final class LocationKt
{
	public static final LatLng getLatLng( Location receiver )
	{

		String locationData = receiver.getLocationData();
		// Despite its name, this test needs no comma: splitting a non-blank string always yields
		// at least one piece, so it only checks for non-null, non-blank text.
		boolean containsComma = locationData != null &&
		                        !StringsKt.isBlank( (CharSequence) locationData ) &&
		                        !((Collection)StringsKt.split( (CharSequence)locationData, new char[]{','}, false, 0 )).isEmpty();

		if (containsComma)
		{
			LatLng result;
			String locationDataStr = receiver.getLocationData();
			List<String> latLngStr = locationDataStr != null ? StringsKt.split( (CharSequence) locationDataStr,
			                                                                new char[]{','},
			                                                                false,
			                                                                0 ) : null;
			if (latLngStr != null)
			{
				// The first piece becomes latitude and the last becomes longitude: "51.5,-0.12"
				// gives (51.5, -0.12), "1,2,3" ignores the 2, and "7" with no comma is used for
				// both. Non-numeric text makes parseDouble throw NumberFormatException.
				String primaryStr = (String) CollectionsKt.firstOrNull( latLngStr );
				if (primaryStr == null) primaryStr = "";
				String secondaryStr = (String) CollectionsKt.lastOrNull( latLngStr );
				if (secondaryStr == null) secondaryStr = "";
				result = new LatLng( Double.parseDouble( primaryStr ),
				                     Double.parseDouble( secondaryStr ) );
			}
			else
			{
				result = null;
			}
			return result;
		}
		else
		{
			return null;
		}
	}
}
