/*
 * Builds the widget_open layout for every instance being updated and points a tap anywhere on its
 * root at the open link's pending intent. An empty id array does nothing; each instance gets its
 * own RemoteViews, handed back via updateAppWidget.
 */
package md.myne.mobile.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import md.myne.mobile.R;

import unnamed.DeepLinks;

/** Widget that opens the app through myne://open. */
public final class OpenWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(
		Context context,
		AppWidgetManager appWidgetManager,
		int[] appWidgetIds
	) {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(
				context.getPackageName(),
				R.layout.widget_open
			);
			views.setOnClickPendingIntent(
				R.id.widgetRoot,
				DeepLinks.pendingIntent(context, "myne://open")
			);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
