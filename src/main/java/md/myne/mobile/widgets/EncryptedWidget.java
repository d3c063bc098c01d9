/*
 * For each instance the host asks to update, builds the widget_encrypted layout and wires a tap on
 * its root to the pending intent that DeepLinks.pendingIntent returns for the open link. It then
 * pushes the views back through AppWidgetManager.
 */
package md.myne.mobile.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import md.myne.mobile.R;

import unnamed.DeepLinks;

/** Widget that opens the app through myne://open. */
public final class EncryptedWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(
		Context context,
		AppWidgetManager appWidgetManager,
		int[] appWidgetIds
	) {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(
				context.getPackageName(),
				R.layout.widget_encrypted
			);
			views.setOnClickPendingIntent(
				R.id.widgetRoot,
				DeepLinks.pendingIntent(context, "myne://open")
			);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
