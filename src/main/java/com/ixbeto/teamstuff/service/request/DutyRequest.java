/*
 * Groups the request bodies for duties. DutyUpdateRequest carries one duty assignment with its own
 * change and validity checks. ChooseDutyRequest turns a list of duties into one update per duty,
 * all for the same member.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.util.TextHelper;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

public class DutyRequest {

    public static class DutyUpdateRequest implements IUpdateable<DutyUpdateRequest>, IValidatable {

        /**
         * Included in the serialized output even when null, unlike the other fields, which follow
         * the mapper's default inclusion.
         */
        @JsonSerialize(include = JsonSerialize.Inclusion.ALWAYS)
        public String memberId;
        public String eventId;
        public String id;
        public String name;

        public DutyUpdateRequest() {

        }

        public DutyUpdateRequest(String id, String memberId) {
            this.id = id;
            this.memberId = memberId;
        }

        public DutyUpdateRequest(String eventId, String memberId, String memberName) {
            this.eventId = eventId;
            this.memberId = memberId;
            this.name = memberName;
        }

        public DutyUpdateRequest(String id, String eventId, String memberId, String memberName) {
            this.eventId = eventId;
            this.memberId = memberId;
            this.name = memberName;
            this.id = id;
        }

        /**
         * Only memberId and name count as changes; id and eventId are ignored. Two requests for
         * different events with the same member and name therefore compare as unchanged.
         */
        @Override
        public boolean isUpdated(DutyUpdateRequest other) {
            return TextHelper.areDifferent(memberId, other.memberId)
                    || TextHelper.areDifferent(name, other.name);
        }

        /**
         * Requires id, name and eventId to be non-empty. memberId is not checked, so a duty with
         * no member assigned still passes.
         */
        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(eventId);
        }

        public boolean isValidUpdateRequest() {
            return isValid();
        }

        /**
         * Creation needs only name and eventId; id may be empty or null here.
         */
        public boolean isValidCreateRequest() {
            return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(eventId);
        }
    }

    public static class ChooseDutyRequest {
        public ArrayList<DutyUpdateRequest> duties;

        public ChooseDutyRequest() {

        }

        /**
         * Produces one entry per duty from the duty id and the given memberId, leaving eventId and
         * name null. An empty list yields an empty duties list, and a null list throws.
         */
        public ChooseDutyRequest(List<Duty> duties, String memberId) {
            this.duties = new ArrayList<>(duties.size());
            for (Duty duty : duties) {
                this.duties.add(new DutyUpdateRequest(duty.id, memberId));
            }
        }
    }
}
