/*
 * Copies a member's email, phone number, id, display name and first parent's id and names when
 * constructed, then opens a contact dialog from those copies on each tap. Because the values are
 * read once, reassigning the member's fields later does not change what the dialog shows.
 */
package com.ixbeto.teamstuff.actions;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixbeto.teamstuff.dialogs.ContactDialogFragment;
import com.ixbeto.teamstuff.model.Member;

public final class ContactClickListener implements View.OnClickListener {

    private final String email;
    private final String phoneNumber;

    private final String memberName;
    private final String memberId;
    private final String parentId;
    private final String parentNames;

    private final String sourceLabel;
    private final String sourceDetail;

    private final FragmentActivity activity;

    public ContactClickListener(FragmentActivity contactListener,
                                Member contact,
                                String sourceLabel,
                                String sourceLabelDetail) {
        activity = contactListener;

        email = contact.email;
        phoneNumber = contact.phoneNumber;

        memberId = contact.id;

        memberName = contact.getNameOrNickname();

        // Only the first parent is used; with a null or empty parents list both parent values stay
        // null and are passed to the dialog as null.
        if (contact.parents == null || contact.parents.isEmpty()) {
            parentId = null;
            parentNames = null;
        }
        else {
            parentId = contact.parents.get(0).id;
            parentNames = contact.parents.get(0).getParentNames();
        }

        this.sourceLabel = sourceLabel;
        this.sourceDetail = sourceLabelDetail;
    }

    @Override
    public void onClick(View view) {
        ContactDialogFragment.newInstance(memberId, memberName, parentId, parentNames,
                phoneNumber, email, sourceLabel, sourceDetail)
                .show(activity.getSupportFragmentManager(), "ContactDialog");
    }

}
