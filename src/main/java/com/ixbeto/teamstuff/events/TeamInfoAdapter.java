/*
 * Builds the rows of a team summary list, one per section such as payments, photos, members,
 * schedule and contact, and sends row taps to an EventNavigationListener. The constructor decides
 * once which sections appear and stores their integer codes in itemTypes in a fixed order.
 * getItemCount reads that list's size, and bindItemViewHolder maps each position's code to the
 * matching TeamInfo attribute, icon, label and click action. Every row uses the same
 * item_team_info layout, filled by TeamInfoViewHolder.bind. The small Add*Type and *ClickAction
 * classes are Kotlin Function0 objects: the first kind appends a code to the list being built, and
 * the second calls one listener method.
 */
package com.ixbeto.teamstuff.events;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.TeamInfo;
import com.ixbeto.teamstuff.model.data.TeamInfoAttribute;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

public final class TeamInfoAdapter extends RecyclerView.Adapter<TeamInfoAdapter.TeamInfoViewHolder> {
    /**
     * Not assigned in the constructor, so it holds the default 0, which still differs from the
     * codes 1 to 7 that the other sections get.
     */
    private int openPaymentsType;
    private final int photosType;
    private final int statisticsType;
    private final int resourcesType;
    private final int membersType;
    private final int messagesType;
    private final int scheduleType;
    /**
     * Section codes in display order; fixed after construction and holding between two and eight
     * entries, the last two being schedule and contact.
     */
    private final List<Integer> itemTypes;
    private final int contactType;
    private final TeamInfo teamInfo;
    /**
     * Receives one callback per tapped row through the click action objects.
     */
    private final EventNavigationListener listener;

    /**
     * Exposed so the click action classes can reach the listener from outside the adapter's
     * fields.
     */
    public final EventNavigationListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(TeamInfoViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public TeamInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed along, but createItemViewHolder ignores it because all sections share
        // one layout.
        TeamInfoViewHolder createItemViewHolder = createItemViewHolder(parent, viewType);
        return createItemViewHolder;
    }

    /**
     * These getters let the Add*Type helpers read the section codes when they run.
     */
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
        // Equals the number of sections chosen in the constructor; the list is not changed
        // afterwards, so the count stays stable.
        return this.itemTypes.size();
    }

    public TeamInfoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TeamInfoViewHolder(parent != null ? ViewExtensionsKt.inflateView(parent, R.layout.item_team_info, false) : null);
    }

    public void bindItemViewHolder(TeamInfoViewHolder holder, int position) {
        // first and last drive the extra top and bottom padding and the hidden divider in bind;
        // e.g. with itemTypes [1, 4, 6, 7], position 3 is last, so its divider is hidden.
        boolean first = position == 0;
        boolean last = position == this.itemTypes.size() - 1;
        // The code is compared against the fields in turn; a code matching none leaves the row
        // unbound.
        int type = this.itemTypes.get(position).intValue();
        if (type == this.openPaymentsType) {
            if (holder != null) {
                // Only open payments uses the smaller xxxsmall icon size; the other sections pass
                // xxsmall.
                holder.bind(this.teamInfo.getOpenPayments(), R.string.ic_card, R.string.open_payments, true, first, last, R.dimen.font_icon_xxxsmall, new OpenPaymentsClickAction(this));
            }
        } else if (type == this.photosType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getPhotos(), R.string.ic_picture, R.string.photos, true, first, last, R.dimen.font_icon_xxsmall, new PhotosClickAction(this));
            }
        } else if (type == this.statisticsType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getStatistics(), R.string.ic_statistics, R.string.team_statistics_header, true, first, last, R.dimen.font_icon_xxsmall, new StatisticsClickAction(this));
            }
        } else if (type == this.resourcesType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getResources(), R.string.ic_resources, R.string.documents_and_links, true, first, last, R.dimen.font_icon_xxsmall, new ResourcesClickAction(this));
            }
        } else if (type == this.membersType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getMembers(), R.string.ic_team, R.string.members, true, first, last, R.dimen.font_icon_xxsmall, new MembersClickAction(this));
            }
        } else if (type == this.messagesType) {
            if (holder != null) {
                holder.bind(this.teamInfo.getMessages(), R.string.ic_messages, R.string.message, true, first, last, R.dimen.font_icon_xxsmall, new MessagesClickAction(this));
            }
        } else if (type == this.scheduleType) {
            if (holder != null) {
                // Schedule and contact pass showCount false, so their labels show no number.
                holder.bind(this.teamInfo.getSchedule(), R.string.ic_calendar, R.string.schedule, false, first, last, R.dimen.font_icon_xxsmall, new ScheduleClickAction(this));
            }
        } else if (type == this.contactType && holder != null) {
            holder.bind(this.teamInfo.getContact(), R.string.ic_phone, R.string.contact, false, first, last, R.dimen.font_icon_xxsmall, new ContactClickAction(this));
        }
    }

    public TeamInfoAdapter(TeamInfo teamInfo, EventNavigationListener listener) {
        this.teamInfo = teamInfo;
        this.listener = listener;
        // The codes must be set before the Add*Type actions below run, because those actions read
        // them back through the getters.
        this.photosType = 1;
        this.statisticsType = 2;
        this.resourcesType = 3;
        this.membersType = 4;
        this.messagesType = 5;
        this.scheduleType = 6;
        this.contactType = 7;
        // Optional sections are listed only when shown (and, except members, not empty)
        ArrayList<Integer> types = new ArrayList<>();
        // invokeIf receives each condition together with an action that appends that section's
        // code; photos, for instance, needs getShow() true and a count above zero.
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getOpenPayments().getShow() && this.teamInfo.getOpenPayments().getCount() > 0, new AddOpenPaymentsType(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getPhotos().getShow() && this.teamInfo.getPhotos().getCount() > 0, new AddPhotosType(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getStatistics().getShow() && this.teamInfo.getStatistics().getCount() > 0, new AddStatisticsType(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getResources().getShow() && this.teamInfo.getResources().getCount() > 0, new AddResourcesType(types, this));
        // Members depends on getShow() alone, so it is listed even with a count of zero.
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getMembers().getShow(), new AddMembersType(types, this));
        TeamstuffUtilsKt.invokeIf(this.teamInfo.getMessages().getShow() && this.teamInfo.getMessages().getCount() > 0, new AddMessagesType(types, this));
        // Schedule and contact are appended unconditionally and end every list.
        types.add(Integer.valueOf(this.scheduleType));
        types.add(Integer.valueOf(this.contactType));
        // E.g. photos shown with count 3, members shown and all else hidden or empty gives [1, 4,
        // 6, 7], so four rows.
        this.itemTypes = types;
    }

    /**
     * Holds one item_team_info row; bind restyles the same view each time it is reused, so every
     * property it touches is set again on each call.
     */
    public static final class TeamInfoViewHolder extends RecyclerView.ViewHolder {
        public TeamInfoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * icon and text are string resource ids and iconSizeResId is a dimension resource id;
         * showCount prefixes the label with attribute.getCount().
         */
        public final void bind(TeamInfoAttribute attribute, int icon, int text, boolean showCount, boolean first, boolean last, int iconSizeResId, Function0<Unit> onClick) {
            // Resource id of the larger padding, used as the bottom margin of the last row.
            int extraPadding = R.dimen.list_extra_padding;
            View itemView = this.itemView;
            if (itemView != null) {
                View findViewById = itemView.findViewById(R.id.divider);
                if (findViewById != null) {
                    // The last row hides its divider; the others show it.
                    ViewExtensionsKt.setVisibleOrGone(findViewById, !last);
                }
            }
            View itemView2 = this.itemView;
            if (itemView2 != null) {
                FontIconView fontIconView = (FontIconView) itemView2.findViewById(R.id.icon);
                if (fontIconView != null) {
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension returning
                    // pixels.
                    fontIconView.setTextSize(0, this.itemView.getResources().getDimension(iconSizeResId));
                }
            }
            View itemView3 = this.itemView;
            FontIconView fontIconView;
            // Looks the icon up again and reads its layout params, yielding null when the view or
            // the icon is absent.
            ViewGroup.LayoutParams layoutParams = (itemView3 == null || (fontIconView = (FontIconView) itemView3.findViewById(R.id.icon)) == null) ? null : fontIconView.getLayoutParams();
            // Margins are set only when the icon's layout params support them.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) (!(layoutParams instanceof ViewGroup.MarginLayoutParams) ? null : layoutParams);
            if (marginLayoutParams != null) {
                // The first row gets extra top padding and the last row extra bottom padding;
                // every other edge uses list_padding.
                marginLayoutParams.topMargin = this.itemView.getResources().getDimensionPixelSize(first ? R.dimen.list_extra_padding : R.dimen.list_padding);
                marginLayoutParams.bottomMargin = this.itemView.getResources().getDimensionPixelSize(!last ? R.dimen.list_padding : extraPadding);
            }
            View itemView4 = this.itemView;
            if (itemView4 != null) {
                // Replaces any listener left from an earlier binding, so a recycled row fires only
                // its current section's action.
                itemView4.setOnClickListener(new ActionClickListener(onClick));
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
                    // With showCount, a count of 3 and the label "Photos" give "3 Photos";
                    // otherwise the label appears alone.
                    Object label = showCount ? attribute.getCount() + " " + tRTextView.getLang().getString(text, new Object[0]) : tRTextView.getLang().getString(text, new Object[0]);
                    tRTextView.setText((CharSequence) label);
                }
            }
        }
    }

    /**
     * Adapts a Kotlin Function0 to View.OnClickListener and discards its return value.
     */
    private static final class ActionClickListener implements View.OnClickListener {
        final Function0 action;

        @Override
        public final void onClick(View view) {
            this.action.invoke();
        }

        ActionClickListener(Function0 action) {
            this.action = action;
        }
    }

    /**
     * Appends the open payments code, read through the adapter when invoked, to the list under
     * construction; invoke returns List.add's boolean result, boxed.
     */
    private static final class AddOpenPaymentsType extends Lambda implements Function0 {
        final List<Integer> types;
        final TeamInfoAdapter adapter;

        AddOpenPaymentsType(List<Integer> types, TeamInfoAdapter adapter) {
            // Arity 0 marks a lambda that takes no arguments.
            super(0);
            this.types = types;
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            return addType();
        }

        public final boolean addType() {
            return this.types.add(Integer.valueOf(this.adapter.getOpenPaymentsType()));
        }
    }

    /**
     * Works like the payments adder but appends photosType, which is 1.
     */
    private static final class AddPhotosType extends Lambda implements Function0 {
        final List<Integer> types;
        final TeamInfoAdapter adapter;

        AddPhotosType(List<Integer> types, TeamInfoAdapter adapter) {
            super(0);
            this.types = types;
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            return addType();
        }

        public final boolean addType() {
            return this.types.add(Integer.valueOf(this.adapter.getPhotosType()));
        }
    }

    /**
     * Appends statisticsType, code 2.
     */
    private static final class AddStatisticsType extends Lambda implements Function0 {
        final List<Integer> types;
        final TeamInfoAdapter adapter;

        AddStatisticsType(List<Integer> types, TeamInfoAdapter adapter) {
            super(0);
            this.types = types;
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            return addType();
        }

        public final boolean addType() {
            return this.types.add(Integer.valueOf(this.adapter.getStatisticsType()));
        }
    }

    /**
     * Appends resourcesType, code 3.
     */
    private static final class AddResourcesType extends Lambda implements Function0 {
        final List<Integer> types;
        final TeamInfoAdapter adapter;

        AddResourcesType(List<Integer> types, TeamInfoAdapter adapter) {
            super(0);
            this.types = types;
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            return addType();
        }

        public final boolean addType() {
            return this.types.add(Integer.valueOf(this.adapter.getResourcesType()));
        }
    }

    /**
     * Appends membersType, code 4; its condition in the constructor ignores the count.
     */
    private static final class AddMembersType extends Lambda implements Function0 {
        final List<Integer> types;
        final TeamInfoAdapter adapter;

        AddMembersType(List<Integer> types, TeamInfoAdapter adapter) {
            super(0);
            this.types = types;
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            return addType();
        }

        public final boolean addType() {
            return this.types.add(Integer.valueOf(this.adapter.getMembersType()));
        }
    }

    /**
     * Appends messagesType, code 5.
     */
    private static final class AddMessagesType extends Lambda implements Function0 {
        final List<Integer> types;
        final TeamInfoAdapter adapter;

        AddMessagesType(List<Integer> types, TeamInfoAdapter adapter) {
            super(0);
            this.types = types;
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            return addType();
        }

        public final boolean addType() {
            return this.types.add(Integer.valueOf(this.adapter.getMessagesType()));
        }
    }

    /**
     * Click action for the payments row: calls onPaymentsClicked on the adapter's listener and
     * returns Unit.INSTANCE, as a Function0 standing for a Kotlin Unit lambda must.
     */
    private static final class OpenPaymentsClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        OpenPaymentsClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            // Looks the listener up through getListener at click time instead of keeping its own
            // reference.
            this.adapter.getListener().onPaymentsClicked();
        }
    }

    /**
     * Calls onPhotosClicked when the photos row is tapped.
     */
    private static final class PhotosClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        PhotosClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            this.adapter.getListener().onPhotosClicked();
        }
    }

    /**
     * Calls onStatisticsClicked when the statistics row is tapped.
     */
    private static final class StatisticsClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        StatisticsClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            this.adapter.getListener().onStatisticsClicked();
        }
    }

    /**
     * Calls onResourcesClicked when the documents and links row is tapped.
     */
    private static final class ResourcesClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        ResourcesClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            this.adapter.getListener().onResourcesClicked();
        }
    }

    /**
     * Calls onMembersClicked when the members row is tapped.
     */
    private static final class MembersClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        MembersClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            this.adapter.getListener().onMembersClicked();
        }
    }

    /**
     * Calls onMessagesClicked when the messages row is tapped.
     */
    private static final class MessagesClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        MessagesClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            this.adapter.getListener().onMessagesClicked();
        }
    }

    /**
     * Calls onScheduleClicked when the schedule row is tapped.
     */
    private static final class ScheduleClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        ScheduleClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            this.adapter.getListener().onScheduleClicked();
        }
    }

    /**
     * Calls onContactClicked when the contact row is tapped.
     */
    private static final class ContactClickAction extends Lambda implements Function0 {
        final TeamInfoAdapter adapter;

        ContactClickAction(TeamInfoAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Object invoke() {
            notifyListener();
            return Unit.INSTANCE;
        }

        public final void notifyListener() {
            this.adapter.getListener().onContactClicked();
        }
    }
}
