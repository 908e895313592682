/*
 * Shows an alert item that holds a team as a group of that team's messages. The group has a header
 * with singular or plural wording and the team name, a message count, and one row per message. One
 * TeamMessageView, created in the constructor, builds every row. Clicking a row collapses it over
 * 500 ms. When the collapse ends, the message is removed from the team. If no messages remain, the
 * whole alert item is removed from the list adapter. The adapter is then told to redraw either
 * way.
 */
package com.ixbeto.teamstuff.alerts;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.animation.CollapseAnimation;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.teams.TeamMessageView;
import com.ixbeto.teamstuff.ui.TRTextView;

public class TeamMessagesAlertView extends AlertViewFactory<Team> {

    /**
     * Returned by getViewType. The adapter can treat every view from this factory as one view
     * type.
     */
    protected static Object viewType = "TeamMessagesAlertView";
    private final TeamMessageView messageView;

    public TeamMessagesAlertView(FragmentActivity context) {
        super(context);
        messageView = new TeamMessageView(context);
    }

    @Override
    public View createView(final int position, final AlertItem<Team> item, View convertView) {
        final Team team = item.alert;

        // A new layout is inflated on every call; convertView is not reused.
        View v = View.inflate(getActivity(), R.layout.message_group, null);

        // With more than one message the plural header string is used, and with 0 or 1 the
        // singular. For example, 3 messages gives the plural text, a space and the team name, with
        // "3" in the count view.
        int size = team.messages.size();
        ((TRTextView) v.findViewById(R.id.header)).setText(String.format("%s %s",
                translator.getString(size > 1 ? R.string.messages_from : R.string.message_from, new Object[0]),
                team.name));
        ((TRTextView) v.findViewById(R.id.num_messages)).setText(size + "");

        LinearLayout messageList = (LinearLayout) v.findViewById(R.id.messages_list);

        messageList.removeAllViews();
        for (final TeamMessage message : team.messages) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view passed in is the clicked row, so only that row collapses.
                    removeMessage(item, message, v);
                }
            };
            // Rows are bound with a null convert view, so each message gets its own row. The admin
            // flag and the click listener are passed to every row.
            messageList.addView(messageView.bind(null, message, team.isCurrentMemberAdminOfTeam(), true, onClickListener));
        }
        return v;
    }

    @Override
    public Object getViewType() {
        return viewType;
    }

    private void removeMessage(final AlertItem<Team> item, final TeamMessage message, View view) {

        Animation collapseAnimation = new CollapseAnimation(view);
        collapseAnimation.setDuration(500);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Team team = item.alert;
                // The message leaves the team's list only after the animation ends, so the row
                // stays visible while it collapses.
                team.messages.remove(message);
                if (team.messages.isEmpty()) {
                    // The alert item itself is dropped only once its last message is gone.
                    getListAdapter().remove((AlertItem) item);
                }
                getListAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(collapseAnimation);
    }
}
