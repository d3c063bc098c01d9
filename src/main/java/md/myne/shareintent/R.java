package md.myne.shareintent;

public final class R { private R() {} }
