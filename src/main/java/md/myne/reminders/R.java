package md.myne.reminders;

public final class R {

  private R() { }
}
