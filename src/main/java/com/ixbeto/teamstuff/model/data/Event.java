/*
 * Holds one scheduled team event as a mutable bean that Jackson reads and writes through its
 * public accessors and that Android passes between components as a Parcelable. The string field
 * type is turned into an int code by getEventType, and helper methods derive attendance, ordering,
 * completion and whistle-time values from the stored fields. An instance can be built empty,
 * copied from a ScheduleEvent, or rebuilt from a Parcel. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must be changed together.
 */
package com.ixbeto.teamstuff.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.model.ui.IEvent;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * With these settings Jackson finds properties through public getters and setters only, so the
 * private fields below are not mapped directly, and methods marked JsonIgnore stay out of the
 * JSON.
 */
@JsonAutoDetect( getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
                 setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY )
public class Event implements Parcelable, IEvent, Comparable<Event>
{
	/**
	 * Int codes returned by getEventType; BIRTHDAY is also the result for any type string that
	 * matches none of the others.
	 */
	public static final int GAME = 0;
	public static final int TRAINING = 1;
	public static final int CLUB_EVENT = 2;
	public static final int BIRTHDAY = 3;
    public static final int PAYMENT = 4;

    /**
     * Values of the type field that getEventType tests; GAME_STR maps to GAME, and so on.
     */
    public static final String GAME_STR = "Game";
    /**
     * Values compared against the result field; isWin tests only for WIN_RESULT.
     */
    public static final String WIN_RESULT = "win";
    public static final String DRAW_RESULT = "draw";
    public static final String LOSE_RESULT = "lose";
    public static final String TRAINING_STR = "Training";
    public static final String CLUB_EVENT_STR = "ClubEvent";
    public static final String PAYMENT_STR = "Payment";

    /**
     * Returned by getAttendanceIndicator when memberRosterEntries is null or empty.
     */
    public static final int NOT_ROSTERED = -2;

	@Override
	public int getEventType()
	{
		// Calling equals on the constant handles a null type, which then falls through to
		// BIRTHDAY.
		if (GAME_STR.equals( type ))
		{
			return GAME;
		}
		else if (CLUB_EVENT_STR.equals( type ))
		{
			return CLUB_EVENT;
		}
		else if (TRAINING_STR.equals( type ))
		{
			return TRAINING;
		}
        else if (PAYMENT_STR.equals( type ))
        {
            return PAYMENT;
        }
        else
		{
			return BIRTHDAY;
		}
	}

	private String id;
	private String address;
	private boolean bye;
	private boolean homeGame;
	private boolean awayGame;
	private Date dateAndTime;
	private int meetPeriodInSeconds;
	private Date createdAt;
	private int durationInSeconds;
	private String locationData;
	private String locationDetails;
	private String locationName;
	private String opposition;
	private String seasonId;
	private String specialInstructions;
	private String result;
	private Season season;
	private Team team;
	private Club club;
	/**
	 * Read by getAttendanceIndicator, isMultipleRosterEntries and getRosterEntry.
	 */
	private List<RosterEntry> memberRosterEntries;
	private List<RosterEntry> rosterEntries;
	private String ourScore;
	private String theirScore;
	private String scoreCurrentAt;
	private List<String> alerts;
	private Date remindedAt;
	private String reminderMemberId;
	private Member reminderMember;
	private List<Duty> duties;
	private boolean isBeingViewedByTeamAdmin;
	private List<Duty> memberDuties;
	private List<RosterEntry> changedRosterEntries;
	private String name;
	/**
	 * Must be non-null before getWhistleTimeLongMinute or getWhistleTimeLongHour is called, since
	 * both dereference it.
	 */
	private Date whistleTime;
	private String timezone;
	/**
	 * Raw type string; getEventType turns it into an int code.
	 */
	private String type;
	private boolean cancelled;

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress( String address )
	{
		this.address = address;
	}

	public boolean isBye()
	{
		return bye;
	}

	public void setBye( boolean bye )
	{
		this.bye = bye;
	}

	public boolean isHomeGame()
	{
		return homeGame;
	}

	public void setHomeGame( boolean homeGame )
	{
		this.homeGame = homeGame;
	}

	public boolean isAwayGame()
	{
		return awayGame;
	}

	public void setAwayGame( boolean awayGame )
	{
		this.awayGame = awayGame;
	}

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled( boolean isCancelled )
    {
        this.cancelled = isCancelled;
    }

	@Override
	public Date getDateAndTime()
	{
		return dateAndTime;
	}

	@Override
	public void setDateAndTime( Date dateAndTime )
	{
		this.dateAndTime = dateAndTime;
	}

	@Override
	public int getMeetPeriodInSeconds()
	{
		return meetPeriodInSeconds;
	}

	@Override
	public void setMeetPeriodInSeconds( int meetPeriodInSeconds )
	{
		this.meetPeriodInSeconds = meetPeriodInSeconds;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt( Date createdAt )
	{
		this.createdAt = createdAt;
	}

	@Override
	public int getDurationInSeconds()
	{
		return durationInSeconds;
	}

	@Override
	public void setDurationInSeconds( int durationInSeconds )
	{
		this.durationInSeconds = durationInSeconds;
	}

	@Override
	public String getLocationData()
	{
		return locationData;
	}

	@Override
	public void setLocationData( String locationData )
	{
		this.locationData = locationData;
	}

	public String getLocationDetails()
	{
		return locationDetails;
	}

	public void setLocationDetails( String locationDetails )
	{
		this.locationDetails = locationDetails;
	}

	public String getLocationName()
	{
		return locationName;
	}

	public void setLocationName( String locationName )
	{
		this.locationName = locationName;
	}

	public String getOpposition()
	{
		return opposition;
	}

	public void setOpposition( String opposition )
	{
		this.opposition = opposition;
	}

	public String getSeasonId()
	{
		return seasonId;
	}

	public void setSeasonId( String seasonId )
	{
		this.seasonId = seasonId;
	}

	public String getSpecialInstructions()
	{
		return specialInstructions;
	}

	public void setSpecialInstructions( String specialInstructions )
	{
		this.specialInstructions = specialInstructions;
	}

	public String getResult()
	{
		return result;
	}

	public void setResult( String result )
	{
		this.result = result;
	}

	public Season getSeason()
	{
		return season;
	}

	public void setSeason( Season season )
	{
		this.season = season;
	}

	public Team getTeam()
	{
		return team;
	}

	public void setTeam( Team team )
	{
		this.team = team;
	}

	public Club getClub()
	{
		return club;
	}

	public void setClub( Club club )
	{
		this.club = club;
	}

	public List<Duty> getMemberDuties()
	{
		return memberDuties;
	}

	public void setMemberDuties( List<Duty> memberDuties )
	{
		this.memberDuties = memberDuties;
	}

	@Override
	public List<RosterEntry> getMemberRosterEntries()
	{
		return memberRosterEntries;
	}

	@Override
	public void setMemberRosterEntries( List<RosterEntry> memberRosterEntries )
	{
		this.memberRosterEntries = memberRosterEntries;
	}

	public List<RosterEntry> getRosterEntries()
	{
		return rosterEntries;
	}

	public void setRosterEntries( List<RosterEntry> rosterEntries )
	{
		this.rosterEntries = rosterEntries;
	}

	@Override
	public String getOurScore()
	{
		return ourScore;
	}

	@Override
	public void setOurScore( String ourScore )
	{
		this.ourScore = ourScore;
	}

	@Override
	public String getTheirScore()
	{
		return theirScore;
	}

	@Override
	public void setTheirScore( String theirScore )
	{
		this.theirScore = theirScore;
	}

	public String getScoreCurrentAt()
	{
		return scoreCurrentAt;
	}

	public void setScoreCurrentAt( String scoreCurrentAt )
	{
		this.scoreCurrentAt = scoreCurrentAt;
	}

	public List<String> getAlerts()
	{
		return alerts;
	}

	public void setAlerts( List<String> alerts )
	{
		this.alerts = alerts;
	}

	public Date getRemindedAt()
	{
		return remindedAt;
	}

	public void setRemindedAt( Date remindedAt )
	{
		this.remindedAt = remindedAt;
	}

	public String getReminderMemberId()
	{
		return reminderMemberId;
	}

	public void setReminderMemberId( String reminderMemberId )
	{
		this.reminderMemberId = reminderMemberId;
	}

	public Member getReminderMember()
	{
		return reminderMember;
	}

	public void setReminderMember( Member reminderMember )
	{
		this.reminderMember = reminderMember;
	}

	public List<Duty> getDuties()
	{
		return duties;
	}

	public void setDuties( List<Duty> duties )
	{
		this.duties = duties;
	}

	/**
	 * The getter and setter names alone would not give this JSON key, so the annotation pins the
	 * same property name for both reading and writing.
	 */
	@JsonGetter( "is_being_viewed_by_team_admin" )
	public boolean isBeingViewedByTeamAdmin()
	{
		return isBeingViewedByTeamAdmin;
	}

	@JsonSetter( "is_being_viewed_by_team_admin" )
	public void setBeingViewedByTeamAdmin( boolean beingViewedByTeamAdmin )
	{
		isBeingViewedByTeamAdmin = beingViewedByTeamAdmin;
	}

	public List<RosterEntry> getChangedRosterEntries()
	{
		return changedRosterEntries;
	}

	public void setChangedRosterEntries( List<RosterEntry> changedRosterEntries )
	{
		this.changedRosterEntries = changedRosterEntries;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public void setType( String type )
	{
		this.type = type;
	}

	@Override
	public Date getWhistleTime()
	{
		return whistleTime;
	}

	@Override
	public void setWhistleTime( Date whistleTime )
	{
		this.whistleTime = whistleTime;
	}

	public String getTimezone()
	{
		return this.timezone;
	}

	public void setTimezone( String timezone )
	{
		this.timezone = timezone;
	}

	public Event()
	{
	}

	/**
	 * Copies the fields a ScheduleEvent offers. Team and club are rebuilt from their id and name
	 * only, and the list from getMemberRosterEntries is stored as the same object. Fields not
	 * listed here, such as createdAt, season, rosterEntries, alerts and duties, keep their
	 * defaults (null, 0 or false).
	 */
	public Event( ScheduleEvent event )
	{
		this.id = event.getId();
		this.type = event.getType();
		this.timezone = event.getTimezone();
		this.address = event.getAddress();
		this.bye = event.isBye();
		this.team = event.getTeam() != null ? new Team( event.getTeam().getId(),
		                                                event.getTeam().getName() ) : null;
		this.club = event.getClub() != null ? new Club( event.getClub().getId(),
		                                                event.getClub().getName() ) : null;
		this.homeGame = event.isHomeGame();
		this.awayGame = event.isAwayGame();
		this.dateAndTime = event.getDateAndTime();
		this.meetPeriodInSeconds = event.getMeetPeriodInSeconds();
		this.durationInSeconds = event.getDurationInSeconds();
		this.locationName = event.getLocationName();
		this.locationData = event.getLocationData();
		this.opposition = event.getOpposition();
		this.specialInstructions = event.getSpecialInstructions();
		this.result = event.getResult();
		this.memberRosterEntries = event.getMemberRosterEntries();
		this.ourScore = event.getOurScore();
		this.theirScore = event.getTheirScore();
		this.scoreCurrentAt = event.getScoreCurrentAt();
		this.isBeingViewedByTeamAdmin = event.isBeingViewedByTeamAdmin();
		this.name = event.getName();
		this.whistleTime = event.getWhistleTime();
		this.cancelled = event.isCancelled();
	}

	/**
	 * The lists are created empty first because readTypedList and readStringList fill an existing
	 * list rather than return a new one. Booleans come back from single bytes, where any value
	 * above 0 counts as true.
	 */
	public Event( Parcel in )
	{
		memberRosterEntries = new ArrayList<>();
		rosterEntries = new ArrayList<>();
		alerts = new ArrayList<>();
		duties = new ArrayList<>();
		changedRosterEntries = new ArrayList<>();
		id = in.readString();
		address = in.readString();
		bye = in.readByte() > 0;
		homeGame = in.readByte() > 0;
		awayGame = in.readByte() > 0;
		dateAndTime = (Date) in.readSerializable();
		meetPeriodInSeconds = in.readInt();
		createdAt = (Date) in.readSerializable();
		durationInSeconds = in.readInt();
		locationData = in.readString();
		locationDetails = in.readString();
		locationName = in.readString();
		opposition = in.readString();
		seasonId = in.readString();
		specialInstructions = in.readString();
		result = in.readString();
		season = in.readParcelable( Season.class.getClassLoader() );
		team = in.readParcelable( Team.class.getClassLoader() );
		club = in.readParcelable( Club.class.getClassLoader() );
		in.readTypedList( memberRosterEntries, RosterEntry.CREATOR );
		in.readTypedList( rosterEntries, RosterEntry.CREATOR );
		ourScore = in.readString();
		theirScore = in.readString();
		scoreCurrentAt = in.readString();
		in.readStringList( alerts );
		remindedAt = (Date) in.readSerializable();
		reminderMemberId = in.readString();
		reminderMember = in.readParcelable( Member.class.getClassLoader() );
		in.readTypedList( duties, Duty.CREATOR );
		isBeingViewedByTeamAdmin = in.readByte() > 0;
		in.readTypedList( changedRosterEntries, RosterEntry.CREATOR );
		name = in.readString();
        whistleTime = (Date) in.readSerializable();
		timezone = in.readString();
		type = in.readString();
		cancelled = in.readByte() > 0;
	}

	/**
	 * Orders by dateAndTime alone, so two different events at the same instant compare as 0. Both
	 * events need a non-null dateAndTime.
	 */
	public int compareTo( Event another )
	{
		if (dateAndTime.before( another.dateAndTime ))
		{
			return -1;
		}
		else if (dateAndTime.after( another.dateAndTime ))
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Sorts games with upcoming ones first, earliest first, followed by past ones, most recent
	 * first. Example with now at 10:00: 9:00, 8:00, 11:00 and 12:00 sort as 11:00, 12:00, 9:00,
	 * 8:00.
	 */
	public static class GamesPendingFirstComparator implements Comparator<Game>
	{
		/**
		 * Captured once at construction, so a comparator kept for later use still measures "past"
		 * against its creation time.
		 */
		private final Date currentDate;

		public GamesPendingFirstComparator()
		{
			currentDate = new Date();
		}

		@Override
		public int compare( Game event, Game nextEvent )
		{
			if ((event.getDateAndTime() != null) && (nextEvent.getDateAndTime() != null))
			{
				// A game starting exactly at currentDate counts as past, because the test is >= 0.
				boolean eventPast = (currentDate.compareTo( event.getDateAndTime() ) >= 0);
				boolean nextEventPast = (currentDate.compareTo( nextEvent.getDateAndTime() ) >= 0);
				int result = event.getDateAndTime().compareTo( nextEvent.getDateAndTime() );

				if (eventPast && nextEventPast)
				{
					// Both past: the natural order is reversed, so the most recent past game comes
					// first.
					return result * -1;
				}
				else if (eventPast || nextEventPast)
				{
					// Exactly one is past: the upcoming game sorts ahead of it.
					if (eventPast)
					{
						return 1;
					}
					else
					{
						return -1;
					}
				}
				else
				{
					return result;
				}
			}
			else
			{
				// If either date is null, the pair is treated as equal.
				return 0;
			}

		}
	}

	/**
	 * Summarises the member's attendance across their roster entries for this event. With one
	 * entry its status is returned as is. With several, worked examples: [0, 0] gives 0, [0, -1,
	 * 1] gives -1 at the second entry, and [0, 1] gives 1.
	 */
	@JsonIgnore
	public int getAttendanceIndicator()
	{
		int result = NOT_ROSTERED;

		if (memberRosterEntries != null)
		{
			if (memberRosterEntries.size() == 1)
			{
				result = memberRosterEntries.get( 0 ).getAttendanceStatus();
			}
			else if (!memberRosterEntries.isEmpty())
			{
				// Stays 2 only when no entry has status -1, 0 or 1.
				result = 2;

				// the first status of -1 or 1 decides; otherwise any 0 wins over 2
				for (RosterEntry rosterEntry : memberRosterEntries)
				{
					int rosterAttendance = rosterEntry.getAttendanceStatus();

					if (rosterAttendance == -1)
					{
						return -1;
					}
					else if (rosterAttendance == 1)
					{
						return 1;
					}
					else if (rosterAttendance == 0)
					{
						result = 0;
					}
				}
			}
		}

		return result;
	}

	@JsonIgnore
	public boolean isMultipleRosterEntries()
	{
		// True only when there are at least two entries.
		return (memberRosterEntries != null) && (memberRosterEntries.size() > 1);
	}

	@JsonIgnore
	public RosterEntry getRosterEntry()
	{
		// Gives the first member roster entry, or null when the list is null or empty.
		return (memberRosterEntries != null && !memberRosterEntries.isEmpty() ?
		        memberRosterEntries.get( 0 ) :
		        null);
	}

	@JsonIgnore
	public boolean isComplete( long timeInMillis )
	{
		// The boundary counts as complete: a time equal to the computed end time returns true.
		return (timeInMillis >= EventKt.internationalEndTime( this ).getTime());
	}

	@JsonIgnore
	public boolean isWin()
	{
		// TextUtils.equals accepts null, so a null result simply is not a win.
		return TextUtils.equals( this.result, WIN_RESULT );
	}

	@JsonIgnore
	public long getWhistleTimeLongMinute()
	{
		// Minutes since the epoch, truncated by integer division; for example, 150,000 ms gives
		// 150 s and then 2 minutes.
		return whistleTime.getTime() / 1000 / 60;
	}

	@JsonIgnore
	public long getWhistleTimeLongHour()
	{
		// Whole hours, truncated again; for example, 125 minutes gives 2.
		return getWhistleTimeLongMinute() / 60;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// The write order here is the wire format; each field added must be written and read at
		// the same position in both methods.
		dest.writeString( id );
		dest.writeString( address );
		dest.writeByte( (byte) (bye ? 1 : 0 ) );
		dest.writeByte( (byte) (homeGame ? 1 : 0 ) );
		dest.writeByte( (byte) (awayGame ? 1 : 0 ) );
		dest.writeSerializable( dateAndTime );
		dest.writeInt( meetPeriodInSeconds );
		dest.writeSerializable( createdAt );
		dest.writeInt( durationInSeconds );
		dest.writeString( locationData );
		dest.writeString( locationDetails );
		dest.writeString( locationName );
		dest.writeString( opposition );
		dest.writeString( seasonId );
		dest.writeString( specialInstructions );
		dest.writeString( result );
		dest.writeParcelable( season, 0 );
		dest.writeParcelable( team, 0 );
		dest.writeParcelable( club, flags );
		dest.writeTypedList( memberRosterEntries );
		dest.writeTypedList( rosterEntries );
		dest.writeString( ourScore );
		dest.writeString( theirScore );
		dest.writeString( scoreCurrentAt );
		dest.writeStringList( alerts );
		dest.writeSerializable( remindedAt );
		dest.writeString( reminderMemberId );
		dest.writeParcelable( reminderMember, 0 );
		dest.writeTypedList( duties );
		dest.writeByte( (byte) (isBeingViewedByTeamAdmin ? 1 : 0 ) );
		dest.writeTypedList( changedRosterEntries );
		dest.writeString( name );
        dest.writeSerializable( whistleTime );
		dest.writeString( timezone );
		dest.writeString( type );
		dest.writeByte( (byte) (cancelled ? 1 : 0 ) );
	}

	/**
	 * Android looks up this public static CREATOR to rebuild instances, and it hands each Parcel
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Creator<Event>()
	{
		@Override
		public Event createFromParcel( Parcel source )
		{
			return new Event( source );
		}

		@Override
		public Event[] newArray( int size )
		{
			return new Event[size];
		}
	};
}
