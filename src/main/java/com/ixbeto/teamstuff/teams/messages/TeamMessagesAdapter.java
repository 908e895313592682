package com.ixbeto.teamstuff.teams.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.TeamDetails;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.ui.RecyclerView.HeaderViewHolder;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.Date;
import java.util.List;

public final class TeamMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static final AdapterCompanion Companion = new AdapterCompanion(null);

  private static final int TYPE_HEADER = 0;
  private static int TYPE_MESSAGE = 1;

  private final SparseBooleanArray readFlags;
  private final MessageActionListener listener;

  private Team team;
  private List<TeamMessage> messages;
  private boolean coachOrManager;

  public final SparseBooleanArray getReadFlags() {
    return this.readFlags;
  }

  public final Team getTeam() {
    return this.team;
  }

  public final List<TeamMessage> getMessages() {
    return this.messages;
  }

  public final void setMessages(final List<TeamMessage> value) {
    Intrinsics.checkParameterIsNotNull(value, "value");
    messages = value;
    notifyDataSetChanged();
  }

  public final void setCoachOrManager(final boolean coachOrManager) {
    this.coachOrManager = coachOrManager;
    notifyDataSetChanged();
  }

  /**
   * @return The position of the header item.
   */
  public final int getHeaderPosition() {
    return 0;
  }

  /**
   * @return The range of item indexes containing the messages.
   */
  public final IntRange getItemRange() {
    return new IntRange(getHeaderPosition() + 1,
        (getHeaderPosition() + 1) + messages.size());
  }

  public final TeamMessage getMessage(final int position) {
    final List<TeamMessage> messages = this.messages;
    int i = position;
    final IntRange messageRange = getItemRange();
    return messages.get(i - messageRange.getFirst());
  }

  public final class MessageViewHolder extends RecyclerView.ViewHolder {

    public final void bind(final TeamMessage message, final boolean coachOrManager,
        final int position, final MessageActionListener listener) {
      Intrinsics.checkParameterIsNotNull(message, "message");
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      { ProfilePhotoView profilePhotoView = (ProfilePhotoView) itemView.findViewById(R.id.photo);
        Member member = message.getMember();
        profilePhotoView.loadImage(member != null ? member.getImageUri() : null);
      }
      { final TextView nameView = (TextView) itemView.findViewById(R.id.name);
        CharSequence name = "";
        if (message.getMember() != null) {
          final Member member = message.getMember();
          if (member.nickname != null) {
            final CharSequence nickname = member.nickname;
            CharSequence fullName;
            if (!team.isCoachOrManager(message.getMemberId()) &&
                !(message.getMemberTeamChildNames() == null || message.getMemberTeamChildNames().isEmpty())) {
              CharSequence childNames;
              List<String> memberTeamChildNames = message.getMemberTeamChildNames();
              Intrinsics.checkExpressionValueIsNotNull(memberTeamChildNames, "message.memberTeamChildNames");
              childNames = CollectionsKt.joinToString(memberTeamChildNames, ", ", "", "", -1, "...",
                  null);

              fullName = nickname + " (" + childNames + ")";
            } else {
              fullName = nickname + "";
            }
            name = fullName;
          }
        }
        nameView.setText(name);
      }
      { TextView messageView = (TextView) itemView.findViewById(R.id.message);
        messageView.setText((CharSequence) message.getText());
      }
      { TextView dateView = (TextView) itemView.findViewById(R.id.date);
        Context context = itemView.getContext();
        Date date = message.getCreatedAt();
        Intrinsics.checkExpressionValueIsNotNull(date, "message.createdAt");
        dateView.setText((CharSequence) DateUtils.getRelativeDateTimeString(context,
            date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 65546));
      }

      /*
       The read panel stats are only visible to coaches and managers, and only when read
       tracking is on for the message.
       */
      { LinearLayout readPanel = (LinearLayout) itemView.findViewById(R.id.readPanel);
        Intrinsics.checkExpressionValueIsNotNull(readPanel, "itemView.readPanel");
        ViewExtensionsKt.setVisibleOrGone(readPanel, coachOrManager && message.isTrackUnreadMembers());
      }
      { final TRTextView readCountView = (TRTextView) itemView.findViewById(R.id.readCount);
        readCountView.setText((CharSequence) ("" +
            ((TRTextView) itemView.findViewById(R.id.readCount)).getLang().getString(R.string.read_by, new Object[0]) +
            ": " +
            (((message.getReadByCount() != null) ? message.getReadByCount() :
                0) + (readFlags.get(position) ? 1 : 0))));
      }
      { final TRTextView unreadCountView = (TRTextView) itemView.findViewById(R.id.unreadCount);
        unreadCountView.setText((CharSequence) ("" +
            ((TRTextView) itemView.findViewById(R.id.readCount)).getLang().getString(R.string.unread, new Object[0]) +
            ": " +
            (((message.getUnreadCount() != null) ?  message.getUnreadCount() :
                0) - (readFlags.get(position) ? 1 : 0))));
      }
      { final TRTextView unreadCountView = (TRTextView) itemView.findViewById(R.id.unreadCount);
        unreadCountView.setTextColor(((TRTextView) itemView.findViewById(R.id.unreadCount))
          .getResources().getColorStateList(R.color.doveGray));
      }
      { final TRTextView unreadCountView = (TRTextView) itemView.findViewById(R.id.unreadCount);
        unreadCountView.setTextColor(((TRTextView) itemView.findViewById(R.id.unreadCount))
          .getResources().getColorStateList(R.color.link_text_selector));
      }
      { TRTextView gotItButton = (TRTextView) itemView.findViewById(R.id.gotItBtn);
        Intrinsics.checkExpressionValueIsNotNull(gotItButton, "itemView.gotItBtn");
        boolean visible;
        if ((readFlags.get(position))) {
          visible = false;
        } else {
          final Boolean isRead = message.getRead();
          visible = isRead == null || !isRead;
        }
        ViewExtensionsKt.setVisibleOrGone(gotItButton, visible);
      }
      { final TRTextView gotItView = (TRTextView) itemView.findViewById(R.id.gotItBtn);
        gotItView.setOnClickListener(new View.OnClickListener() {
          @Override public final void onClick(View view) {
            if (message.isTrackUnreadMembers()) {
              listener.onMarkReadRequested(position);
            }
          }
        });
      }
      { final View messageItemView = itemView;
        messageItemView.setOnClickListener(new View.OnClickListener() {
          @Override public final void onClick(View view) {
            final Integer unreadCount = message.getUnreadCount();
            if ((unreadCount != null ? unreadCount : 0) > 0) {
              listener.onMessageSelected(message);
            }
          }
        });
      }
    }

    public MessageViewHolder(final View itemView) {
      super(itemView);
      Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }
  }

  @Override public int getItemCount() {
    return getItemRange().getLast();
  }

  @Override public int getItemViewType(final int position) {
    if (position == getHeaderPosition()) {
      return TYPE_HEADER;
    } else {
      if (getItemRange().contains(position)) {
        return TYPE_MESSAGE;
      } else {
        return TYPE_MESSAGE;
      }
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
      final int viewType) {
    if (viewType == TYPE_HEADER) {
      return HeaderViewHolder.FACTORY.create(parent, R.layout.item_section_header);
    } else if (viewType == TYPE_MESSAGE) {
      return new MessageViewHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_message, false));
    } else {
      return new MessageViewHolder(ViewExtensionsKt.inflateView(parent, R.layout.item_message, false));
    }
  }

  @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder,
      final int position) {
    if (holder instanceof HeaderViewHolder) {
      ((HeaderViewHolder) holder).getHeader().setFormattedText(R.string.latest_messages);
    } else if (holder instanceof MessageViewHolder) {
      ((MessageViewHolder) holder).bind(getMessage(position), coachOrManager, position - 1,
          listener);
    }
  }

  public interface MessageActionListener {

    void onMessageSelected(TeamMessage message);

    void onMarkReadRequested(int position);
  }

  public TeamMessagesAdapter(final TeamDetails team, final boolean coachOrManager,
      final MessageActionListener listener) {
    Intrinsics.checkParameterIsNotNull(team, "team");
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    this.listener = listener;
    this.readFlags = new SparseBooleanArray(team.getMessages().size());

    this.team = team.getTeam();
    messages = team.getMessages();
    this.coachOrManager = coachOrManager;
  }

  public static final class AdapterCompanion {
    private AdapterCompanion() {
    }

    public AdapterCompanion(final DefaultConstructorMarker defaultArgs) {
      this();
    }
  }
}
