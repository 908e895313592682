/*
 * Carries a member's editable contact, medical and out-of-action details as public fields for an
 * update request. It can be built empty, copied from a Member, or filled from explicit values.
 * Only the Member copy changes any value: it turns the birthday into a string through
 * Profile.formatBirthdate.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.ui.Profile;

import java.util.Date;

public class MemberUpdateRequest {

    public String phoneNumber;
    public String emergencyContact;
    public String emergencyContactPhone;
    public String nickname;
    public String name;
    public String birthday;
    public String doctor;
    public String doctorPhone;
    public String medicalOther;
    public boolean sharedContactDetails;
    public boolean outOfAction;
    public Date outOfActionEndDate;
    public Date outOfActionStartDate;
    public String outOfActionReason;

    /**
     * Leaves every field at its default: strings and dates null, booleans false.
     */
    public MemberUpdateRequest(){

    }
    /**
     * Copies each field of the given member one by one; a null member throws NullPointerException
     * on the first read.
     */
    public MemberUpdateRequest(Member member) {
        phoneNumber = member.phoneNumber;
        emergencyContact = member.emergencyContact;
        emergencyContactPhone = member.emergencyContactPhone;
        nickname = member.nickname;
        name = member.name;
        // The birthday is formatted only when present, so a member without one leaves birthday
        // null and never passes null to Profile.formatBirthdate.
        if(member.birthday != null){
            birthday = Profile.formatBirthdate(member.birthday);
        }
        doctor = member.doctor;
        doctorPhone = member.doctorPhone;
        medicalOther = member.medicalOther;
        sharedContactDetails = member.sharedContactDetails;
        outOfAction = member.outOfAction;
        outOfActionEndDate = member.outOfActionEndDate;
        outOfActionStartDate = member.outOfActionStartDate;
        outOfActionReason = member.outOfActionReason;


    }

    /**
     * Takes the birthday already as a string and stores it as given, with none of the formatting
     * the Member constructor applies.
     */
    public MemberUpdateRequest(String phoneNumber, String emergencyContact, String emergencyContactPhone, String nickname, String name, String birthday, String doctor, String doctorPhone, String medicalOther, boolean sharedContactDetails,
                               boolean outOfAction, Date outOfActionEndDate, Date outOfActionStartDate, String outOfActionReason) {
        this.phoneNumber = phoneNumber;
        this.emergencyContact = emergencyContact;
        this.emergencyContactPhone = emergencyContactPhone;
        this.nickname = nickname;
        this.name = name;
        this.birthday = birthday;
        this.doctor = doctor;
        this.doctorPhone = doctorPhone;
        this.medicalOther = medicalOther;
        this.sharedContactDetails = sharedContactDetails;
        this.outOfAction = outOfAction;
        this.outOfActionEndDate = outOfActionEndDate;
        this.outOfActionStartDate = outOfActionStartDate;
        this.outOfActionReason = outOfActionReason;
    }
}
