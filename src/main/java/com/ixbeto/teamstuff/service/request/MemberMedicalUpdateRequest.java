/*
 * Immutable doctor name, doctor phone and other medical notes, compared field by field to detect
 * changes.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.util.TextHelper;

public final class MemberMedicalUpdateRequest implements IUpdateable<MemberMedicalUpdateRequest> {
    public final String doctor;

    public final String doctorPhone;

    public final String medicalOther;

    public MemberMedicalUpdateRequest(String name, String phone, String medicalOther) {
        this.doctor = name;
        this.doctorPhone = phone;
        this.medicalOther = medicalOther;
    }

    /**
     * Parameter names differ from the fields they check: name against doctor, phone against
     * doctorPhone, other against medicalOther.
     */
    private boolean isUpdated(String name, String phone, String other) {
        return TextHelper.areDifferent(this.doctor, name)
                || TextHelper.areDifferent(this.doctorPhone, phone)
                || TextHelper.areDifferent(this.medicalOther, other);
    }

    @Override
    public boolean isUpdated(MemberMedicalUpdateRequest other) {
        return isUpdated(other.doctor, other.doctorPhone, other.medicalOther);
    }
}
