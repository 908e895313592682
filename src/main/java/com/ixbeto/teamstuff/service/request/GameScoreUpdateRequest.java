/*
 * Carries one game's id, our score, their score, result and score timestamp, all as strings. It
 * can be built from a model event or from explicit values. It passes between Android components as
 * a Parcelable and is compared with another request to detect changes.
 */
package com.ixbeto.teamstuff.service.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.util.TextHelper;

public final class GameScoreUpdateRequest implements Parcelable, IUpdateable<GameScoreUpdateRequest> {
    public String id;
    public String ourScore;
    public String theirScore;
    public String result;
    public String scoreCurrentAt;

    /**
     * Copies the five values from the model event through its getters; a null event throws
     * NullPointerException.
     */
    public GameScoreUpdateRequest(Event game) {
        this(game.getId(), game.getOurScore(), game.getTheirScore(),
                game.getResult(), game.getScoreCurrentAt());
    }

    public GameScoreUpdateRequest(String id, String myScore, String oppoScore, String result,
                                  String scoreCurrentAt) {
        this.id = id;
        this.ourScore = myScore;
        this.theirScore = oppoScore;
        this.result = result;
        this.scoreCurrentAt = scoreCurrentAt;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, ourScore, theirScore, result,
     * scoreCurrentAt. Reordering either side shifts values into the wrong fields without any
     * error.
     */
    protected GameScoreUpdateRequest(Parcel in) {
        id = in.readString();
        ourScore = in.readString();
        theirScore = in.readString();
        result = in.readString();
        scoreCurrentAt = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<GameScoreUpdateRequest> CREATOR = new Creator<GameScoreUpdateRequest>() {
        @Override
        public GameScoreUpdateRequest createFromParcel(Parcel in) {
            return new GameScoreUpdateRequest(in);
        }

        @Override
        public GameScoreUpdateRequest[] newArray(int size) {
            return new GameScoreUpdateRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ourScore);
        dest.writeString(theirScore);
        dest.writeString(result);
        dest.writeString(scoreCurrentAt);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The game id doubles as the key.
     */
    public String getKey() {
        return this.id;
    }

    /**
     * Unlike the other requests, the id is compared as well. Requests for two different games
     * count as updated even when their scores match.
     */
    @Override
    public boolean isUpdated(GameScoreUpdateRequest other) {
        return isUpdated(other.id, other.ourScore, other.theirScore, other.result, other.scoreCurrentAt);
    }

    private boolean isUpdated(String id, String ourScore, String theirScore, String result, String scoreCurrentAt) {
        return TextHelper.areDifferent(this.id, id)
                || TextHelper.areDifferent(this.ourScore, ourScore)
                || TextHelper.areDifferent(this.theirScore, theirScore)
                || TextHelper.areDifferent(this.result, result)
                || TextHelper.areDifferent(this.scoreCurrentAt, scoreCurrentAt);
    }
}
