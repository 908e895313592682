/*
 * Builds one list row per club holding its messages: a header with singular or plural wording and
 * the club name, a message count, and one sub-row per message with profile photo, text, relative
 * time and a got-it button. Got-it calls ClubService.markClubMessageRead with the message guid and
 * collapses its sub-row over 500 ms. When the animation ends, the message is removed from the
 * group, the item leaves the list adapter once the group is empty, and the list is refreshed.
 */
package com.ixbeto.teamstuff.alerts;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.animation.CollapseAnimation;
import com.ixbeto.teamstuff.model.ClubMessage;
import com.ixbeto.teamstuff.model.ui.ClubMessageGroup;
import com.ixbeto.teamstuff.service.resources.ClubService;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

public class ClubMessageGroupAlertFactory extends AlertViewFactory<ClubMessageGroup> {
    /**
     * Shared by every instance, so message group rows recycle only among themselves.
     */
    protected static Object TAG = "ClubMessageGroupAlertView";

    public ClubMessageGroupAlertFactory(FragmentActivity activity) {
        super(activity);
    }
    
    @Override
    public View createView(final int position, final AlertItem<ClubMessageGroup> item, View convertView) {
        final ClubMessageGroup group = item.alert;
        
        View v = (convertView == null) ? View.inflate(getActivity(), R.layout.message_group, null) : convertView;
        
        // One message picks message_from and two or more pick messages_from, followed by the club
        // name; group.messages must not be null.
        int numMessages = group.messages.size();
        ((TRTextView)v.findViewById(R.id.header)).setText(String.format("%s %s",
            translator.getString((numMessages > 1) ? R.string.messages_from : R.string.message_from), group.clubName
        ));
       
        ((TRTextView)v.findViewById(R.id.num_messages)).setText(numMessages + "");
        
        final LinearLayout messageRows = (LinearLayout)v.findViewById(R.id.messages_list);
        // Sub-rows are rebuilt on each bind; without clearing, a recycled row would keep the
        // previous group's messages above the new ones.
        messageRows.removeAllViews();
        
        for (ClubMessage message: group.messages) {
            addMessageRow(item, message, messageRows);
        }
        
        return v;
    }
    
    @Override
    public Object getViewType() {
        return TAG;
    }
    
    /**
     * Inflates a fresh club_message sub-row for each message; sub-rows are never recycled.
     */
    private void addMessageRow(final AlertItem<ClubMessageGroup> alertItem, final ClubMessage message, final LinearLayout messageRows) {
        final View row = View.inflate(getActivity(), R.layout.club_message, null);
        
        final TRTextView messageText = (TRTextView)row.findViewById(R.id.message);
        final TRTextView messageTime = (TRTextView)row.findViewById(R.id.message_time);
        ((ProfilePhotoView)row.findViewById(R.id.icon)).setImageSource(message);
        messageText.setText(message.text);
        
        if (message.createdAt != null) {
            long time = message.createdAt.getTime();
        
            // Uses minute resolution; times more than a week back show a date instead of a
            // relative phrase.
            messageTime.setText(DateUtils.getRelativeDateTimeString(getActivity(), time, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
        }
        else {
            messageTime.setText("");
        }
        
        final TRTextView gotItButton = (TRTextView)row.findViewById(R.id.got_it);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The collapse starts and the read call goes out at once; the message leaves the
                // group only when the animation ends.
                animateMessageRemoval(alertItem, message, row);
                ClubService.markClubMessageRead(getActivity(), message.guid);
            }
        });
         
        // increase the gotit button's touch area
        ((View)gotItButton.getParent()).post(new Runnable() {
            @Override // Post in the parent's message queue to make sure the parent lays out its children before we call getHitRect()
            public void run() {
                expandTouchArea(gotItButton);
            }
        });
        
        messageRows.addView(row);
    }
    
    private void animateMessageRemoval(final AlertItem<ClubMessageGroup> alertItem, final ClubMessage message, View messageRowView) {
        Animation animation = new CollapseAnimation(messageRowView);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                ClubMessageGroup group = alertItem.alert;
                
                // The group is the same object the adapter item holds, so later binds show one
                // fewer message.
                group.messages.remove(message);
                
                // Removing the last message removes the whole club item from the list.
                if (group.messages.isEmpty()) {
                    AlertItem clubMessageItem = alertItem;
                    getListAdapter().remove(clubMessageItem);
                }
                
                // Notifies even when the item stays, so the row is rebound with the new count and
                // header.
                getListAdapter().notifyDataSetChanged(); 
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        
        messageRowView.startAnimation(animation);
    }
    
    /**
     * Top and left move out by the original height and width, then bottom and right move out by
     * the already enlarged size. Example: a 40 by 20 button at left 100, top 10 ends with top -10,
     * bottom 70, left 60 and right 220.
     */
    private void expandTouchArea(View view) {
        Rect rect = new Rect();
        
        view.getHitRect(rect);
        
        rect.top = rect.top - rect.height();
        rect.bottom = rect.bottom + rect.height();
        rect.left = rect.left - rect.width();
        rect.right = rect.right + rect.width();
        
        // Installed on the button's parent, which belongs to this sub-row's own inflated layout.
        TouchDelegate touchDelegate = new TouchDelegate(rect, view);
        
        ((View)view.getParent()).setTouchDelegate(touchDelegate);
    }
}
