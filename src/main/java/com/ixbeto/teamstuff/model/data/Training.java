/*
 * A training event that shares Event's fields and parcelling. Only the no-argument constructor
 * presets the training type, and CREATOR rebuilds trainings and arrays of trainings from parcels
 * for Android.
 */
package com.ixbeto.teamstuff.model.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team training session. The type starts as "Training" and is overwritten by the type the
 * server sends.
 */
public class Training extends Event
{
	public Training()
	{
		setType( TRAINING_STR );
	}

	public Training( Parcel in )
	{
		super( in );
	}

	public static final Parcelable.Creator<Training> CREATOR = new Creator<Training>()
	{
		@Override
		public Training createFromParcel( Parcel source )
		{
			return new Training( source );
		}

		@Override
		public Training[] newArray( int size )
		{
			return new Training[size];
		}
	};
}
