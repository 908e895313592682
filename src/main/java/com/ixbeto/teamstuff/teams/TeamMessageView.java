/*
 * Fills a message row from a TeamMessage, reusing a recycled row when one is passed. Missing
 * sender, date or counts fall back to empty text or zero. The got-it button queues a mark-read job
 * in the background sync service before handing the row to the dismiss callback.
 */
package com.ixbeto.teamstuff.teams;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

/**
 * Builds the row view of one team message: the sender's photo and name, the text and its date.
 * Read counts show only to team admins for messages that track unread members.
 */
public class TeamMessageView {

    private final Context context;

    public TeamMessageView(Context context) {
        this.context = context;
    }

    /**
     * Reuses convertView when given. With showDismiss, the "got it" button marks the message read
     * and passes the whole row to onDismiss, so the caller can animate the row away.
     */
    public View bind(View convertView, final TeamMessage message, boolean isAdmin, boolean showDismiss,
                     final View.OnClickListener onDismiss) {
        // Inflated without a parent, so the list attaches the row itself.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_message, null, false);

        // A null member passes a null image uri and an empty name; a null creation date leaves the
        // date empty, otherwise it is shown relative to now, e.g. "3 hours ago".
        Member member = message.getMember();
        ((ProfilePhotoView) row.findViewById(R.id.photo)).loadImage(member != null ? member.getImageUri() : null);
        ((TextView) row.findViewById(R.id.name)).setText(member != null ? member.nickname : "");
        ((TextView) row.findViewById(R.id.message)).setText(message.getText());
        ((TextView) row.findViewById(R.id.date)).setText(message.getCreatedAt() == null ? ""
                : DateUtils.getRelativeTimeSpanString(message.getCreatedAt().getTime()));

        // The panel is hidden unless both hold, but the counts are filled in on every bind so a
        // reused row never keeps an earlier message's numbers; a null count shows as 0, i.e. the
        // label followed by ": 0".
        ViewExtensionsKt.setVisibleOrGone(row.findViewById(R.id.readPanel), isAdmin && message.isTrackUnreadMembers());
        TranslationManager lang = TranslationManager.getInstance(context);
        ((TextView) row.findViewById(R.id.readCount)).setText(lang.getString(R.string.read_by) + ": "
                + (message.getReadByCount() != null ? message.getReadByCount() : 0));
        ((TextView) row.findViewById(R.id.unreadCount)).setText(lang.getString(R.string.unread) + ": "
                + (message.getUnreadCount() != null ? message.getUnreadCount() : 0));

        View gotIt = row.findViewById(R.id.gotItBtn);
        ViewExtensionsKt.setVisibleOrGone(gotIt, showDismiss);
        // A new listener is set on every bind, replacing the one from the row's previous message,
        // so a reused row marks the message it now shows.
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundSyncJobIntentService.Companion.enqueueWork(context, new Intent(context, BackgroundSyncJobIntentService.class)
                        .setAction(BackgroundSyncJobIntentService.Companion.getACTION_MARK_TEAM_MESSAGE_READ())
                        .putExtra(BackgroundSyncJobIntentService.Companion.getEXTRA_ID(), message.getGuid()));
                // The job is only queued here; the row is dismissed without waiting for it to run.
                onDismiss.onClick(row);
            }
        });
        return row;
    }
}
