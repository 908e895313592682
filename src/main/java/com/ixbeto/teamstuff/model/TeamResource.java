/*
 * Describes a resource shared with a team or a club: either a link (linkUrl) or a file with name,
 * extension, size and download URL, plus an upload URL and headers. It moves between Android
 * components as a Parcelable, with the constructor reading fields in the same order writeToParcel
 * writes them.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TeamResource implements Parcelable {
    public static final int RESOURCE_TYPE_LINK = 0;
    public static final int RESOURCE_TYPE_DOCUMENT = 1;
    /**
     * Status string compared against the status field.
     */
    public static final String RESOURCE_COMPLETED_STATUS = "completed";
    public static final Parcelable.Creator<TeamResource> CREATOR = new Parcelable.Creator<TeamResource>() {
        @Override
        public TeamResource createFromParcel(final Parcel pc) {
            return new TeamResource(pc);
        }

        @Override
        public TeamResource[] newArray(final int size) {
            return new TeamResource[size];
        }
    };
    public int id;
    public String title;
    public String status;
    public boolean isLink;
    public String linkUrl;
    public boolean isFile;
    public String fileName;
    public long fileSizeKb;
    public String fileNameExtension;
    public String fileDownloadUrl;
    public boolean isClubResource;
    public boolean isTeamResource;
    public Club club;
    public String uploadUrl;
    public HashMap<String, String> uploadHeaders;

    public TeamResource(){

    }

    /**
     * Converts using 1000 bytes per KB, so a fileSizeKb of 250 gives 250000. Multiplying as long
     * keeps large sizes from overflowing int.
     */
    public long getFileSizeBytes(){
        return fileSizeKb * 1000L;
    }

    /**
     * Booleans travel as single bytes where 1 means true. uploadHeaders uses Java serialization
     * and club comes last, mirroring writeToParcel.
     */
    public TeamResource(final Parcel pc) {
        this.id = pc.readInt();
        this.title = pc.readString();
        this.status = pc.readString();
        this.isLink = pc.readByte() == 1;
        this.linkUrl = pc.readString();
        this.isFile = pc.readByte() == 1;
        this.fileName = pc.readString();
        this.fileSizeKb = pc.readLong();
        this.fileNameExtension = pc.readString();
        this.fileDownloadUrl = pc.readString();
        this.uploadUrl = pc.readString();
        this.isClubResource = pc.readByte() == 1;
        this.isTeamResource = pc.readByte() == 1;
        // readSerializable returns a plain Serializable, so it is cast back to HashMap; a null map
        // written out reads back as null.
        this.uploadHeaders = (HashMap)pc.readSerializable();
        this.club = pc.readParcelable((Club.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the Parcel layout the constructor depends on.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.status);
        dest.writeByte((byte) (this.isLink ? 1 : 0));
        dest.writeString(this.linkUrl);
        dest.writeByte((byte) (this.isFile ? 1 : 0));
        dest.writeString(this.fileName);
        dest.writeLong(this.fileSizeKb);
        dest.writeString(this.fileNameExtension);
        dest.writeString(this.fileDownloadUrl);
        dest.writeString(this.uploadUrl);
        dest.writeByte((byte) (this.isClubResource ? 1 : 0));
        dest.writeByte((byte) (this.isTeamResource ? 1 : 0));
        dest.writeSerializable(this.uploadHeaders);
        dest.writeParcelable(this.club, 0);
    }
}
