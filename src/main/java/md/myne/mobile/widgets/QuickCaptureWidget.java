/*
 * Builds the capture widget to fit its current size, with updateWidget shared by regular updates
 * and by option changes such as a resize. Wide instances get separate tap targets for text and
 * voice capture. Narrow ones make the whole widget a single text-capture target, and every path
 * ends by handing the views to AppWidgetManager.
 */
package md.myne.mobile.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import md.myne.mobile.R;

import unnamed.DeepLinks;

/** The capture widget; from a minimum width of 220 it adds a voice action. */
public final class QuickCaptureWidget extends AppWidgetProvider {
	private static final String VOICE_LINK = "myne://capture?mode=voice";

	public static void updateWidget(
		Context context,
		AppWidgetManager appWidgetManager,
		int appWidgetId
	) {
		RemoteViews views;
		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
		// Example: a minimum width of 250 picks the wide layout; 180, or options without the key
		// (getInt then returns 0), picks the compact one.
		if (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) >= 220) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_capture_wide);
			views.setOnClickPendingIntent(R.id.widgetTextTarget, DeepLinks.pendingIntent(context, "myne://capture"));
			views.setOnClickPendingIntent(R.id.widgetVoiceButton, DeepLinks.pendingIntent(context, VOICE_LINK));
		} else {
			views = new RemoteViews(context.getPackageName(), R.layout.widget_capture);
			views.setOnClickPendingIntent(R.id.widgetRoot, DeepLinks.pendingIntent(context, "myne://capture"));
		}
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onUpdate(
		Context context,
		AppWidgetManager appWidgetManager,
		int[] appWidgetIds
	) {
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onAppWidgetOptionsChanged(
		Context context,
		AppWidgetManager appWidgetManager,
		int appWidgetId,
		Bundle newOptions
	) {
		// A resize changes the minimum width, so the layout is rebuilt at once rather than at the
		// next update.
		updateWidget(context, appWidgetManager, appWidgetId);
	}
}
