/*
 * Feeds a RecyclerView with a club's info page. Row 0 is a sticky banner built from the club's
 * banner URLs, address and location, and row 1 is a contact row. The remaining rows show one row
 * per sponsor, or a single "no sponsors" row. The club can be swapped with setClub, and counts,
 * types and bindings all read it afresh on each call. Clicks go to the ClubInfoListener given at
 * construction, and banner rotation starts when the header is bound and stops when it is recycled.
 */
package com.ixbeto.teamstuff.clubs.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.Sponsor;
import com.ixbeto.teamstuff.ui.BannerViewHolder;
import com.ixbeto.teamstuff.ui.RecyclerView.BoundViewHolder;
import com.ixbeto.teamstuff.ui.RecyclerView.StickyHeaderAdapter;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.loader.ImageLoader;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the adapter for displaying club info data
 */
public final class ClubInfoAdapter extends StickyHeaderAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Used only to build the banner holder in createHeader.
     */
    private final FragmentManager fragmentManager;
    /**
     * Nullable throughout, so every read below checks it and falls back to empty or null values.
     */
    @Nullable private Club club;
    @NonNull private final ClubInfoListener listener;
    /**
     * The values 4, 16 and 32 are separate single bits, so bindItem can pick out the contact row
     * with a mask even though getItemViewType adds the top bit to it.
     */
    private final int headerViewType;
    private final int sponsorViewType;
    private final int emptyViewType;

    public ClubInfoAdapter(@NonNull Context context,
                           @NonNull LayoutInflater layoutInflater,
                           @NonNull FragmentManager fragmentManager,
                           @NonNull RecyclerView recycler,
                           @Nullable Club club,
                           @NonNull ClubInfoListener listener) {
        super(recycler);
        this.context = context;
        inflater = layoutInflater;
        this.fragmentManager = fragmentManager;
        this.club = club;
        this.listener = listener;
        headerViewType = 4;
        sponsorViewType = 16;
        emptyViewType = 32;
    }

    /**
     * Sets the club for which to display info and sponsors
     */
    public void setClub(@Nullable Club club) {
        this.club = club;
    }

    @NonNull public ClubInfoListener getListener() {
        return listener;
    }

    /**
     * Gives a new empty list when the club or its sponsor list is null, so callers can use size()
     * and get() without null checks; otherwise it returns the club's own list.
     */
    public final List<Sponsor> getSponsors() {
        return (club != null && club.sponsors != null) ? club.sponsors : new ArrayList<>();
    }

    @Override
    public void bindHeader(StickyHeaderViewHolder viewHolder, StickyHeaderAdapter adapter) {
        if(viewHolder instanceof BannerViewHolder) {
            ((BannerViewHolder) viewHolder).startRotation();
        }
    }

    @Override
    public StickyHeaderViewHolder createHeader(ViewGroup viewGroup, StickyHeaderAdapter adapter, int viewType) {
        return new BannerViewHolder(ClubBanners.helper.bannersFor(club != null ? club.bannerUrls : null),
                new BannerViewHolder.BannerInfo(club != null && club.address != null ? club.address : "",
                        null,
                        null,
                        club != null ? club.locationData : null),
                fragmentManager,
                BannerViewHolder.FACTORY.create(viewGroup), R.drawable.ic_map_pin_club);    }

    /**
     * Example: with 3 sponsors, positions 2 to 4 get 16; with none, position 2 gets 32. Row 1's
     * value has the top bit set, which makes it negative and never equal to headerViewType itself.
     */
    @Override
    public int getItemViewType(int position) {
        // position 0 is the banner, position 1 the contact header, the rest sponsors or the empty row
        return position == 0 ? 1073741824 :
                position == 1 ? headerViewType | 0x80000000 :
                        getSponsors().size() == 0 ? emptyViewType : sponsorViewType;
    }

    /**
     * Picks the branch from getItemViewType rather than from the holder, then checks the holder's
     * class before casting, so a holder of another class is left unbound. Contact views are
     * enabled only when the matching club field is non-blank. Listeners are attached either way,
     * but a disabled view does not fire them.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, StickyHeaderAdapter adapter, int position) {
        // The mask test is needed because equality with 4 would fail on the value carrying the top
        // bit; no other type has bit 4 set.
        if((getItemViewType(position) & headerViewType) == headerViewType) {
            if(viewHolder instanceof ContactViewHolder) {
                ((ContactViewHolder) viewHolder).getEmailView().setEnabled(club != null && club.publicEmail != null && !StringsKt.isBlank(club.publicEmail));
                ((ContactViewHolder) viewHolder).getEmailView().setOnClickListener(v -> listener.onEmailClick(v));
                ((ContactViewHolder) viewHolder).getPhoneView().setEnabled(club != null && club.phoneNumber != null && !StringsKt.isBlank(club.phoneNumber));
                ((ContactViewHolder) viewHolder).getPhoneView().setOnClickListener(v -> listener.onPhoneClick(v));
                ((ContactViewHolder) viewHolder).getWebsiteView().setEnabled(club != null && club.url != null && !StringsKt.isBlank(club.url));
                ((ContactViewHolder) viewHolder).getWebsiteView().setOnClickListener(v -> listener.onWebsiteClick(v));
            }
        } else if(getItemViewType(position) == sponsorViewType) {
            // Sponsor rows come after the banner and contact rows, so the list index is position
            // minus 2; position 2 shows the first sponsor.
            if(viewHolder instanceof SponsorViewHolder) {
                ((SponsorViewHolder) viewHolder).getNameView().setText(getSponsors().get(position - 2).name);
                ((SponsorViewHolder) viewHolder).getDescriptionView().setText(getSponsors().get(position - 2).description);
                ((SponsorViewHolder) viewHolder).getIconView().loadUrl(getSponsors().get(position - 2).imageUrl);
                ViewExtensionsKt.setVisibleOrInvisible(((SponsorViewHolder) viewHolder).getIconView(),
                        getSponsors().get(position - 2).imageUrl != null && !StringsKt.isBlank(getSponsors().get(position - 2).imageUrl));
                // The sponsor is looked up again when tapped, from whichever club is set at that
                // moment.
                viewHolder.itemView.setOnClickListener(v -> listener.onSponsorClick(v, getSponsors().get(position - 2)));
            }
        } else if(getItemViewType(position) == emptyViewType) {
            // The empty row uses the shared empty-text layout, and its text is set only if a view
            // with that id is found.
            if (viewHolder instanceof BoundViewHolder) {
                TRTextView textView = ((BoundViewHolder) viewHolder).itemView.findViewById(R.id.text);
                if (textView != null) {
                    textView.setFormattedText(R.string.clubs_no_data_sponsors);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItem(ViewGroup viewGroup, StickyHeaderAdapter adapter, int viewType) {
        // Any type other than 4 or 16 gets the empty-text holder, which is how 32 is handled.
        if(viewType == headerViewType) {
            return new ContactViewHolder(inflater.inflate(R.layout.item_club_info_header, viewGroup, false));
        } else if(viewType == sponsorViewType) {
            return new SponsorViewHolder(inflater.inflate(R.layout.item_club_info_sponsor, viewGroup, false));
        } else {
            return BoundViewHolder.create(viewGroup, R.layout.item_empty_text);
        }
    }

    /**
     * Two fixed rows plus the sponsors, or one empty row when there are none: 3 sponsors give 5
     * rows, and none gives 3.
     */
    @Override public int getItemCount() {
        return 2 + (getSponsors().size() == 0 ? 1 : getSponsors().size());
    }

    /**
     * A recycled banner stops rotating before the superclass handles the recycle, which balances
     * the start in bindHeader.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).stopRotation();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Receives the clicks wired in bindItem, with the tapped view passed through unchanged.
     */
    public interface ClubInfoListener {
        /**
         * Fires when the email view is clicked in the recycler adapter
         * @param v The view that was tapped
         */
        void onEmailClick(View v);

        /**
         * Fires when the phone view is clicked in the recycler adapter
         * @param v The view that was tapped
         */
        void onPhoneClick(View v);

        /**
         * Fires when the website view is clicked in the recycler adapter
         * @param v The view that was tapped
         */
        void onWebsiteClick(View v);

        /**
         * Fires when the sponsor is clicked in the recycler adapter
         * @param v The view that was tapped
         * @param sponsor The tapped sponsor
         */
        void onSponsorClick(View v, Sponsor sponsor);
    }

    /**
     * Looks up the icon, name and description views of the sponsor layout once, when the holder is
     * created, so that binding only reads the stored references.
     */
    public static final class SponsorViewHolder extends RecyclerView.ViewHolder {
        private ImageLoader iconView;
        private TRTextView nameView;
        private TRTextView descriptionView;

        public SponsorViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            descriptionView = itemView.findViewById(R.id.description);
        }

        public ImageLoader getIconView() {
            return iconView;
        }

        public TRTextView getNameView() {
            return nameView;
        }

        public TRTextView getDescriptionView() {
            return descriptionView;
        }
    }

    /**
     * Holds the phone, website and email views of the contact layout; bindItem enables each one
     * only when the club has that value.
     */
    public static final class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView phoneView;
        private TextView websiteView;
        private TextView emailView;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneView = itemView.findViewById(R.id.phone);
            websiteView = itemView.findViewById(R.id.website);
            emailView = itemView.findViewById(R.id.email);
        }

        public TextView getPhoneView() {
            return phoneView;
        }

        public TextView getWebsiteView() {
            return websiteView;
        }

        public TextView getEmailView() {
            return emailView;
        }
    }

}
