/*
 * The result of an activity started for one: its result code and data.
 */
package unnamed;

import android.content.Intent;

public final class ActivityOutcome {
  public final int resultCode;
  public final Intent data;

  public ActivityOutcome(int resultCode, Intent data) {
    this.resultCode = resultCode;
    this.data = data;
  }
}
