package md.myne.screenguard;

public final class R { private R() {} }
