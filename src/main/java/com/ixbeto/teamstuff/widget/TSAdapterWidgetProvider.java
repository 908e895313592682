/*
 * Builds the RemoteViews for each placed instance of the schedule widget and tells the host when
 * their list data changes. onUpdate calls buildViews once per widget id. buildViews links the list
 * to TSRemoteViewService through an Intent that carries that id, sets the translated title and
 * empty-state text, and installs a single click template that each row completes. updateAllWidgets
 * never rebuilds the layout. It only reports that the data under R.id.widget_list changed, and
 * that makes the service's factory reload its rows.
 */
package com.ixbeto.teamstuff.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.events.EventActivity;

/**
 * The home-screen schedule widget: a list whose rows TSRemoteViewService supplies (the next
 * three days' events); tapping a row opens that event.
 */
public class TSAdapterWidgetProvider extends AppWidgetProvider {

    /**
     * Each listed widget id gets a freshly built RemoteViews that replaces its whole layout.
     * Widgets whose ids are not in appWidgetIds keep their current views.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId));
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private static RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // The strings are resolved here and sent to the host as literal text, so changed
        // translations appear only after the views are rebuilt.
        views.setTextViewText(R.id.widget_title, TranslationManager.getInstance(context).getString(R.string.widget_title));
        views.setTextViewText(R.id.widget_empty, TranslationManager.getInstance(context).getString(R.string.widget_empty));

        Intent serviceIntent = new Intent(context, TSRemoteViewService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A distinct data Uri per widget, so each gets its own factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_list, serviceIntent);
        // The host shows R.id.widget_empty in place of the list whenever the factory reports zero
        // rows.
        views.setEmptyView(R.id.widget_list, R.id.widget_empty);

        // Rows fill in their event's extras and screen (TSRemoteViewService.getViewAt).
        Intent template = new Intent(context, EventActivity.class);
        // Using the widget id as the request code gives each widget its own PendingIntent instead
        // of one that all widgets share. FLAG_MUTABLE lets the host merge each row's fill-in
        // intent into this template.
        PendingIntent clickTemplate = PendingIntent.getActivity(context, appWidgetId, template,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE | Intent.FILL_IN_COMPONENT);
        views.setPendingIntentTemplate(R.id.widget_list, clickTemplate);
        return views;
    }

    /**
     * Reloads every widget's rows, e.g. after a sign-in or sign-out or an event change.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The null check makes this a no-op when no AppWidgetManager is available.
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, TSAdapterWidgetProvider.class));
        // An empty array means no widget of this provider class is placed, so nothing is notified.
        if (ids != null && ids.length > 0) {
            manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
        }
    }
}
