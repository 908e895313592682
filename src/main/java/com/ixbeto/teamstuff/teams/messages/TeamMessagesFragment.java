/*
 * Shows a team's messages in a pull-to-refresh list and lets eligible members compose new ones
 * from a floating action menu. When the team loads, onTeamLoaded builds a TeamMessagesAdapter once
 * and afterwards only swaps its messages and admin flag; the adapter calls back into
 * onMessageSelected and onMarkReadRequested. Marking a message read enqueues background sync work
 * and updates the adapter's read flags locally. Composing launches NewTeamMessageActivity for a
 * result, and the returned message is prepended to the shared team details list. Members without
 * pro access get an upgrade dialog instead, and a successful upgrade restarts the host activity.
 */
package com.ixbeto.teamstuff.teams.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.ixbeto.teamstuff.event.TeamDetails;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService;
import com.ixbeto.teamstuff.teams.BaseTeamFragment;
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import java.util.HashMap;
import java.util.List;

public final class TeamMessagesFragment extends BaseTeamFragment
    implements TeamMessagesAdapter.MessageActionListener {

  /**
   * Factory holder; the constructor taking a DefaultConstructorMarker only delegates to the
   * private one.
   */
  public static final FragmentCompanion Companion = new FragmentCompanion(null);
  private HashMap viewCache;

  /**
   * Ties the compose activity's result back to onActivityResult; results with any other request
   * code go to the superclass.
   */
  private static final int REQ_CODE_CREATE_MESSAGE = 6016;

  /**
   * Opens an UnreadMessageDialog keyed by the team id and the message id; the checks throw if
   * either id is null.
   */
  @Override public void onMessageSelected(final TeamMessage message) {
    Intrinsics.checkParameterIsNotNull(message, "message");
    final TeamMessage message2 = message;

    final UnreadMessageDialog.Companion factory = UnreadMessageDialog.Companion;
    final String teamId = getTeamId();
    Intrinsics.checkExpressionValueIsNotNull(teamId, "teamId");
    final String messageId = message2.getId();
    Intrinsics.checkExpressionValueIsNotNull(messageId, "message.id");
    final UnreadMessageDialog dlg = factory.newInstance(teamId, messageId);
    dlg.show(getFragmentManager(), TeamstuffUtilsKt.getClassName(UnreadMessageDialog.Companion));
  }

  @Override public void onMarkReadRequested(final int position) {
    final TeamMessagesAdapter currentAdapter = this.adapter;
    // With no adapter yet, message is null and the work is still enqueued, with a null id extra.
    final List<TeamMessage> teamMessages = currentAdapter != null ? currentAdapter.getMessages() : null;
    final TeamMessage message = teamMessages != null ? teamMessages.get(position) : null;
    // The read state is persisted through queued background work identified by the message guid,
    // while the list below updates at once without waiting for it.
    final Intent intent = new Intent(getContext(), BackgroundSyncJobIntentService.class);
    intent.setAction(BackgroundSyncJobIntentService.Companion.getACTION_MARK_TEAM_MESSAGE_READ());
    intent.putExtra(BackgroundSyncJobIntentService.Companion.getEXTRA_ID(),
        message != null ? message.getGuid() : null);
    final BackgroundSyncJobIntentService.Companion companion =
        BackgroundSyncJobIntentService.Companion;
    final Context context = getContext();
    Intrinsics.checkExpressionValueIsNotNull(context, "context");
    companion.enqueueWork(context, intent);

    final TeamMessagesAdapter messagesAdapter = this.adapter;
    if (messagesAdapter != null) {
      final SparseBooleanArray readFlags = messagesAdapter.getReadFlags();
      if (readFlags != null) {
        // Read flags are keyed by message index, the same index used to look up the message above.
        readFlags.put(position, true);
      }
    }
    final TeamMessagesAdapter changedAdapter = this.adapter;
    if (changedAdapter != null) {
      // The refreshed row is one past the message index, so the adapter's rows run one ahead of
      // its message list; marking message 0 redraws row 1.
      changedAdapter.notifyItemChanged(position + 1);
    }
  }

  /**
   * Assigned only in onTeamLoaded on the first load and null before that, so every use checks it.
   */
  private TeamMessagesAdapter adapter;

  public static final class FragmentCompanion {
    public final TeamMessagesFragment newInstance(final String teamId,
        final FabMenuCoordinator.MenuBinder fabMenuDelegate) {
      Intrinsics.checkParameterIsNotNull(teamId, "teamId");
      Intrinsics.checkParameterIsNotNull(fabMenuDelegate, "fabMenuDelegate");
      final TeamMessagesFragment listFragment = new TeamMessagesFragment();
      // The Bundle holds only the team id, under the key that BaseTeamFragment defines.
      final Bundle args = new Bundle(1);
      args.putString(BaseTeamFragment.Keys.getTeamIdKey(), teamId);
      listFragment.setArguments(args);
      // The menu delegate is set on the instance through a setter and is not written into the
      // arguments Bundle.
      TeamMessagesFragment.applyFabDelegate(listFragment, fabMenuDelegate);
      return listFragment;
    }

    private FragmentCompanion() {
    }

    public FragmentCompanion(final DefaultConstructorMarker constructorMarker) {
      this();
    }
  }

  @Override public List<Pair<Integer, Integer>> getFabMenuItems() {
    final TeamMessagesFragment fragment = this;
    // Both operands are always evaluated. The menu is hidden only for a non-admin on a team with
    // whole-team messaging off; an admin sees it whatever the flag, and so does any member when
    // the flag is on.
    if (!fragment.getTeamDetails().getTeam().isCoachOrManager(getCurrentUser()) &
        !fragment.getTeamDetails().getTeam().wholeTeamMessagingEnabled) {
      return CollectionsKt.emptyList();
    } else {
      return fabMenuItems;
    }
  }

  @Override public void onFabMenuItemClicked(final int position) {
    final int itemPosition = position;
    // Index 0 is the only entry in fabMenuItems, so other positions do nothing.
    if (itemPosition == NEW_MESSAGE_ITEM) {
      final Preferences prefs = Preferences.getInstance(getContext());
      final boolean isTeamAdmin = getTeamDetails().getTeam().isCoachOrManager(getCurrentUser());
      final boolean canSendMessage = getTeamDetails().getTeam().wholeTeamMessagingEnabled;
      Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
      final boolean hasProOnboarding = prefs.isProMemberOnboarding();
      final boolean hasProSubscription = prefs.isProSubscribed();

      // & binds tighter than |, so this reads ((pro or onboarding) and messaging enabled) or
      // admin. Example: a non-admin with a pro subscription on a team with messaging off gets
      // (true & false) | false = false and sees the upgrade dialog.
      final boolean isProMember = (hasProSubscription | hasProOnboarding) &
          canSendMessage | isTeamAdmin;
      if (isProMember) {
        final Intent intent = new Intent(getContext(), NewTeamMessageActivity.class);
        intent.putExtra(NewTeamMessageActivity.Companion.getExtraTeamName(), getTeamDetails().getTeam().name);
        intent.putExtra(NewTeamMessageActivity.Companion.getExtraTeamId(), getTeamId());
        intent.putExtra(NewTeamMessageActivity.Companion.getExtraIsMemberAdminOfTeam(),
            getTeamDetails().getTeam().isBeingViewedByTeamAdmin);

        // The matching result arrives in onActivityResult under the same request code.
        ActivityNavigator.startForResult((Fragment) this, intent, REQ_CODE_CREATE_MESSAGE);
      } else {
        // The empty array means the flavour string takes no format arguments.
        final String playersMessage = getLang().getString(R.string.teamstuff_pro_team_messages_players_flavour,
            new Object[0]);
        Intrinsics.checkExpressionValueIsNotNull(playersMessage,
            "lang.getString(R.string.\u2026messages_players_flavour)");

        // Restarts the screen once the upgrade dialog reports success.
        final class ProUpgradeDialogCallback extends Lambda implements Function1 {
          @Override public Object invoke(final Object o) {
            onItemSelected(((Number) o).intValue());
            return Unit.INSTANCE;
          }

          public final void onItemSelected(final int position) {
            // Any other dialog result is ignored. On an upgrade the activity finishes and is
            // started again with its own intent, so the screen reopens with the same extras and
            // rereads the pro flags.
            if (position == ProDialogs.Companion.getRESULT_UPGRADED()) {

              getActivity().finish();
              final TeamMessagesFragment this_ = TeamMessagesFragment.this;
              final FragmentActivity activity = TeamMessagesFragment.this.getActivity();
              Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
              this_.startActivity(activity.getIntent());
            }
          }

          ProUpgradeDialogCallback() {
            super(1);
          }
        }
        ProDialogs.Companion.newInstance(playersMessage, null,
            "Team Screen - Team Messages", (Function1) new ProUpgradeDialogCallback())
            .show(getChildFragmentManager(), TeamstuffUtilsKt.getClassName(ProDialogs.Companion));
      }
    }
  }

  @Override public void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    // Cancelled results and results without a message extra leave the list unchanged.
    if (requestCode == REQ_CODE_CREATE_MESSAGE) {

      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          final TeamMessage newMessage = (TeamMessage) data.getParcelableExtra(
              NewTeamMessageActivity.Companion.getExtraMessageResult());
          if (newMessage != null) {
            final List<TeamMessage> messages = getTeamDetails().getMessages();
            // The message is prepended to the team details list itself, so the newest message sits
            // at index 0 and the adapter is then handed that same list before a full refresh.
            messages.add(0, newMessage);
            final TeamMessagesAdapter currentAdapter = this.adapter;
            if (currentAdapter != null) {
              currentAdapter.setMessages(getTeamDetails().getMessages());
            }
            final TeamMessagesAdapter messagesAdapter = this.adapter;
            if (messagesAdapter != null) {
              messagesAdapter.notifyDataSetChanged();
            }
          }
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    // A null inflater yields a null view, and every later step checks for it.
    View view = inflater != null
        ? inflater.inflate(R.layout.fragment_team_messages, container, false) : null;

    if (view != null) {
      RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
      if (recycler != null) {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
      }
    }

    // Registers the pull-to-refresh layout with the loading state manager; it passes null when
    // there is no view.
    loadingStateManager().addTarget(25,
        view != null ? (SwipeRefreshLayout) view.findViewById(R.id.ptrLayout) : null);

    if (view != null) {
      SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptrLayout);
      if (ptrLayout != null) {
        // The cast throws ClassCastException at view creation unless this fragment implements
        // OnRefreshListener.
        ptrLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
      }
    }
    return view;
  }

  @Override public void onTeamLoaded(final View view,
      final TeamDetails team) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    Intrinsics.checkParameterIsNotNull(team, "team");
    final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
    // A recycler that already has an adapter means the team was loaded before, so only the data
    // and the admin flag are refreshed in place.
    if ((recycler != null ? recycler.getAdapter() : null) != null) {
      {
        final RecyclerView recycler1 = (RecyclerView) view.findViewById(R.id.recycler);
        final RecyclerView.Adapter adapter1 = recycler1 != null ? recycler1.getAdapter() : null;
        // An adapter of another type is skipped without error.
        final TeamMessagesAdapter adapter2 = adapter1 instanceof TeamMessagesAdapter ? (TeamMessagesAdapter) adapter1 : null;
        if (adapter2 != null) {
          adapter2.setMessages(team.getMessages());
        }
      }
      {
        final RecyclerView recycler2 = (RecyclerView) view.findViewById(R.id.recycler);
        final RecyclerView.Adapter adapter1 = recycler2 != null ? recycler2.getAdapter() : null;
        final TeamMessagesAdapter adapter3 = adapter1 instanceof TeamMessagesAdapter ? (TeamMessagesAdapter) adapter1 : null;
        if (adapter3 != null) {
          adapter3.setCoachOrManager(team.getTeam().isCoachOrManager(getCurrentUser()));
        }
      }
    } else {
      {
        final TeamDetails teamDetails = team;
        // The adapter gets this fragment as its listener, which routes taps and mark-read requests
        // back into the two callbacks above.
        final TeamMessagesAdapter adapter4 = new TeamMessagesAdapter(teamDetails,
            team.getTeam().isCoachOrManager(getCurrentUser()), this);
        this.adapter = adapter4;
      }
      {
        final RecyclerView recycler2 = (RecyclerView) view.findViewById(R.id.recycler);
        // Unlike the update branch, this branch requires the recycler to exist and throws if it is
        // missing.
        Intrinsics.checkExpressionValueIsNotNull(recycler2, "view.recycler");
        recycler2.setAdapter(this.adapter);
      }
      {
        final RecyclerView recycler3 = (RecyclerView) view.findViewById(R.id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler3, "view.recycler");
        final RecyclerView.ItemAnimator animator = recycler3.getItemAnimator();
        final SimpleItemAnimator itemAnimator =
            animator instanceof SimpleItemAnimator ? (SimpleItemAnimator) animator : null;
        if (itemAnimator != null) {
          // Turning off change animations means notifyItemChanged, as used for mark-read, redraws
          // the row in place without a crossfade.
          itemAnimator.setSupportsChangeAnimations(false);
        }
      }
    }
  }

  @Override public void clearViewCache() {
    if (this.viewCache != null) {
      viewCache.clear();
    }
  }

  /**
   * The cache is cleared after the superclass tears down the view, so no cached views outlive it.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  /**
   * Static so the companion factory can set the delegate before the fragment is returned.
   */
  public static final void applyFabDelegate(final TeamMessagesFragment applyFabDelegate,
      final FabMenuCoordinator.MenuBinder fabMenuDelegate) {
    applyFabDelegate.setFabMenuDelegate(fabMenuDelegate);
  }

  private static final int NEW_MESSAGE_ITEM = 0;
  /**
   * Each pair holds two string resource ids, with the label first; the list order fixes the
   * positions passed to onFabMenuItemClicked.
   */
  private static final List<Pair<Integer, Integer>> fabMenuItems =
      CollectionsKt.listOf(new Pair<Integer, Integer>(R.string.new_message, R.string.ic_add_simple));
}
