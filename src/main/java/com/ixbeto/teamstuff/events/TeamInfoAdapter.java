package com.ixbeto.teamstuff.events;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.TeamInfo;
import com.ixbeto.teamstuff.model.data.TeamInfoAttribute;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows team sections as rows. itemTypes holds one type code per row in display order, and the row
 * count is its size.
 */
public final class TeamInfoAdapter extends RecyclerView.Adapter<TeamInfoAdapter.TeamInfoViewHolder> {
    /**
     * Never assigned, so it stays 0. This still differs from the other codes, 1 to 7.
     */
    private int openPaymentsType;
    private final int photosType;
    private final int statisticsType;
    private final int resourcesType;
    private final int membersType;
    private final int messagesType;
    private final int scheduleType;
    private final List<Integer> itemTypes;
    private final int contactType;
    private final TeamInfo teamInfo;
    private final EventNavigationListener listener;

    public final EventNavigationListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(TeamInfoViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public TeamInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TeamInfoViewHolder createItemViewHolder = createItemViewHolder(parent, viewType);
        return createItemViewHolder;
    }

    public final int getOpenPaymentsType() {
        return this.openPaymentsType;
    }

    public final int getPhotosType() {
        return this.photosType;
    }

    public final int getStatisticsType() {
        return this.statisticsType;
    }

    public final int getResourcesType() {
        return this.resourcesType;
    }

    public final int getMembersType() {
        return this.membersType;
    }

    public final int getMessagesType() {
        return this.messagesType;
    }

    @Override
    public int getItemCount() {
        return this.itemTypes.size();
    }

    public TeamInfoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A null parent gives a holder with no view, and bind then skips every view step.
        return new TeamInfoViewHolder(parent != null ? ViewExtensionsKt.inflateView(parent, R.layout.item_team_info, false) : null);
    }

    public void bindItemViewHolder(TeamInfoViewHolder holder, int position) {
        // first and last set the extra top and bottom margins, and last also hides the divider.
        boolean first = position == 0;
        boolean last = position == this.itemTypes.size() - 1;
        // Rows are matched by code in sequence. A code that matches no branch leaves the row
        // unbound.
        int type = this.itemTypes.get(position).intValue();
        if (type == this.openPaymentsType) {
            if (holder != null) {
                // Open payments uses a smaller icon size than every other row.
                holder.bind(this.teamInfo.getOpenPayments(), R.string.ic_card, R.string.open_payments, true, first, last, R.dimen.font_icon_xxxsmall, new TeamInfoAdapter$onBindViewHolder$1(this));
            }
        } else if (type == this.photosType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getPhotos(), R.string.ic_picture, R.string.photos, true, first, last, R.dimen.font_icon_xxsmall, new TeamInfoAdapter$onBindViewHolder$2(this));
            }
        } else if (type == this.statisticsType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getStatistics(), R.string.ic_statistics, R.string.team_statistics_header, true, first, last, R.dimen.font_icon_xxsmall, new TeamInfoAdapter$onBindViewHolder$3(this));
            }
        } else if (type == this.resourcesType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getResources(), R.string.ic_resources, R.string.documents_and_links, true, first, last, R.dimen.font_icon_xxsmall, new TeamInfoAdapter$onBindViewHolder$4(this));
            }
        } else if (type == this.membersType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getMembers(), R.string.ic_team, R.string.members, true, first, last, R.dimen.font_icon_xxsmall, new TeamInfoAdapter$onBindViewHolder$5(this));
            }
        } else if (type == this.messagesType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getMessages(), R.string.ic_messages, R.string.message, true, first, last, R.dimen.font_icon_xxsmall, new TeamInfoAdapter$onBindViewHolder$6(this));
            }
        } else if (type == this.scheduleType) {
            if (holder != null) {
                // Schedule and contact rows show only the label, with no count.
                holder.bind(this.teamInfo.getSchedule(), R.string.ic_calendar, R.string.schedule, false, first, last, R.dimen.font_icon_xxsmall, new TeamInfoAdapter$onBindViewHolder$7(this));
            }
        } else if (type == this.contactType && holder != null) {
            holder.bind(this.teamInfo.getContact(), R.string.ic_phone, R.string.contact, false, first, last, R.dimen.font_icon_xxsmall, new TeamInfoAdapter$onBindViewHolder$8(this));
        }
    }

    public TeamInfoAdapter(TeamInfo teamInfo, EventNavigationListener listener) {
        this.teamInfo = teamInfo;
        this.listener = listener;
        // Codes must stay distinct from each other and from openPaymentsType (0), or
        // bindItemViewHolder would pick the wrong branch.
        this.photosType = 1;
        this.statisticsType = 2;
        this.resourcesType = 3;
        this.membersType = 4;
        this.messagesType = 5;
        this.scheduleType = 6;
        this.contactType = 7;
        // Optional sections are listed only when shown (and, except members, not empty)
        ArrayList<Integer> types = new ArrayList<>();
        // The order of these calls fixes the order of the rows on screen.
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getOpenPayments().getShow() && this.teamInfo.getOpenPayments().getCount() > 0, new TeamInfoAdapter$itemTypes$1(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getPhotos().getShow() && this.teamInfo.getPhotos().getCount() > 0, new TeamInfoAdapter$itemTypes$2(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getStatistics().getShow() && this.teamInfo.getStatistics().getCount() > 0, new TeamInfoAdapter$itemTypes$3(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getResources().getShow() && this.teamInfo.getResources().getCount() > 0, new TeamInfoAdapter$itemTypes$4(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getMembers().getShow(), new TeamInfoAdapter$itemTypes$5(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getMessages().getShow() && this.teamInfo.getMessages().getCount() > 0, new TeamInfoAdapter$itemTypes$6(types, this));
        // Schedule and contact are always added, so the list is never empty and contact is always
        // the last row.
        types.add(Integer.valueOf(this.scheduleType));
        types.add(Integer.valueOf(this.contactType));
        this.itemTypes = types;
    }

    public static final class TeamInfoViewHolder extends RecyclerView.ViewHolder {
        public TeamInfoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Applies one row's state. Every view lookup allows a missing view, so a layout without
         * some ids still binds.
         */
        public final void bind(TeamInfoAttribute attribute, int icon, int text, boolean showCount, boolean first, boolean last, int iconSizeResId, Function0<Unit> onClick) {
            int extraPadding = R.dimen.list_extra_padding;
            View itemView = this.itemView;
            if (itemView != null) {
                View findViewById = itemView.findViewById(R.id.divider);
                if (findViewById != null) {
                    // The divider is hidden on the last row only.
                    ViewExtensionsKt.setVisibleOrGone(findViewById, !last);
                }
            }
            View itemView2 = this.itemView;
            if (itemView2 != null) {
                FontIconView fontIconView = (FontIconView) itemView2.findViewById(R.id.icon);
                if (fontIconView != null) {
                    // Unit 0 is pixels, which matches the pixel value that getDimension returns.
                    fontIconView.setTextSize(0, this.itemView.getResources().getDimension(iconSizeResId));
                }
            }
            View itemView3 = this.itemView;
            FontIconView fontIconView;
            ViewGroup.LayoutParams layoutParams = (itemView3 == null || (fontIconView = (FontIconView) itemView3.findViewById(R.id.icon)) == null) ? null : fontIconView.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) (!(layoutParams instanceof ViewGroup.MarginLayoutParams) ? null : layoutParams);
            if (marginLayoutParams != null) {
                // Extra padding goes on the outer edges only: the first row gets it on top and the
                // last on the bottom. A single row gets both.
                marginLayoutParams.topMargin = this.itemView.getResources().getDimensionPixelSize(first ? R.dimen.list_extra_padding : R.dimen.list_padding);
                marginLayoutParams.bottomMargin = this.itemView.getResources().getDimensionPixelSize(!last ? R.dimen.list_padding : extraPadding);
            }
            View itemView4 = this.itemView;
            if (itemView4 != null) {
                // Replaces any listener from an earlier binding, so a recycled row fires only its
                // current section's action.
                itemView4.setOnClickListener(new TeamInfoAdapter$TeamInfoViewHolder$bind$1(onClick));
            }
            View itemView5 = this.itemView;
            if (itemView5 != null) {
                FontIconView fontIconView2 = (FontIconView) itemView5.findViewById(R.id.icon);
                if (fontIconView2 != null) {
                    fontIconView2.setText(icon);
                }
            }
            View itemView6 = this.itemView;
            if (itemView6 != null) {
                TRTextView tRTextView = (TRTextView) itemView6.findViewById(R.id.text);
                if (tRTextView != null) {
                    // With showCount the label is the count, a space, then the text; 3 and
                    // "photos" give "3 photos".
                    Object label = showCount ? attribute.getCount() + " " + tRTextView.getLang().getString(text, new Object[0]) : tRTextView.getLang().getString(text, new Object[0]);
                    tRTextView.setText((CharSequence) label);
                }
            }
        }
    }
}
