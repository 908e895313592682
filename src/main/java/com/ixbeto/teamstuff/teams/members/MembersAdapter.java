/*
 * Shows a team's member profiles in a RecyclerView, with each row able to show either a member's
 * normal details or its pending-removal state. The adapter holds the caller's profile list by
 * reference, so addMember and edit-mode deletion change that same list, and a listener hears of
 * each change. In edit mode every row binds through EditViewHolder, where delete removes the
 * profile at once. Otherwise rows bind through MemberViewHolder, where delete only adds the
 * profile id to selectedIds and flips the row's switcher. Both holders fill the row through
 * bindMemberViews and then apply their own status label and click handlers.
 */
package com.ixbeto.teamstuff.teams.members;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.ProfileImageSource;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

public final class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Both holder kinds inflate the same layout; only the binding code differs. View type 1 (edit
     * mode) gives an EditViewHolder, and any other type gives a MemberViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case 1:
                return new EditViewHolder(
                        ViewExtensionsKt.inflateView(viewGroup, R.layout.edit_member_list, false));
            default:
                return new MemberViewHolder(
                        ViewExtensionsKt.inflateView(viewGroup, R.layout.edit_member_list, false));
        }
    }

    /**
     * Dispatches on the concrete holder class rather than the view type. A holder of any other
     * class is left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof EditViewHolder) {
            ((EditViewHolder) holder).bind(i);
        } else if (holder instanceof MemberViewHolder) {
            ((MemberViewHolder) holder).bind(i);
        }
    }

    /**
     * The type depends only on the adapter-wide editMode flag, never on the position. All rows
     * therefore share one type for the adapter's lifetime, since editMode is final.
     */
    @Override
    public int getItemViewType(int i) {
        if (editMode) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return teamMemberProfiles.size();
    }

    /**
     * Appends to the end, so the inserted index is the new count minus one. For example, three
     * profiles become four, and item 3 is announced. The listener is told after the adapter is
     * notified.
     */
    public final void addMember(TeamMemberProfile newProfile) {
        teamMemberProfiles.add(newProfile);
        notifyItemInserted(getItemCount() - 1);
        listener.onMembersChanged();
    }

    /**
     * Fills the name, email and photo views under the given container. When the profile has no
     * Member, an empty Member is passed instead, so the photo view always receives a non-null
     * image source.
     */
    private final void bindMemberInfo(View itemView, final int position) {
        final TeamMemberProfile profile = teamMemberProfiles.get(position);
        TextView editMemberName = (TextView) itemView.findViewById(R.id.editMemberName);
        editMemberName.setText(profile.getNickname());
        TextView editMemberEmail = (TextView) itemView.findViewById(R.id.editMemberEmail);
        editMemberEmail.setText(profile.getEmail());
        ProfileDrawee editProfilePhoto = (ProfileDrawee) itemView.findViewById(R.id.editProfilePhoto);
        ProfileImageSource profileImageSource;
        Member member = profile.member;
        if (member != null) {
            profileImageSource = member;
        } else {
            profileImageSource = new Member();
        }
        editProfilePhoto.setImageItem(profileImageSource);
    }

    /**
     * Admins get a role radio group whose checked button mirrors the profile's types. Members are
     * read from getMemberTypes and invitations from getInvitationTypes.
     */
    private final void bindAdminOptions(View itemView, int position) {
        final TeamMemberProfile memberProfile = teamMemberProfiles.get(position);
        if (admin) {
            RadioGroup adminRadioOptionsGroup = (RadioGroup) itemView.findViewById(R.id.adminRadioOptionsGroup);
            ViewExtensionsKt.setVisibleOrGone(adminRadioOptionsGroup, true);
            int selectionId;
            if (memberProfile.isMember()) {
                ArrayList<TeamMemberProfile.MemberType> memberTypes = memberProfile.getMemberTypes();
                selectionId = radioIdFor(memberTypes);
            } else {
                ArrayList<TeamMemberProfile.MemberType> invitationTypes = memberProfile.getInvitationTypes();
                selectionId = radioIdFor(invitationTypes);
            }
            // The old listener is removed before setChecked. Otherwise checking the button in code
            // would run the change handler, rewrite this profile's membership and notify the
            // listener on every bind.
            adminRadioOptionsGroup.setOnCheckedChangeListener(null);
            View findViewById = itemView.findViewById(selectionId);
            ((RadioButton) findViewById).setChecked(true);
            ((RadioGroup) itemView.findViewById(R.id.adminRadioOptionsGroup)).setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        // Maps the checked radio id back to a type through toMemberType. It calls
                        // changeMemberInvitations with the profile's email before
                        // convertAdminMembership, then reports the change.
                        @Override
                        public final void onCheckedChanged(RadioGroup group, int i) {
                            memberProfile.changeMemberInvitations(memberProfile.getEmail());
                            memberProfile.convertAdminMembership(toMemberType(i));
                            listener.onMembersChanged();
                        }
                    });
            // Constant 4 is ConstraintSet.BOTTOM. For admins the photo's bottom constraint is
            // cleared, so the row height is not pinned to the photo while the radio group is
            // visible.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) itemView.findViewById(R.id.constraintContainer));
            ProfileDrawee editProfilePhoto = (ProfileDrawee) itemView.findViewById(R.id.editProfilePhoto);
            constraintSet.clear(editProfilePhoto.getId(), 4);
            constraintSet.applyTo((ConstraintLayout) itemView.findViewById(R.id.constraintContainer));
        } else {
            // For non-admins the photo's bottom is tied to the container's bottom with no margin,
            // restoring the constraint that an admin binding may have cleared on a recycled view.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) itemView.findViewById(R.id.constraintContainer));
            ProfileDrawee editProfilePhoto = (ProfileDrawee) itemView.findViewById(R.id.editProfilePhoto);
            constraintSet.connect(editProfilePhoto.getId(), 4, R.id.constraintContainer, 4, 0);
            constraintSet.applyTo((ConstraintLayout) itemView.findViewById(R.id.constraintContainer));
        }
    }

    /**
     * Styles the container as a row marked for removal. It shows a red "removing" label, swaps the
     * delete icon for undo, dims the photo to 40% opacity and applies darker text and background
     * colours.
     */
    private final void bindRemovingState(View itemView, int position) {
        showStatus(itemView, R.drawable.bg_red_rounded_tiny, R.string.removing_member);
        FontIconView editDeleteIcon = (FontIconView) itemView.findViewById(R.id.editDeleteIcon);
        ViewExtensionsKt.setVisibleOrGone(editDeleteIcon, false);
        TRTextView deleteUndo = (TRTextView) itemView.findViewById(R.id.deleteUndo);
        ViewExtensionsKt.setVisibleOrGone(deleteUndo, true);
        TRTextView adminType = (TRTextView) itemView.findViewById(R.id.adminType);
        // The role label shows only for admins. Its text comes from the profile's display string
        // in the label's own language.
        ViewExtensionsKt.setVisibleOrGone(adminType, admin);
        TRTextView adminType2 = (TRTextView) itemView.findViewById(R.id.adminType);
        TeamMemberProfile profile = teamMemberProfiles.get(position);
        TRTextView adminType3 = (TRTextView) itemView.findViewById(R.id.adminType);
        adminType2.setText(profile.getMemberTypeDisplayString(adminType3.getLang()));
        ProfileDrawee editProfilePhoto = (ProfileDrawee) itemView.findViewById(R.id.editProfilePhoto);
        editProfilePhoto.setAlpha(0.4f);
        ((TextView) itemView.findViewById(R.id.editMemberEmail)).setTextColor(ContextCompat.getColor(activity, R.color.scorpion));
        ((TRTextView) itemView.findViewById(R.id.adminType)).setTextColor(ContextCompat.getColor(activity, R.color.scorpion));
        ((ConstraintLayout) itemView.findViewById(R.id.constraintContainer)).setBackgroundColor(
                ContextCompat.getColor(activity, R.color.mineshaft));
        itemView.findViewById(R.id.dividerLine).setBackgroundColor(ContextCompat.getColor(activity, R.color.tundora));
        // The divider is hidden on the last row only. For example, with five profiles, position 4
        // hides it.
        if (position == teamMemberProfiles.size() - 1) {
            View view = itemView.findViewById(R.id.dividerLine);
            ViewExtensionsKt.setVisibleOrGone(view, false);
        }
    }

    /**
     * Replaces the name with a coloured status pill. The pill's text is resolved through the
     * TRTextView's language object rather than the Android resources directly.
     */
    private final void showStatus(View itemView, int drawableRes, int textRes) {
        TextView editMemberName = (TextView) itemView.findViewById(R.id.editMemberName);
        ViewExtensionsKt.setVisibleOrGone(editMemberName, false);
        LinearLayout memberStatusGroup = (LinearLayout) itemView.findViewById(R.id.memberStatusGroup);
        ViewExtensionsKt.setVisibleOrGone(memberStatusGroup, true);
        ((TRTextView) itemView.findViewById(R.id.memberStatus)).setBackgroundResource(drawableRes);
        TRTextView memberStatus = (TRTextView) itemView.findViewById(R.id.memberStatus);
        TRTextView memberStatus2 = (TRTextView) itemView.findViewById(R.id.memberStatus);
        memberStatus.setText(memberStatus2.getLang().getString(textRes, new Object[0]));
    }

    /**
     * Each row holds two copies of the member layout. Both get the same info, but the normal copy
     * gets the admin options and the removal copy gets the removing state. The holders then choose
     * which copy the switcher shows.
     */
    private final void bindMemberViews(View itemView, int position) {
        View memberItemLayout = itemView.findViewById(R.id.memberItemLayout);
        bindMemberInfo(memberItemLayout, position);
        View memberItemLayout2 = itemView.findViewById(R.id.memberItemLayout);
        bindAdminOptions(memberItemLayout2, position);
        View removeMemberItemLayout = itemView.findViewById(R.id.removeMemberItemLayout);
        bindMemberInfo(removeMemberItemLayout, position);
        View removeMemberItemLayout2 = itemView.findViewById(R.id.removeMemberItemLayout);
        bindRemovingState(removeMemberItemLayout2, position);
    }

    /**
     * Picks the radio button for a set of types. COACH together with MANAGER, or COACH_MANAGER
     * alone, selects the combined option, and COACH alone selects coach. Anything else, including
     * an empty list or just PLAYER, falls back to the manager option.
     */
    public final int radioIdFor(ArrayList<TeamMemberProfile.MemberType> memberTypes) {
        if ((memberTypes.contains(TeamMemberProfile.MemberType.COACH) && memberTypes.contains(
                TeamMemberProfile.MemberType.MANAGER)) || memberTypes.contains(
                TeamMemberProfile.MemberType.COACH_MANAGER)) {
            return R.id.managerAndCoachOption;
        }
        if (memberTypes.contains(TeamMemberProfile.MemberType.COACH)) {
            return R.id.coachOption;
        }
        return R.id.managerOption;
    }

    /**
     * Inverse of radioIdFor for the three role buttons. Any other id yields PLAYER, a type
     * radioIdFor never maps to a button.
     */
    public final TeamMemberProfile.MemberType toMemberType(int radioId) {
        switch (radioId) {
            case R.id.coachOption:
                return TeamMemberProfile.MemberType.COACH;
            case R.id.managerAndCoachOption:
                return TeamMemberProfile.MemberType.COACH_MANAGER;
            case R.id.managerOption:
                return TeamMemberProfile.MemberType.MANAGER;
            default:
                return TeamMemberProfile.MemberType.PLAYER;
        }
    }

    /**
     * onMembersChanged follows additions, role changes and selection toggles. onMemberRemoved
     * follows an immediate edit-mode deletion.
     */
    public interface MemberListener {
        
        void onMembersChanged();

        void onMemberRemoved();
    }

    /**
     * Binds rows in edit mode, where every row is labelled as new and the delete icon removes the
     * profile outright.
     */
    public final class EditViewHolder extends RecyclerView.ViewHolder {
        
        public EditViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns the bound item view, or null when it is missing, in which case nothing is bound.
         */
        public final View bind(int position) {
            View itemView = this.itemView;
            if (itemView != null) {
                bindMemberViews(itemView, position);
                View view = itemView.findViewById(R.id.memberItemLayout);
                showStatus(view, R.drawable.bg_dodger_blue_rounded, R.string.new_str);
                ((FontIconView) itemView.findViewById(R.id.editDeleteIcon)).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The bound position goes stale once an earlier row is removed.
                                int adapterPosition = getAdapterPosition();
                                // A holder that is no longer attached to a position has nothing to
                                // remove, so the click is ignored.
                                if (adapterPosition == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                // The adapter is notified of the removal before the profile leaves
                                // the list. The listener runs last, when the list is already one
                                // shorter.
                                notifyItemRemoved(adapterPosition);
                                teamMemberProfiles.remove(adapterPosition);
                                listener.onMemberRemoved();
                            }
                        });
            }
            return itemView;
        }
    }

    /**
     * Binds rows outside edit mode, where delete only marks a profile id in selectedIds and the
     * row switches to its removal layout.
     */
    public final class MemberViewHolder extends RecyclerView.ViewHolder {
        
        public MemberViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The position is captured at bind time and reused by both click handlers below.
         */
        public final View bind(final int position) {
            final View itemView = this.itemView;
            if (itemView != null) {
                bindMemberViews(itemView, position);
                ViewSwitcher shownSwitcher = (ViewSwitcher) itemView.findViewById(R.id.editSwitcher);
                // Child 1 is shown when this profile's id is in selectedIds, so a recycled view
                // reflects the current selection rather than its previous row.
                shownSwitcher.setDisplayedChild(
                        getSelectedIds().contains(teamMemberProfiles.get(position).id) ? 1 : 0);
                // Invited profiles get a grey pending label. Others have the name restored and the
                // status group hidden, because showStatus may have hidden the name when this view
                // was last bound.
                if (teamMemberProfiles.get(position).isInvited()) {
                    View view = itemView.findViewById(R.id.memberItemLayout);
                    showStatus(view, R.drawable.bg_grey_rounded, R.string.pending_str);
                } else {
                    View view = itemView.findViewById(R.id.memberItemLayout);
                    TextView editMemberName = (TextView) view.findViewById(R.id.editMemberName);
                    ViewExtensionsKt.setVisibleOrGone(editMemberName, true);
                    View view2 = itemView.findViewById(R.id.memberItemLayout);
                    LinearLayout memberStatusGroup = (LinearLayout) view2.findViewById(R.id.memberStatusGroup);
                    ViewExtensionsKt.setVisibleOrGone(memberStatusGroup, false);
                }
                ((FontIconView) itemView.findViewById(R.id.editDeleteIcon)).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Marks the profile for removal without deleting it. The id goes
                                // into selectedIds and the switcher moves to child 1.
                                getSelectedIds().add(teamMemberProfiles.get(position).id);
                                ViewSwitcher editSwitcher = (ViewSwitcher) itemView.findViewById(
                                        R.id.editSwitcher);
                                editSwitcher.setDisplayedChild(1);
                                listener.onMembersChanged();
                            }
                        });
                View view = itemView.findViewById(R.id.removeMemberItemLayout);
                ((ConstraintLayout) view.findViewById(R.id.constraintContainer)).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Tapping the removal layout undoes the mark. It drops the id and
                                // returns the switcher to child 0.
                                getSelectedIds().remove(teamMemberProfiles.get(position).id);
                                ViewSwitcher editSwitcher2 = (ViewSwitcher) itemView.findViewById(
                                        R.id.editSwitcher);
                                editSwitcher2.setDisplayedChild(0);
                                listener.onMembersChanged();
                            }
                        });
            }
            return itemView;
        }
    }

    /**
     * The profile list is stored as given, so later adds and removes through this adapter change
     * the caller's list. selectedIds always starts empty.
     */
    public MembersAdapter(FragmentActivity activity, MemberListener listener,
                          List<TeamMemberProfile> teamMemberProfiles, boolean admin, boolean editMode) {
        
        this.activity = activity;
        this.listener = listener;
        this.teamMemberProfiles = teamMemberProfiles;
        this.admin = admin;
        this.editMode = editMode;
        this.selectedIds = new ArrayList<>();
    }

    private final FragmentActivity activity;
    private final List<TeamMemberProfile> teamMemberProfiles;
    private final boolean admin;
    private final boolean editMode;
    public final MemberListener getListener() {
        return this.listener;
    }

    public final List<TeamMemberProfile> getTeamMemberProfiles() {
        return this.teamMemberProfiles;
    }

    private final MemberListener listener;

    /**
     * Returns the live selection list that the click handlers mutate. It holds the ids of profiles
     * marked for removal outside edit mode.
     */
    public final List<String> getSelectedIds() {
        return this.selectedIds;
    }

    private final List<String> selectedIds;

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
