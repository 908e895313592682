/*
 * Base for dialog fragments that act like back-stack screens inside a DrawerActivity. onAttach
 * keeps the host when it is a DrawerActivity, and onStart then turns that host's menu off. The
 * action bar shows the up arrow with the title, and both the up item and dismiss() go through the
 * activity's onBackPressed. onStart and onStop also report to ApplicationStateMonitor around their
 * super calls.
 */
package com.ixbeto.teamstuff.ui;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixbeto.teamstuff.DrawerActivity;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
abstract public class BackstackDialogFragment extends DialogFragment implements TraceFieldInterface {

    private DrawerActivity menuHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host is not a DrawerActivity, the cast throws. The error is logged, menuHost
        // stays null and onStart skips the menu call.
        try {
            menuHost = (DrawerActivity) activity;
        } catch (ClassCastException exception) {
            Log.e("backstack_fragment", exception.getMessage());
        }
    }

    @Override
    public void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();

        super.onStart();
        if (menuHost != null) {
            menuHost.setMenuAvailable(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Home-as-up plus title replace the action bar's display options whenever this fragment
        // builds the options menu.
        AppCompatActivity actionBarActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {
            // The up arrow counts as handled (true) and takes the same back path as dismiss().
            // Other items go to the superclass.
            case android.R.id.home:
                getActivity().onBackPressed();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public void dismiss() {
        getActivity().onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();

        ApplicationStateMonitor.getInstance().activityStopped();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        // Trace data is not used by these dialogs.
    }
}
