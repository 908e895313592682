/*
 * Two flags drive the card. canEdit is fixed by the arguments and gates the action button. editing
 * swaps the number text for its input and the edit icon for the camera icon. Only the action
 * button enters editing; the public saveEditing and cancelEditing leave it, and each reports the
 * change to the host through setEditing. A photo pick spans an activity round trip, so the
 * ImagePicker is kept in the saved state and given this fragment as its listener again in
 * onCreate, before its results reach onActivityResult.
 */
package com.ixbeto.teamstuff.playercard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.actions.EmailClickListener;
import com.ixbeto.teamstuff.actions.PhoneClickListener;
import com.ixbeto.teamstuff.image.picker.ImagePicker;
import com.ixbeto.teamstuff.model.ImageState;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.RevealLayoutView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The card of one team member: member types and player number on the front, and behind it a
 * contact badge for the member and for each parent or child in the team. Members who may edit the
 * card change the player number and the member's photo; the host saves through {@link Listener}.
 * Its click and layout listeners are the named nested classes at the end of this file.
 */
public class PlayerCardFragment extends Fragment implements ImagePicker.ImageSelectorCallback,
        RevealLayoutView.OnRevealClickListener {

    /** The host: shows the edit toolbar and saves the profile and its image. */
    public interface Listener {
        void onImageStateReady(ImageState imageState);

        void setEditing(boolean editing);

        void onSaveProfile(TeamMemberProfile profile);
    }

    static final String ARG_PROFILE = "ARG_PROFILE";
    static final String ARG_CAN_EDIT = "ARG_CAN_EDIT";

    /**
     * Null until onCreateView, which is why showEditing checks it: the public editing methods may
     * run before the view exists.
     */
    CardHolder cardHolder;
    /**
     * Index 0 is always the member's own badge, added first after the clear in onCreateView.
     * onImageSelected relies on this to show the new photo.
     */
    final List<ContactBadgeViewHolder> badges = new ArrayList<>();
    TeamMemberProfile profile;
    boolean canEdit;
    /**
     * True while the number input is shown. It changes only inside showEditing.
     */
    boolean editing;
    /**
     * A new picker is created for each photo pick made while editing. It is kept across recreation
     * through the saved state so the pick's result can still be handled.
     */
    ImagePicker imagePicker;

    public static PlayerCardFragment newInstance(TeamMemberProfile profile, boolean canEdit) {
        PlayerCardFragment fragment = new PlayerCardFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFILE, profile);
        args.putBoolean(ARG_CAN_EDIT, canEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = getArguments().getParcelable(ARG_PROFILE);
        canEdit = getArguments().getBoolean(ARG_CAN_EDIT);
        // The restored picker is pointed at this new fragment instance, so the selected image
        // reaches onImageSelected here.
        if (savedInstanceState != null) {
            imagePicker = savedInstanceState.getParcelable("EXTRA_IMAGE_PICKER");
            if (imagePicker != null) imagePicker.setListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_IMAGE_PICKER", imagePicker);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_card, container, false);
        cardHolder = new CardHolder(view);
        TranslationManager lang = TranslationManager.getInstance(getContext());
        cardHolder.memberType.setText(profile.getMemberTypeDisplayString(lang));
        cardHolder.memberNumber.setText(profile.getTrimmedPlayerNumber());
        cardHolder.cardContentView.setOnClickListener(new ToggleContactsClickListener(this));
        FontIconView action = view.findViewById(R.id.card_action);
        action.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        action.setOnClickListener(new ActionClickListener(this));
        // The number can only be sized once the card has a height, which is known after layout,
        // not here.
        cardHolder.cardContentView.getViewTreeObserver().addOnGlobalLayoutListener(new FitCardOnFirstLayoutListener(this));

        // Cleared because onCreateView runs again when the view is recreated, and the old holders
        // point at discarded views.
        badges.clear();
        addBadge(inflater, profile.member, profile.getNickname(), profile.getPlayerNumberAndPosition(),
                profile.getPhoneNumber(), profile.getEmail(), lang);
        // Parents come before children in the team, and either list may be null, e.g. 2 parents
        // and 1 child give three badges after the member's own.
        List<TeamMembership> relations = new ArrayList<>();
        if (profile.parents != null) relations.addAll(profile.parents);
        if (profile.childrenInTeam != null) relations.addAll(profile.childrenInTeam);
        for (TeamMembership relation : relations) {
            Member member = relation.member;
            // A relation without a member still gets a badge with its nickname and type, but its
            // phone and email are null, so its contact buttons are hidden.
            addBadge(inflater, member, relation.getNickname(), lang.getString(relation.getMemberTypeResource()),
                    member != null ? member.phoneNumber : null, member != null ? member.email : null, lang);
        }
        // Every new view starts out of editing, even if editing was on before the view was
        // recreated.
        showEditing(false);
        return view;
    }

    private void addBadge(LayoutInflater inflater, Member member, String name, String position, String phone,
                          String email, TranslationManager lang) {
        View badgeView = inflater.inflate(R.layout.item_player_card_contact, cardHolder.memberRelationsLayout, false);
        ContactBadgeViewHolder badge = new ContactBadgeViewHolder(badgeView);
        badge.memberContactPhoto.setImageItem(member);
        badge.memberName.setText(name);
        badge.memberPosition.setText(position);
        // The bubble shows the name's first character, e.g. "Sam" shows "S"; a null or empty name
        // shows nothing.
        badge.memberBadge.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
        badge.contactLabel.setText(lang.getString(R.string.contact_name, name));
        // Call and text differ only in the boolean given to PhoneClickListener. Each click builds
        // a fresh listener with the current context.
        bindContact(badge.memberContactCall, phone, v -> new PhoneClickListener(getContext(), phone, true).onClick(v));
        bindContact(badge.memberContactText, phone, v -> new PhoneClickListener(getContext(), phone, false).onClick(v));
        bindContact(badge.memberContactEmail, email, v -> new EmailClickListener(getContext(), email).onClick(v));
        badge.revealContactLayout.setOnRevealClickListener(this);
        badges.add(badge);
        cardHolder.memberRelationsLayout.addView(badgeView);
    }

    private static void bindContact(TextView view, String value, View.OnClickListener onClick) {
        // A null or empty value hides the button. The listener is still set, but a view that is
        // GONE receives no taps.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(onClick);
    }

    /** Keeps a single contact badge open: opening one closes the others. */
    @Override
    public void onRevealClick(RevealLayoutView me, boolean drawerOpen) {
        // Only openings matter; closing a badge leaves the others as they are.
        if (!drawerOpen) return;
        for (ContactBadgeViewHolder badge : badges) {
            // Every other open badge closes with animation, e.g. with three badges where the first
            // is open, tapping the third closes the first.
            if (badge.revealContactLayout != me && badge.revealContactLayout.getDrawerState()) {
                toggleReveal(badge.revealContactLayout, true);
            }
        }
    }

    /** Opens or closes a reveal layout; null stands for the card's own contacts side. */
    void toggleReveal(RevealLayoutView revealView, boolean animated) {
        RevealLayoutView target = revealView != null ? revealView : cardHolder.revealContactLayout;
        // While editing, the card's own side does not toggle; badge layouts always do.
        if (!editing || target != cardHolder.revealContactLayout) {
            target.toggleDrawer(animated);
        }
    }

    /** The card's action button: starts editing, and while editing picks a new photo. */
    void handleActionClick() {
        if (!canEdit) return;
        if (!editing) {
            showEditing(true);
            if (getListener() != null) getListener().setEditing(true);
        } else {
            // Each pick replaces any earlier picker, so onActivityResult always works on the
            // latest one.
            imagePicker = new ImagePicker(this, R.string.profile_photo);
            try {
                // An IOException from starting the pick is only printed, and editing stays on.
                imagePicker.pickImage(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sizes the player number to the card once the card has its height. */
    private void fitCard(CardHolder holder) {
        // A height of 0 means the card has not been measured yet, and the number keeps its size.
        int height = holder.cardContentView.getHeight();
        if (height > 0) {
            // The number's text is 40 percent of the card's height in pixels, e.g. a 500 px card
            // gives 200 px text.
            holder.memberNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
        }
    }

    static void access$1800(PlayerCardFragment fragment, CardHolder holder) {
        fragment.fitCard(holder);
    }

    /** Takes the typed number into the profile and hands it to the host to save. */
    public void saveEditing() {
        if (!editing) return;
        // The input is trimmed before it is stored, e.g. " 7 " is stored as "7".
        profile.setPlayerNumber(cardHolder.memberNumberEditText.getText().toString().trim());
        cardHolder.memberNumber.setText(profile.getTrimmedPlayerNumber());
        showEditing(false);
        // The host hears that editing ended before it gets the profile to save. With no host, the
        // number changes only on this card.
        if (getListener() != null) {
            getListener().setEditing(false);
            getListener().onSaveProfile(profile);
        }
    }

    public void cancelEditing() {
        // The typed number is dropped. The next time editing starts, the input is refilled from
        // the profile.
        if (!editing) return;
        showEditing(false);
        if (getListener() != null) getListener().setEditing(false);
    }

    private void showEditing(boolean editing) {
        this.editing = editing;
        // Before the view exists only the flag changes, and onCreateView later resets it to false.
        if (cardHolder == null) return;
        if (editing) {
            cardHolder.memberNumberEditText.setText(profile.getTrimmedPlayerNumber());
        }
        cardHolder.memberNumberSwitcher.setDisplayedChild(editing ? 1 : 0);
        // getView() is null until onCreateView has returned, so the showEditing(false) call inside
        // onCreateView leaves the icon as the layout sets it.
        FontIconView action = getView() != null ? (FontIconView) getView().findViewById(R.id.card_action) : null;
        if (action != null) action.setText(editing ? R.string.ic_camera : R.string.ic_edit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only while a picker exists. After recreation, that depends on the
        // picker restored from saved state in onCreate.
        if (resultCode != Activity.RESULT_OK || imagePicker == null) return;
        // The pick and the crop arrive under separate request codes, and both go to the same
        // picker.
        if (requestCode == ImagePicker.REQUEST_PICKER_IMAGE) {
            imagePicker.handleResult(this, data);
        } else if (requestCode == ImagePicker.REQUEST_CROPPER) {
            imagePicker.setResultUri(data);
        }
    }

    /** The cropped photo: shown on the member's badge and handed to the host to upload. */
    @Override
    public void onImageSelected(Uri uri) {
        // Needs a uri, a member whose id is sent with the image, and an attached fragment for the
        // content resolver.
        if (uri == null || profile.member == null || getContext() == null) return;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            ImageState state = new ImageState();
            state.id = profile.member.id;
            state.type = "profile";
            // decodeStream returns null for data it cannot decode, and that null is handed on in
            // the state.
            state.imageBitmap = BitmapFactory.decodeStream(in);
            // Only the member's own badge, the first one, shows the new photo at once, loaded from
            // its uri.
            if (!badges.isEmpty() && badges.get(0).memberContactPhoto.getDraweeView() != null) {
                badges.get(0).memberContactPhoto.getDraweeView().setImageURI(uri);
            }
            if (getListener() != null) getListener().onImageStateReady(state);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Listener getListener() {
        // Looked up from the activity on each call, so it is null when the fragment is detached or
        // the host does not implement Listener.
        return getActivity() instanceof Listener ? (Listener) getActivity() : null;
    }

    /** Views of the card, bound by PlayerCardFragment$CardHolder_ViewBinding. */
    static final class CardHolder {
        @BindView(R.id.card_content)
        FrameLayout cardContentView;
        @BindView(R.id.member_type)
        TextView memberType;
        @BindView(R.id.member_number_switcher)
        ViewSwitcher memberNumberSwitcher;
        @BindView(R.id.member_number)
        TRTextView memberNumber;
        @BindView(R.id.member_number_input)
        EditText memberNumberEditText;
        @BindView(R.id.member_relations)
        LinearLayout memberRelationsLayout;
        /**
         * The card's own reveal layout, the target that toggleReveal picks when it is passed null.
         */
        @BindView(R.id.reveal_layout_view)
        RevealLayoutView revealContactLayout;

        CardHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /** Views of one contact badge, bound by PlayerCardFragment$ContactBadgeViewHolder_ViewBinding. */
    static final class ContactBadgeViewHolder {
        /**
         * Uses the same id as the card's reveal layout, but is looked up inside one badge's view
         * only.
         */
        @BindView(R.id.reveal_layout_view)
        RevealLayoutView revealContactLayout;
        @BindView(R.id.member_contact_photo)
        ProfileDrawee memberContactPhoto;
        @BindView(R.id.member_name)
        TextView memberName;
        @BindView(R.id.member_position)
        TextView memberPosition;
        @BindView(R.id.contact_label)
        TRTextView contactLabel;
        @BindView(R.id.member_contact_call)
        TextView memberContactCall;
        @BindView(R.id.member_contact_text)
        TextView memberContactText;
        @BindView(R.id.member_contact_email)
        TextView memberContactEmail;
        @BindView(R.id.profile_bubble)
        TextView memberBadge;

        ContactBadgeViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Forwards clicks to the fragment's toggleReveal, passing no reveal view and true as the second
     * argument.
     */
    private static class ToggleContactsClickListener implements View.OnClickListener {
        final PlayerCardFragment fragment;

        ToggleContactsClickListener(PlayerCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            this.fragment.toggleReveal((RevealLayoutView) null, true);
        }
    }

    /**
     * Forwards clicks to the fragment's handleActionClick; the clicked view is ignored.
     */
    private static class ActionClickListener implements View.OnClickListener {
        final PlayerCardFragment fragment;

        ActionClickListener(PlayerCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            this.fragment.handleActionClick();
        }
    }

    /**
     * Runs the fragment's access$1800 step on the card holder after the card content first lays out.
     */
    private static class FitCardOnFirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Set on the first call even when fitCard finds no height yet, so the size is tried only
         * once.
         */
        private boolean firstLayoutDone = false;
        final PlayerCardFragment fragment;

        FitCardOnFirstLayoutListener(PlayerCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            // Below API 16 the listener is never removed, so this flag keeps the step from running
            // again on later layouts.
            if (!this.firstLayoutDone) {
                PlayerCardFragment.access$1800(this.fragment, this.fragment.cardHolder);
            }
            this.firstLayoutDone = true;
            // removeOnGlobalLayoutListener exists only from API 16, hence the check.
            if (Build.VERSION.SDK_INT >= 16) {
                this.fragment.cardHolder.cardContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
