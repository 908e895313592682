/*
 * A game event that shares all of Event's fields and parcelling. Only the no-argument constructor
 * presets the game type; the Parcel constructor sets no type of its own and relies on super(in).
 * CREATOR rebuilds games and arrays of games for Android.
 */
package com.ixbeto.teamstuff.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.alerts.Alert;

/**
 * A game of a team against an opposition. It is an alert too, so game alerts list with the
 * others. The type starts as "Game" and is overwritten by the type the server sends.
 */
public class Game extends Event implements Alert
{
	public Game()
	{
		setType( GAME_STR );
	}

	public Game( Parcel in )
	{
		super( in );
	}

	public static final Parcelable.Creator<Game> CREATOR = new Creator<Game>()
	{
		@Override
		public Game createFromParcel( Parcel source )
		{
			return new Game( source );
		}

		@Override
		public Game[] newArray( int size )
		{
			return new Game[size];
		}
	};
}
