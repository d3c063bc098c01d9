/*
 * Stand-in for System UI's Quick Settings panel, which Robolectric lacks: a TileService shadow,
 * listed in robolectric.properties, that sends the PendingIntent of startActivityAndCollapse as
 * System UI does and records that the panel collapsed.
 */
package md.myne.stubs;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

@Implements(TileService.class)
public class ShadowQuickSettingsPanel extends ShadowTileService {
  private boolean collapsed;

  @Implementation(minSdk = 34)
  protected void startActivityAndCollapse(PendingIntent pendingIntent) {
    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      throw new IllegalStateException(e);
    }
    collapsed = true;
  }

  public boolean isCollapsed() {
    return collapsed;
  }
}
