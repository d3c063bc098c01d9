/*
 * On a tap, opens the capture link and collapses the Quick Settings panel.
 */
package md.myne.mobile.widgets;

import android.os.Build;
import android.service.quicksettings.TileService;

import unnamed.DeepLinks;

/** Quick Settings tile that opens the capture route. */
public final class NewNoteTileService extends TileService {
	@Override
	public void onClick() {
		// API 34 and later use the PendingIntent overload of startActivityAndCollapse; older
		// versions use the Intent overload.
		if (Build.VERSION.SDK_INT >= 34) {
			startActivityAndCollapse(DeepLinks.pendingIntent(this, "myne://capture"));
		} else {
			startActivityAndCollapse(DeepLinks.intent(this, "myne://capture"));
		}
	}
}
