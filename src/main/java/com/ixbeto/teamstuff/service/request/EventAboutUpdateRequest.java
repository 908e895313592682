/*
 * Builds and checks the body for creating or editing a game or training. All event fields live in
 * one private Event object. Its concrete subclass, Game or Training, is fixed at construction and
 * decides which JSON property, game or training, carries it. The accessors here only read and
 * write that object. The model-event constructor copies fields through the setters, isUpdated
 * compares two requests field by field, and isValid enforces the location, opposition, season and
 * date rules.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.util.TextHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class EventAboutUpdateRequest implements IUpdateable<EventAboutUpdateRequest>, IValidatable {

    public String notificationText;

    public String localTimezone;

    /**
     * Set by every constructor and replaceable through setEvent. The accessors below dereference
     * it without null checks.
     */
    private Event game;

    /**
     * true selects Training and false selects Game. Every event field starts at its Java default.
     */
    public EventAboutUpdateRequest(boolean isTraining) {
        if (!isTraining) {
            this.game = new Game();
        } else {
            this.game = new Training();
        }
    }

    /**
     * Delegates with an empty local timezone id, not null.
     */
    public EventAboutUpdateRequest(com.ixbeto.teamstuff.model.data.Event event) {
        this(event, "");
    }

    /**
     * A null event yields an empty Game. A model event that is not a Game is treated as a
     * Training. The timezone argument goes to the request-level localTimezone, and the event's own
     * timezone, country and id are not copied.
     */
    public EventAboutUpdateRequest(com.ixbeto.teamstuff.model.data.Event event, String localTimeZoneId) {
        if (event != null) {
            if (event instanceof com.ixbeto.teamstuff.model.data.Game) {
                this.game = new Game();
            } else {
                this.game = new Training();
            }
            // setSeasonData(Season) stores the id and the object and clears seasonAttributes, so
            // the copy points at the existing season instead of asking for a new one.
            setSeasonData(event.getSeason());
            setDurationInSeconds(event.getDurationInSeconds());
            setDateAndTime(event.getDateAndTime());
            setArrivalPeriod(event.getMeetPeriodInSeconds());
            setGameAway(event.isAwayGame());
            setGameBye(event.isBye());
            setGameHome(event.isHomeGame());
            setLocationData(event.getLocationData());
            setLocationDetails(event.getLocationDetails());
            setLocationName(event.getLocationName());
            setSpecialInstructions(event.getSpecialInstructions());
            setOpposition(event.getOpposition());
            setAddress(event.getAddress());
            setName(event.getName());
        } else {
            this.game = new Game();
        }

        this.localTimezone = localTimeZoneId;
    }

    /**
     * Maps the wrapped subclass back to the model class and falls back to Training for anything
     * that is not a Game.
     */
    public Class getEventClassType() {
        return (game instanceof Game) ?
                com.ixbeto.teamstuff.model.data.Game.class :
                com.ixbeto.teamstuff.model.data.Training.class;
    }

    /**
     * Excluded from JSON. Any event that is not a Game counts as training, including a custom
     * Event subclass.
     */
    @JsonIgnore
    public boolean isTraining() {
        return !(game instanceof Game);
    }

    @JsonIgnore
    public Event getEvent() {
        return game;
    }

    public void setEvent(Event game) {
        this.game = game;
    }

    /**
     * Returns the event only when getEventType reports TRAINING, otherwise null. Together with
     * getGame, this emits the event under the property that matches its type.
     */
    @JsonProperty(value = "training")
    public Event getTraining() {
        return game.getEventType() == Event.TRAINING ? game : null;
    }

    @JsonProperty(value = "game")
    public Event getGame() {
        return game.getEventType() == Event.GAME ? game : null;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public void setLocalTimezone(String localTimeZoneId) {
        this.localTimezone = localTimeZoneId;
    }

    /**
     * Writes the timezone onto the event itself, separate from the request-level localTimezone.
     */
    public void setEventTimezone(String eventTimeZoneId) {
        game.timezone = eventTimeZoneId;
    }


    public Date getDateTime() {
        return game.dateAndTime;
    }

    /**
     * References an existing season by storing its id and object and clearing seasonAttributes,
     * which keeps the two season forms mutually exclusive as isValid requires. A null season
     * clears all three.
     */
    public void setSeasonData(Season season) {
        if (season != null) {
            game.seasonId = season.id;
            game.season = season;
        } else {
            game.seasonId = null;
            game.season = null;
        }
        game.seasonAttributes = null;
    }

    /**
     * Requests a new season. It clears the id and the object and stores fresh Season attributes
     * built from the name and team id.
     */
    public void setSeasonData(String teamId, String seasonName) {
        game.seasonId = null;
        game.season = null;
        game.seasonAttributes = new Season(seasonName, teamId);
    }

    /**
     * Prefers new-season attributes. Otherwise it returns the stored Season only when seasonId is
     * set, and null if neither is present.
     */
    @JsonIgnore
    public Season getSeason() {
        return game.seasonAttributes != null ? game.seasonAttributes : game.seasonId != null ? game.season : null;
    }

    public String getOpposition() {
        return game.opposition;
    }

    public void setOpposition(String opposition) {
        game.opposition = opposition;
    }

    public int getDuration() {
        return game.durationInSeconds;
    }

    public String getLocationName() {
        return game.locationName;
    }

    public void setLocationName(String locationName) {
        game.locationName = locationName;
    }

    public String getLocationAddress() {
        return game.address;
    }

    public String getLocationData() {
        return game.locationData;
    }

    public void setLocationData(String locationData) {
        game.locationData = locationData;
    }

    public String getLocationDetails() {
        return game.locationDetails;
    }

    public void setLocationDetails(String locationDetails) {
        game.locationDetails = locationDetails;
    }

    public String getName() {
        return game.name;
    }

    public void setName(String trainingName) {
        game.name = trainingName;
    }

    /**
     * Trainings are shown by their name and games by their opposition.
     */
    @JsonIgnore
    public String getFormattedName() {
        return isTraining() ? getName() : getOpposition();
    }

    public boolean getGameAway() {
        return game.awayGame;
    }

    public void setGameAway(boolean away) {
        game.awayGame = away;
    }

    public boolean getGameHome() {
        return game.homeGame;
    }

    public void setGameHome(boolean home) {
        game.homeGame = home;
    }

    public boolean getGameBye() {
        return game.bye;
    }

    public void setGameBye(boolean bye) {
        game.bye = bye;
    }

    public void setDateAndTime(Date dateTime) {
        game.dateAndTime = dateTime;
    }

    public void setDurationInSeconds(int duration) {
        game.durationInSeconds = duration;
    }

    public void setAddress(String address) {
        game.address = address;
    }

    public void setCountry(String country) {
        game.country = country;
    }

    public String getSpecialInstructions() {
        return game.specialInstructions;
    }

    public void setSpecialInstructions(String instructions) {
        game.specialInstructions = instructions;
    }

    /**
     * Because && binds tighter than ||, the away, home, bye and opposition checks apply only when
     * this request wraps a Game. The name is compared only for trainings, and every other field
     * counts for both. Example: a training whose opposition differs returns false, while one whose
     * locationName differs returns true. Any pending new season (seasonAttributes set) always
     * reports an update, whatever the other side holds.
     */
    @Override
    public boolean isUpdated(EventAboutUpdateRequest other) {

        Event other_game = other.getEvent();
        return !isTraining() &&
                (TextHelper.areDifferent(game.awayGame, other_game.awayGame)
                        || TextHelper.areDifferent(game.homeGame, other_game.homeGame)
                        || TextHelper.areDifferent(game.bye, other_game.bye)
                        || TextHelper.areDifferent(game.opposition, other_game.opposition))
                || TextHelper.areDifferent(game.durationInSeconds, other_game.durationInSeconds)
                || TextHelper.areDifferent(game.meetPeriodInSeconds, other_game.meetPeriodInSeconds)
                || TextHelper.areDifferent(game.dateAndTime, other_game.dateAndTime)
                || TextHelper.areDifferent(game.address, other_game.address)
                || TextHelper.areDifferent(game.locationData, other_game.locationData)
                || TextHelper.areDifferent(game.locationDetails, other_game.locationDetails)
                || TextHelper.areDifferent(game.locationName, other_game.locationName)
                || TextHelper.areDifferent(game.specialInstructions, other_game.specialInstructions)
                || TextHelper.areDifferent(game.seasonId, other_game.seasonId)
                || (isTraining() && TextHelper.areDifferent(game.name, other_game.name))
                || game.seasonAttributes != null;
    }

    /**
     * The outer parentheses group as bye || (location && opposition && season checks), so a bye
     * game skips the location, opposition and all season rules and needs only dateAndTime. Any
     * other event needs a location name, an opposition when it is a Game, exactly one of seasonId
     * or seasonAttributes, and a team id on new-season attributes. Example: a bye with no season
     * or location but a date is valid.
     */
    @Override
    @JsonIgnore
    public boolean isValid() {
        return (getGameBye() || (!TextUtils.isEmpty(game.locationName) //location name
                && ((!(game instanceof Game)) ||
                (!TextUtils.isEmpty(game.opposition)))) // opposition name if game
                && (game.seasonId != null || game.seasonAttributes != null) // season
                && (game.seasonId == null || game.seasonAttributes == null) // either season id or season attributes, not both
                && (game.seasonAttributes == null || game.seasonAttributes.teamId != null)) // team id within season attributes
                && (game.dateAndTime != null);
    }

    public void setArrivalPeriod(int arrivalPeriod) {
        game.meetPeriodInSeconds = arrivalPeriod;
    }

    public int getArrivalPeriod() {
        return game.meetPeriodInSeconds;
    }

    /**
     * Game and Training differ only in the type code they return, which drives the game/training
     * property choice and isTraining.
     */
    public static class Game extends Event {
        @Override
        public int getEventType() {
            return GAME;
        }
    }

    public static class Training extends Event {
        @Override
        public int getEventType() {
            return TRAINING;
        }
    }

    /**
     * Shared field set for both kinds. Game-only fields such as opposition and homeGame exist on
     * trainings too; isUpdated simply does not compare them there.
     */
    public static abstract class Event {
        public static final int GAME = 0;
        public static final int TRAINING = 1;
        public boolean bye;
        public int durationInSeconds;
        public Date dateAndTime;
        public boolean homeGame;
        public boolean awayGame;
        public String specialInstructions;
        /**
         * locationData and address are serialized even when null.
         */
        @JsonSerialize(include = JsonSerialize.Inclusion.ALWAYS) public String locationData;
        public String seasonId;
        public Season seasonAttributes;
        public String locationName;
        @JsonSerialize(include = JsonSerialize.Inclusion.ALWAYS) public String address;
        public String country;
        public String timezone;
        public String id;
        public String opposition;
        public String name;
        public String locationDetails;
        public int meetPeriodInSeconds;

        /**
         * Kept only for getSeason and excluded from JSON, so an existing season is sent by
         * seasonId alone.
         */
        @JsonIgnore
        private Season season;

        public abstract int getEventType();
    }
}
