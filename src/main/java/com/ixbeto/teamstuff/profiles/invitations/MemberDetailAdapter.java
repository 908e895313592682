/*
 * Drives a RecyclerView of detail rows for one member. The member's children come first, then the
 * parents, then optional emergency contact, medical, doctor, birthdate, full name and team note
 * rows. Each row position comes from a chain of getters: each one adds one to the previous row's
 * position only when ContentChecks finds that field present, and getItemCount is the note position
 * plus one. onBindViewHolder resets the recycled views, matches the position against the chain in
 * order and hands off to a bind method; every bind method calls applyPadding first. Taps are
 * reported to the MemberDetailListener given at construction.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter which shows various details about a member's record.
 */
public final class MemberDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Member member;
    /**
     * May be null. In that case hasNote is false, so no note row is counted.
     */
    private final TeamMembership membership;
    /**
     * Parents are shown after the children. The sizes of both lists are read again on every
     * position lookup.
     */
    private final List<Member> parents;
    /**
     * Children take the first positions of the relative range, starting at 0.
     */
    private final List<Member> children;
    private final MemberDetailListener listener;
    private final List<TeamMembership> teamMemberships;
    /**
     * When true, the last relative row gets an add another parent link, but only if that row is a
     * parent.
     */
    private final boolean showAddParentLink;
    /**
     * Stateless predicates. They size the position chain and also guard the doctor row's tap.
     */
    public static final ContentChecks contentChecks = new ContentChecks();

    public MemberDetailAdapter(@NotNull Member member, TeamMembership membership, @NotNull List<? extends Member> parents,
                               @NotNull List<? extends Member> children, @NotNull MemberDetailListener listener,
                               @NotNull List<TeamMembership> teamMemberships, boolean showAddParentLink) {
        this.member = member;
        this.membership = membership;
        // Unchecked casts of the wildcard lists. The adapter only reads from them.
        this.parents = (List<Member>) parents;
        this.children = (List<Member>) children;
        this.listener = listener;
        this.teamMemberships = teamMemberships;
        this.showAddParentLink = showAddParentLink;
    }

    public final Member getMember() {
        return member;
    }

    public final MemberDetailListener getListener() {
        return listener;
    }

    /**
     * @return Returns the position the children and parents are displayed first.
     */
    public final int getFirstPosition(@NotNull List<? extends Member> parents, @NotNull List<? extends Member> children) {
        // Returns -1 when both lists are empty. The range then ends before position 0, and the
        // detail rows count on from there.
        return contentChecks.hasParentsOrChildren(parents, children) ? 0 : -1;
    }

    /**
     * @return Returns the position the children and parents are displayed last.
     */
    public final int getLastPosition(@NotNull List<? extends Member> parents, @NotNull List<? extends Member> children) {
        // With two children and one parent the range ends at 3 - 1 = 2.
        return contentChecks.hasParentsOrChildren(parents, children) ? getMemberCount() - 1 : -1;
    }

    /**
     * @return Returns a range the children & parents normally get shown in.
     */
    public final IntRange getListRange() {
        // With two children and one parent this gives 0..2. With no relatives it gives -1..-1,
        // which holds no real adapter position.
        return new IntRange(
                getFirstPosition(parents, children),
                getLastPosition(parents, children)
        );
    }

    /**
     * @return Returns the position the emergency contact normally gets shown.
     */
    public final int getEmergencyContactPosition() {
        // The row exists only when the emergency phone is non-empty; the contact's name is not
        // checked. When a row is absent it shares its predecessor's position. Example with no
        // relatives and every field set: emergency 0, medical 1, doctor 2, birthdate 3, full name
        // 4, note 5.
        return getListRange().getLast() + (contentChecks.hasEmergencyContact(member) ? 1 : 0);
    }

    /**
     * @return Returns the position the medical note normally gets shown.
     */
    public final int getMedicalPosition() {
        // Counted only when medicalOther is non-null and non-empty.
        return getEmergencyContactPosition() + (contentChecks.hasMedicalOther(member) ? 1 : 0);
    }

    /**
     * @return Returns the position the doctor detail normally gets shown.
     */
    public final int getDoctorPosition() {
        // Counted when the doctor name is present, whether or not a doctor phone exists.
        return getMedicalPosition() + (contentChecks.hasDoctor(member) ? 1 : 0);
    }

    /**
     * @return Returns the position the birthdate normally gets shown.
     */
    public final int getBirthdatePosition() {
        // A birthday only needs to be non-null. No format check is made here.
        return getDoctorPosition() + (contentChecks.hasBirthday(member) ? 1 : 0);
    }

    /**
     * @return Returns the position the player's full name gets shown.
     */
    public final int getFullNamePosition() {
        // Presence is judged by member.name, while the row itself shows MemberHelper's name.
        return getBirthdatePosition() + (contentChecks.hasName(member) ? 1 : 0);
    }

    /**
     * @return Returns the position the player's team note gets shown at.
     */
    public final int getNotePosition() {
        // Presence depends on the membership note, so a null membership drops the row.
        return getFullNamePosition() + (contentChecks.hasNote(membership) ? 1 : 0);
    }

    public final int getMemberCount() {
        // Counts relative rows only. The detail rows are added by the position chain.
        return parents.size() + children.size();
    }

    @Override
    public int getItemCount() {
        // Example: one child, no parents, an emergency phone and a birthday only. The range is
        // 0..0, emergency is 1, medical and doctor stay 1, birthdate is 2, name and note stay 2,
        // so the count is 3.
        return getNotePosition() + 1;
    }

    /**
     * Children come first, followed by parents.
     */
    @NotNull
    public final Member getMemberAt(int position) {
        // Children hold positions 0 to size - 1. For example, with two children and three parents,
        // position 3 maps to parents.get(1).
        if (!children.isEmpty()) {
            int lastChildPosition = children.size() - 1;
            if (position >= 0 && lastChildPosition >= position) {
                return children.get(position);
            }
        }
        // A position past the children with no parents fails here. Otherwise the range is not
        // checked, and List.get throws for indexes outside the parents.
        if (parents.isEmpty()) {
            throw new IndexOutOfBoundsException("For index " + position);
        }
        return parents.get(position - children.size());
    }

    @StringRes
    public final int getRowTitleRes(int position) {
        int title;
        // Only child positions skip this branch. Any other position must lie between the first and
        // last parent position, or an exception is thrown.
        if (position < 0 || children.size() - 1 < position) {
            boolean afterChildren = children.size() <= position;
            int lastParentPosition = children.size() + parents.size() - 1;
            if (afterChildren && position <= lastParentPosition) {
                title = R.string.parent;
            } else {
                throw new IndexOutOfBoundsException("For index " + position);
            }
        } else {
            title = R.string.child;
        }
        return title;
    }

    /**
     * @return Returns the row's visibility based on its position.
     */
    public final int getRowVisibility(int position) {
        int visibility;
        // Uses the same bounds as getRowTitleRes: parent positions give VISIBLE, child positions
        // give GONE, and anything else throws. bindParent uses it so the add-parent link shows
        // only when the last relative row is a parent.
        if (position < 0 || children.size() - 1 < position) {
            boolean afterChildren = children.size() <= position;
            int lastParentPosition = children.size() + parents.size() - 1;
            if (afterChildren && position <= lastParentPosition) {
                visibility = View.VISIBLE;
            } else {
                throw new IndexOutOfBoundsException("For index " + position);
            }
        } else {
            visibility = View.GONE;
        }
        return visibility;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view;
        if (holder != null) {
            view = holder.itemView;
        } else {
            return;
        }

        if (null != view) {
            // Rows are recycled, so the link, the value click listener and clickability are reset
            // first. Only bindParent shows the link or sets a value listener again.
            TRTextView itemLink = (TRTextView) view.findViewById(R.id.itemLink);
            itemLink.setVisibility(View.GONE);
            TRTextView itemValue = (TRTextView) view.findViewById(R.id.itemValue);
            itemValue.setOnClickListener(null);
            itemValue.setClickable(false);
            // These flags only choose the extra padding at the very top and bottom of the list.
            boolean firstPosition = 0 == position;
            boolean lastPosition = position == getItemCount() - 1;

            // Order matters. An absent row's position equals an earlier one's, so the first
            // matching branch decides what is drawn.
            if (getListRange().contains(position)) {
                bindParent(view, position, firstPosition, lastPosition);
            } else if (position == getEmergencyContactPosition()) {
                bindEmergencyContact(view, firstPosition, lastPosition);
            } else if (position == getMedicalPosition()) {
                bindMedical(view, firstPosition, lastPosition);
            } else if (position == getDoctorPosition()) {
                bindDoctor(view, firstPosition, lastPosition);
            } else if (position == getBirthdatePosition()) {
                bindBirthdate(view, firstPosition, lastPosition);
            } else if (position == getFullNamePosition()) {
                bindFullName(view, firstPosition, lastPosition);
            } else if (position == getNotePosition()) {
                bindNote(view, firstPosition, lastPosition);
            }
        }
    }

    /**
     * Binds the player's note out to their view.
     *
     * @param view The view that the player's note is bound to.
     */
    private void bindNote(View view, boolean isListStart, boolean isListEnd) {
        applyPadding(view, isListStart, isListEnd);
        final FontIconView icon = (FontIconView) view.findViewById(R.id.icon);
        icon.setText(R.string.ic_note);
        ViewExtensionsKt.setVisible((FontIconView) view.findViewById(R.id.icon), true);
        TRTextView title = (TRTextView) view.findViewById(R.id.itemTitle);
        title.setFormattedText(R.string.player_note);
        TRTextView value = (TRTextView) view.findViewById(R.id.itemValue);
        // With a null membership the value text is set to null.
        value.setText((membership != null ? membership.note : null));
        value = (TRTextView) view.findViewById(R.id.itemValue);
        value.setTextColor(value.getResources().getColor(R.color.black));
        // Replaces any row listener left by an earlier doctor or emergency contact binding on this
        // recycled view.
        view.setOnClickListener(NoOpNoteClickListener.instance);
    }

    /**
     * Binds the player's full name out to their view.
     *
     * @param view The view that the player's full name is bound to.
     */
    private void bindFullName(View view, boolean isListStart, boolean isListEnd) {
        applyPadding(view, isListStart, isListEnd);
        final FontIconView icon = (FontIconView) view.findViewById(R.id.icon);
        icon.setText(R.string.ic_member);
        ViewExtensionsKt.setVisible((FontIconView) view.findViewById(R.id.icon), true);
        TRTextView title = (TRTextView) view.findViewById(R.id.itemTitle);
        title.setFormattedText(R.string.full_name);
        TRTextView value = (TRTextView) view.findViewById(R.id.itemValue);
        // Shows the name from MemberHelper rather than member.name, the field used to decide
        // whether the row exists.
        value.setText(MemberHelper.INSTANCE.getName(member));
        value = (TRTextView) view.findViewById(R.id.itemValue);
        value.setTextColor(value.getResources().getColor(R.color.black));
        // A no-op listener, so taps on this row do nothing even after the view was used for a
        // clickable row.
        view.setOnClickListener(NoOpFullNameClickListener.instance);
    }

    /**
     * Binds the player's birth date out to their view.
     *
     * @param view The view that the player's birth date is bound to.
     */
    private void bindBirthdate(View view, boolean isListStart, boolean isListEnd) {
        applyPadding(view, isListStart, isListEnd);
        final FontIconView icon = (FontIconView) view.findViewById(R.id.icon);
        icon.setText(R.string.ic_birthday);
        ViewExtensionsKt.setVisible((FontIconView) view.findViewById(R.id.icon), true);
        TRTextView title = (TRTextView) view.findViewById(R.id.itemTitle);
        title.setFormattedText(R.string.birthdate);
        TRTextView value = (TRTextView) view.findViewById(R.id.itemValue);
        Date birthday = member.birthday;
        String formattedBirthday = null;
        if (birthday != null) {
            // Uses the default locale's default date style. The text stays null if there is no
            // birthday.
            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            formattedBirthday = TeamstuffUtilsKt.formatDate(birthday, dateFormat);
        }

        value.setText(formattedBirthday);
        value = (TRTextView) view.findViewById(R.id.itemValue);
        value.setTextColor(value.getResources().getColor(R.color.black));
        view.setOnClickListener(NoOpBirthdateClickListener.instance);
    }

    /**
     * Binds the player's doctor detail out to their view.
     *
     * @param view The view that the player's doctor detail is bound to.
     */
    private void bindDoctor(View view, boolean isListStart, boolean isListEnd) {
        applyPadding(view, isListStart, isListEnd);
        final FontIconView icon = (FontIconView) view.findViewById(R.id.icon);
        icon.setText(R.string.ic_medical);
        // The medical row already shows this icon when present.
        CharSequence medicalOther = member.medicalOther;
        ViewExtensionsKt.setVisible((FontIconView) view.findViewById(R.id.icon),
                medicalOther == null || medicalOther.length() == 0);
        TRTextView title = (TRTextView) view.findViewById(R.id.itemTitle);
        title.setFormattedText(R.string.doctor);
        TRTextView value = (TRTextView) view.findViewById(R.id.itemValue);
        String doctor = member.doctor;
        // The doctor name, with the localized unknown string passed to ifNotBlank as the
        // alternative. The same text is later sent as the title of the phone callback.
        final String doctorText = TeamstuffUtilsKt.ifNotBlank(doctor, value.getLang().getString(R.string.unknown, new Object[0]));
        boolean hasDoctorPhone = contentChecks.hasDoctorPhone(member);

        // A call suffix is built only when a doctor phone exists. It goes through ifNotBlank with
        // an empty alternative before being appended.
        value.setText(doctorText +
                TeamstuffUtilsKt.ifNotBlank((String) TeamstuffUtilsKt.invokeIf(hasDoctorPhone, new CallLabelProvider(view)), ""));
        value = (TRTextView) view.findViewById(R.id.itemValue);
        final Resources resources = value.getResources();
        hasDoctorPhone = contentChecks.hasDoctorPhone(member);

        // Holds the link colour resource when a doctor phone exists. A null result falls back to
        // black.
        @ColorRes Integer linkColor = (Integer) TeamstuffUtilsKt.invokeIf(hasDoctorPhone, LinkColorProvider.instance);
        value.setTextColor(resources.getColor(linkColor != null ? linkColor : R.color.black));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Checked again at tap time against the adapter's member, so a doctor row without
                // a phone ignores taps.
                if (contentChecks.hasDoctorPhone(MemberDetailAdapter.this.getMember())) {
                    MemberDetailListener memberListener = MemberDetailAdapter.this.getListener();
                    String doctorName = doctorText;
                    Intrinsics.checkExpressionValueIsNotNull(doctorName, "member.doctor");
                    String doctorPhone = MemberDetailAdapter.this.getMember().doctorPhone;
                    Intrinsics.checkExpressionValueIsNotNull(doctorPhone, "member.doctorPhone");
                    memberListener.onPhoneClicked(doctorName, doctorPhone);
                }

            }
        });
    }

    /**
     * Binds the player's medical detail out to their view.
     *
     * @param view The view that the player's medical detail is bound to.
     */
    private void bindMedical(View view, boolean isListStart, boolean isListEnd) {
        applyPadding(view, isListStart, isListEnd);
        final FontIconView icon = (FontIconView) view.findViewById(R.id.icon);
        icon.setText(R.string.ic_medical);
        ViewExtensionsKt.setVisible((FontIconView) view.findViewById(R.id.icon), true);
        TRTextView title = (TRTextView) view.findViewById(R.id.itemTitle);
        title.setFormattedText(R.string.medical);
        TRTextView value = (TRTextView) view.findViewById(R.id.itemValue);
        // The row is bound only when medicalOther is non-empty, so this value always has text.
        value.setText(member.medicalOther);
        value = (TRTextView) view.findViewById(R.id.itemValue);
        value.setTextColor(value.getResources().getColor(R.color.black));
        view.setOnClickListener(NoOpMedicalClickListener.instance);
    }

    /**
     * Binds the emergency contact out to the view, with a click listener that passes the contact's
     * phone number on to the listener.
     *
     * @param view The view that the member's emergency contact is bound to.
     */
    private void bindEmergencyContact(View view, boolean isListStart, boolean isListEnd) {
        applyPadding(view, isListStart, isListEnd);
        final FontIconView icon = (FontIconView) view.findViewById(R.id.icon);
        icon.setText(R.string.ic_phone);
        ViewExtensionsKt.setVisible((FontIconView) view.findViewById(R.id.icon), true);
        TRTextView title = (TRTextView) view.findViewById(R.id.itemTitle);
        title.setFormattedText(R.string.other_contact);
        TRTextView value = (TRTextView) view.findViewById(R.id.itemValue);
        String emergencyContact = member.emergencyContact;
        // This row is bound only when hasEmergencyContact holds, so the call suffix and link
        // colour are always applied, unlike the doctor row.
        final String contactName = TeamstuffUtilsKt.ifNotBlank(emergencyContact, value.getLang().getString(R.string.unknown, new Object[0]));
        value.setText(contactName + " - " + value.getLang().getString(R.string.call, new Object[0]));
        value = (TRTextView) view.findViewById(R.id.itemValue);
        value.setTextColor(value.getResources().getColor(R.color.link_text_selector));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Passes the displayed name, which may be the unknown fallback, together with the
                // emergency phone number.
                MemberDetailListener memberListener = MemberDetailAdapter.this.getListener();
                String contact = contactName;
                Intrinsics.checkExpressionValueIsNotNull(contact, "member.emergencyContact");
                String contactPhone = MemberDetailAdapter.this.getMember().emergencyContactPhone;
                Intrinsics.checkExpressionValueIsNotNull(contactPhone, "member.emergencyContactPhone");
                memberListener.onPhoneClicked(contact, contactPhone);
            }
        });
    }

    /**
     * Binds the parent out to their view.
     *
     * @param view     The view that the parent is bound out to.
     * @param position The adapter position being bound to.
     */
    private void bindParent(View view, final int position, boolean isListStart, boolean isListEnd) {
        applyPadding(view, isListStart, isListEnd);
        // Clears any row listener left by a detail binding. Here only the value text and the link
        // react to taps.
        view.setOnClickListener(null);
        FontIconView icon = (FontIconView) view.findViewById(R.id.icon);
        icon.setText(R.string.ic_parent);

        // Only the first relative row shows the parent icon, so the group of relative rows shares
        // one glyph.
        ViewExtensionsKt.setVisible((FontIconView) view.findViewById(R.id.icon), position == getListRange().getFirst());
        // The add-parent link needs both the flag and the last relative row. getRowVisibility then
        // keeps it hidden if that row is a child.
        if (getListRange().getLast() == position && showAddParentLink) {
            TRTextView link = (TRTextView) view.findViewById(R.id.itemLink);
            link.setVisibility(getRowVisibility(position));
            link = (TRTextView) view.findViewById(R.id.itemLink);
            link.setText(link.getLang().getString(R.string.add_another_parent, new Object[0]));
        }

        TRTextView title = (TRTextView) view.findViewById(R.id.itemTitle);
        // Gives the child title inside the child range and the parent title after it.
        title.setFormattedText(getRowTitleRes(position));
        Member parentMember = getMemberAt(position);
        TRTextView value = (TRTextView) view.findViewById(R.id.itemValue);
        // The display name is built with the team memberships passed to the adapter.
        value.setText(MemberHelper.INSTANCE.getDisplayName(parentMember, teamMemberships));
        value = (TRTextView) view.findViewById(R.id.itemValue);
        value.setTextColor(value.getResources().getColor(R.color.link_text_selector));

        ((TRTextView) view.findViewById(R.id.itemValue))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        // Looks the member up again at tap time, using the position captured when
                        // the row was bound.
                        listener.onMemberClicked(getMemberAt(position));
                    }
                });

        ((TRTextView) view.findViewById(R.id.itemLink))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        // The link is visible only on the last relative row, so this passes the
                        // last parent.
                        listener.onAddMemberClicked(getMemberAt(position));
                    }
                });
    }

    /**
     * Applies appropriate padding to the item view, based on whether the view is in the top or
     * bottom of the list.
     *
     * @param view        The view which the padding is being applied to.
     * @param isListStart If true, then the view is at the start of the list.
     * @param isListEnd   If true, then the view is at the end of the list.
     */
    private void applyPadding(View view, boolean isListStart, boolean isListEnd) {
        // A row at the top or bottom of the list gets extra padding on that edge and half padding
        // elsewhere. For the first of several rows: top is extra, bottom is half. A single row
        // gets extra padding on both edges.
        int extraPadding = view.getResources().getDimensionPixelSize(R.dimen.list_extra_padding);
        int halfPadding = view.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
        final FontIconView icon = (FontIconView) view.findViewById(R.id.icon);

        // A null result from invokeIf falls back to halfPadding. The same pattern repeats for each
        // edge and view.
        Integer padding = (Integer) TeamstuffUtilsKt.invokeIf(isListStart, new IconStartPaddingProvider(extraPadding));
        ViewExtensionsKt.setPaddingTop(icon, padding != null ? padding : halfPadding);

        final LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        padding = (Integer) TeamstuffUtilsKt.invokeIf(isListStart, new ContentStartPaddingProvider(extraPadding));
        ViewExtensionsKt.setPaddingTop(content, padding != null ? padding : halfPadding);

        padding = (Integer) TeamstuffUtilsKt.invokeIf(isListEnd, new IconEndPaddingProvider(extraPadding));
        ViewExtensionsKt.setPaddingBottom(icon, padding != null ? padding : halfPadding);

        padding = (Integer) TeamstuffUtilsKt.invokeIf(isListEnd, new ContentEndPaddingProvider(extraPadding));
        ViewExtensionsKt.setPaddingBottom(content, padding != null ? padding : halfPadding);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, without attaching it to the parent. viewType is not
        // used.
        return (new ItemViewHolder(parent != null ? ViewExtensionsKt.inflateView(parent, R.layout.item_profile_dialog_detail, false) : null));
    }

    public interface MemberDetailListener {
        /**
         * Called when the user taps a phone number.
         *
         * @param title       For an emergency contact the title is the emergency contact's name. For the doctor,
         *                    the title is the doctor's name.
         * @param phoneNumber The phone number.
         */
        void onPhoneClicked(String title, String phoneNumber);

        /**
         * Reports a tap on a relative's name, passing the child or parent member at that row.
         */
        void onMemberClicked(Member member);

        /**
         * Reports a tap on the add another parent link, passing the member of the last relative
         * row.
         */
        void onAddMemberClicked(Member parent);
    }

    /**
     * Each field check treats null and empty alike. Together the checks decide which detail rows
     * exist and where they sit.
     */
    public static final class ContentChecks {
        public final boolean hasParentsOrChildren(List<? extends Member> parents, List<? extends Member> children) {
            // Uses a non-short-circuit or, so both lists are checked. The result is the same as
            // with ||.
            return (!parents.isEmpty()) | (!children.isEmpty());
        }

        public final boolean hasEmergencyContact(Member member) {
            CharSequence emergencyContactPhone = member.emergencyContactPhone;
            return emergencyContactPhone != null && emergencyContactPhone.length() != 0;
        }

        public final boolean hasMedicalOther(Member member) {
            CharSequence medicalOther = member.medicalOther;
            return medicalOther != null && medicalOther.length() != 0;
        }

        public final boolean hasDoctor(Member member) {
            CharSequence doctor = member.doctor;
            return doctor != null && doctor.length() != 0;
        }

        public final boolean hasBirthday(Member member) {
            return (member.birthday != null);
        }

        public final boolean hasName(Member member) {
            CharSequence name = member.name;
            return name != null && name.length() != 0;
        }

        public final boolean hasNote(TeamMembership membership) {
            CharSequence note = membership != null ? membership.note : null;
            return note != null && note.length() != 0;
        }

        private ContentChecks() {
        }

        /**
         * Ignores the marker argument and delegates to the private constructor.
         */
        public ContentChecks(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Used both to add the call suffix and link colour and to gate the doctor row's tap.
         */
        public final boolean hasDoctorPhone(Member member) {
            CharSequence doctorPhone = member.doctorPhone;
            return doctorPhone != null && doctorPhone.length() != 0;
        }
    }

    /**
     * A plain holder. The bind methods look up every child view through itemView.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
