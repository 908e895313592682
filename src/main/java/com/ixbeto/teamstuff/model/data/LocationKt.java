package com.ixbeto.teamstuff.model.data;

import c.a.CollectionsKt;
import c.k.StringsKt;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

public final class LocationKt
{
	public static final LatLng getLatLng( Location receiver )
	{

		String locationData = receiver.getLocationData();
		// The value is only parsed when location data is present and not blank.
		boolean containsComma = locationData != null &&
		                        !StringsKt.a( (CharSequence) locationData ) &&
		                        !((Collection)StringsKt.a( (CharSequence)locationData, new char[]{','}, false, 0, 6, (Object)null )).isEmpty();

		if (containsComma)
		{
			LatLng result;
			String locationDataStr = receiver.getLocationData();
			List<String> latLngStr = locationDataStr != null ? StringsKt.a( (CharSequence) locationDataStr,
			                                                                new char[]{','},
			                                                                false,
			                                                                0,
			                                                                6,
			                                                                (Object) null ) : null;
			if (latLngStr != null)
			{
				// A null element becomes an empty string here, and Double.parseDouble throws
				// NumberFormatException on that or on any non-numeric text.
				String primaryStr = (String) CollectionsKt.e( latLngStr );
				if (primaryStr == null) primaryStr = "";
				String secondaryStr = (String) CollectionsKt.g( latLngStr );
				if (secondaryStr == null) secondaryStr = "";
				// LatLng takes latitude then longitude, so primaryStr must hold the latitude.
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
