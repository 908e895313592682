/*
 * Immutable holder of a member's phone number and emergency contact details. It is compared field
 * by field with another request to tell whether anything changed.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.util.TextHelper;

public final class ContactUpdateRequest implements IUpdateable<ContactUpdateRequest>{
    public final String phoneNumber;
    public final String emergencyContact;
    public final String emergencyContactPhone;

    public ContactUpdateRequest(String phoneNumber, String emergencyContact, String emergencyContactPhone) {
        this.phoneNumber = phoneNumber;
        this.emergencyContact = emergencyContact;
        this.emergencyContactPhone = emergencyContactPhone;
    }

    /**
     * A single differing field is enough to return true. Each pair goes through
     * TextHelper.areDifferent, so its handling of null and empty strings decides whether those
     * count as a change.
     */
    private boolean isUpdated(String otherPhoneNumber, String otherEmergencyContact, String otherEmergencyContactPhone) {
        return TextHelper.areDifferent(phoneNumber, otherPhoneNumber)
                || TextHelper.areDifferent(emergencyContact, otherEmergencyContact)
                || TextHelper.areDifferent(emergencyContactPhone, otherEmergencyContactPhone);
    }

    @Override
    public boolean isUpdated(ContactUpdateRequest contactUpdateRequest) {
       // Dereferences the argument directly, so passing a null request throws
       // NullPointerException.
       return isUpdated(contactUpdateRequest.phoneNumber, contactUpdateRequest.emergencyContact, contactUpdateRequest.emergencyContactPhone);
    }
}
