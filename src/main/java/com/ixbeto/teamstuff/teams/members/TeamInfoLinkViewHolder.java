/*
 * Binds a list row that shows a team's open invitation and hands its URL to a ShareClickListener
 * when the row is tapped. The companion's create inflates the row layout. bindInviteLink then
 * builds one styled sentence from a translated template and three translated parts. The link part
 * is coloured and bold, and the trailing italic part is italicised.
 */
package com.ixbeto.teamstuff.teams.members;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.actions.ShareClickListener;

public final class TeamInfoLinkViewHolder extends RecyclerView.ViewHolder {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The layout is inflated with attachToRoot false, so it takes layout params from the
         * parent without being added to it; RecyclerView adds the row itself when the holder is
         * used.
         */
        public static TeamInfoLinkViewHolder create(ViewGroup viewGroup) {
            Object companion = TeamInfoLinkViewHolder.Companion;
            View inflate = LayoutInflater.from(viewGroup != null ? viewGroup.getContext() : null).inflate(R.layout.item_team_info_link, viewGroup, false);
            return new TeamInfoLinkViewHolder(inflate);
        }

    }

    public TeamInfoLinkViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The whole groupLayout row is the click target, so a tap anywhere on it passes the context
     * and openInviteUrl to the ShareClickListener.
     */
    public final void bindInviteLink(String openInviteUrl) {
        RelativeLayout relativeLayout = (RelativeLayout) this.itemView.findViewById(R.id.groupLayout);
        View view = this.itemView;
        relativeLayout.setOnClickListener(new ShareClickListener(view.getContext(), openInviteUrl));
        View view2 = this.itemView;
        ((TextView) view2.findViewById(R.id.text)).setTextSize(0, this.itemView.getResources().getDimension(R.dimen.text_size_small));
        View view3 = this.itemView;
        TranslationManager instance = TranslationManager.getInstance(view3.getContext());
        String string = instance.getString(R.string.team_open_invitation, new Object[0]);
        // The offset of %1$s in the template is used as the start of the link text in the
        // formatted string. That holds only while nothing longer or shorter is substituted ahead
        // of %1$s. If the template lacks %1$s, linkStart is -1.
        int linkStart = StringsKt.indexOf(string, "%1$s", 0, false);
        String string2 = instance.getString(R.string.team_open_invitation, instance.getString(R.string.team_open_invitation_link, new Object[0]), instance.getString(R.string.team_open_invitation_part, new Object[0]), instance.getString(R.string.team_open_invitation_italic, new Object[0]));
        View view4 = this.itemView;
        TextView textView = (TextView) view4.findViewById(R.id.text);
        SpannableString spannableString = new SpannableString(string2);
        View view5 = this.itemView;
        int color = ContextCompat.getColor(view5.getContext(), R.color.teamstuff_lightblue);
        // Colour and bold the link part, italicise the trailing part
        spannableString.setSpan(new ForegroundColorSpan(color), linkStart, instance.getString(R.string.team_open_invitation_link, new Object[0]).length() + linkStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), linkStart, instance.getString(R.string.team_open_invitation_link, new Object[0]).length() + linkStart + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // This covers as many trailing characters as the italic part has, so it lines up with that
        // part only when the template places it last.
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), spannableString.length() - instance.getString(R.string.team_open_invitation_italic, new Object[0]).length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
