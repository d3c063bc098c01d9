package md.myne.mobile.sensitiveclipboard;

public final class R {
	private R() { }
}
