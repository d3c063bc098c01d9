package md.myne.mobile.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import md.myne.mobile.R;
import md.myne.stubs.ShadowQuickSettingsPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

  /*  taps the view and answers the link of the app screen it opened.  */
  private String tap(View view) {
    // performClick answers false when the view has no click handler, so this proves the target is
    // wired.
    assertTrue(view.performClick());
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals("md.myne.mobile", opened.getPackage());
    return opened.getDataString();
  }

  @Test
  public void openAndEncryptedWidgetsOpenTheApp() {
    int open = widgets.createWidget(OpenWidget.class, R.layout.widget_open);
    assertEquals("myne://open", tap(widgets.getViewFor(open).findViewById(R.id.widgetRoot)));
    int encrypted = widgets.createWidget(EncryptedWidget.class, R.layout.widget_encrypted);
    assertEquals("myne://open", tap(widgets.getViewFor(encrypted).findViewById(R.id.widgetRoot)));
  }

  @Test
  public void quickCaptureIsOneTargetWhenNarrowAndGetsAVoiceButtonFrom220() {
    int id = widgets.createWidget(QuickCaptureWidget.class, R.layout.widget_capture);
    // At the default size there is no voice button, and the whole root is one tap target.
    assertNull(widgets.getViewFor(id).findViewById(R.id.widgetVoiceButton));
    assertEquals("myne://capture", tap(widgets.getViewFor(id).findViewById(R.id.widgetRoot)));
    Bundle options = new Bundle();
    // 220 is the minimum width from which the test expects the voice button.
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 220);
    AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
    // The options-changed broadcast goes straight to the provider, and the main looper is idled so
    // the provider handles it before the view is read again.
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
        .setClass(app, QuickCaptureWidget.class)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    shadowOf(Looper.getMainLooper()).idle();
    View wide = widgets.getViewFor(id);
    assertEquals("myne://capture", tap(wide.findViewById(R.id.widgetTextTarget)));
    // The voice button opens the same capture link with a mode=voice query.
    assertEquals("myne://capture?mode=voice", tap(wide.findViewById(R.id.widgetVoiceButton)));
  }

  @Test
  public void aTapOnTheTileOpensCaptureAndCollapsesThePanel() {
    NewNoteTileService tile = Robolectric.setupService(NewNoteTileService.class);
    tile.onClick();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals("myne://capture", opened.getDataString());
    // Whether the panel collapsed is read from the shadow attached to the tile service.
    assertTrue(((ShadowQuickSettingsPanel) Shadow.extract(tile)).isCollapsed());
  }
}
