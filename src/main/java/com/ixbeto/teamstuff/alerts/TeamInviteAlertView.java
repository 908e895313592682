/*
 * Builds the alert-list row for a pending team invitation, showing team name, photo, request type
 * and creation date. Its join button opens the member or admin join screen depending on the
 * invitation's member type, and the tapped item is kept in clickedItem.
 */
package com.ixbeto.teamstuff.alerts;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.teams.join.JoinTeamAsAdminActivity;
import com.ixbeto.teamstuff.teams.join.JoinTeamAsMemberActivity;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.util.ActivityNavigator;

public class TeamInviteAlertView extends AlertViewFactory<TeamInvitation>
{
    protected static String viewType = "TeamInviteAlertView";

    /**
     * Set to the row's model when its join button is tapped, just before the join screen starts.
     */
    public AlertItem<TeamInvitation> clickedItem;

    public TeamInviteAlertView(final FragmentActivity activity)
    {
        super(activity);
    }

    @Override public View createView(final int position,
                                     final AlertItem<TeamInvitation> model,
                                     View convertView)
    {
        final TeamInvitation invitation = model.alert;

        // A fresh view is inflated on every call; convertView is not reused.
        View view = View.inflate(activity, R.layout.alert_team_invitation, null);

        // Any member type other than parent or player, including null, is treated as an admin
        // invitation; the click handler below uses the same split.
        boolean isAdminInvitation = !"parent".equals(invitation.memberType) &&
                                    !"player".equals(invitation.memberType);

        TRTextView team = (TRTextView) view.findViewById(R.id.teamName);
        team.setText(invitation.team.name);

        PhotoView photo = (PhotoView) view.findViewById(R.id.photo);
        photo.setImageSource(invitation.team);

        TRTextView subtext = (TRTextView) view.findViewById(R.id.subtext);
        subtext.setFormattedText(isAdminInvitation ? R.string.alert_join_team_as_admin_requested :
                                                     R.string.alert_join_team_requested);

        TRTextView date = (TRTextView) view.findViewById(R.id.requestedBy);
        // createdAt must be set, because its time is read without a check.
        date.setText(String.format("%s %s",
                translator.getString(R.string.requested_on),
                DateUtils.formatDateTime(activity, invitation.createdAt.getTime(),
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_MONTH)));

        view.findViewById(R.id.joinTeamBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                clickedItem = model;

                if ("parent".equals(invitation.memberType) ||
                    "player".equals(invitation.memberType))
                {
                    Intent intent = new Intent(activity, JoinTeamAsMemberActivity.class);
                    intent.putExtra("EXTRA_INVITATION_DATA", invitation);
                    ActivityNavigator.startActivity(activity, intent);
                }
                else
                {
                    Intent intent = new Intent(activity, JoinTeamAsAdminActivity.class);
                    intent.putExtra("EXTRA_INVITATION_DATA", invitation);
                    ActivityNavigator.startActivity(activity, intent);
                }
            }
        });

        return view;
    }

    @Override public Object getViewType()
    {
        return viewType;
    }
}
