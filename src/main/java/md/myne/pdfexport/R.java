package md.myne.pdfexport;

public final class R {
	private R() { }
}
