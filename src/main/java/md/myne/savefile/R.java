package md.myne.savefile;

public final class R {
    private R() {}
}
