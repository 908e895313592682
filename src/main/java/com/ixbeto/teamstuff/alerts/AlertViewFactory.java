/*
 * Base for the per-type row builders that AlertsAdapter delegates to. It keeps the host activity
 * and its TranslationManager, and looks up the activity's android.R.id.list ListView and that
 * list's adapter. Subclasses build a row, reusing convertView when one is given, and return a
 * view-type key that AlertsAdapter stores on rows and compares against recycled ones.
 */
package com.ixbeto.teamstuff.alerts;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbeto.teamstuff.TranslationManager;

public abstract class AlertViewFactory<T extends Alert> {
  protected final FragmentActivity activity;
  protected final TranslationManager translator;

  public AlertViewFactory(FragmentActivity activity) {
    this.activity = activity;
    this.translator = TranslationManager.getInstance(activity);
  }

  protected FragmentActivity getActivity() {
    return activity;
  }

	protected ArrayAdapter<AlertItem<Alert>> getListAdapter(){
    return (ArrayAdapter<AlertItem<Alert>>) ((ListView)activity.findViewById(android.R.id.list)).getAdapter();
  }

  protected ListView getListView(){
    return (ListView)activity.findViewById(android.R.id.list);
  }

  public abstract View createView(int position, AlertItem<T> item, View convertView);

  public abstract Object getViewType();
}
