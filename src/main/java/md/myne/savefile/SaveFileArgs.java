/*
 * Carries the saveFile arguments: the source path, the MIME type and suggested name for the
 * picker, and whether the source is zipped. path, mime and suggestedName are required, so their
 * getters call RuntimeChecks.throwUninitialized while the field is still null. zips defaults to
 * false, and the setters reject null through getClass.
 */
package md.myne.savefile;

import app.tauri.annotation.InvokeArg;

import unnamed.RuntimeChecks;

@InvokeArg
public final class SaveFileArgs {

    public String path;
    public String mime;
    public String suggestedName;
    private boolean zips;

    public String getPath() {
        String s = path;
        if (s != null) return s;
        RuntimeChecks.throwUninitialized("path");
        throw null;
    }

    public void setPath(String s) {
        s.getClass();
        path = s;
    }

    public String getMime() {
        String s = mime;
        if (s != null) return s;
        RuntimeChecks.throwUninitialized("mime");
        throw null;
    }

    public void setMime(String s) {
        s.getClass();
        mime = s;
    }

    public String getSuggestedName() {
        String s = suggestedName;
        if (s != null) return s;
        RuntimeChecks.throwUninitialized("suggestedName");
        throw null;
    }

    public void setSuggestedName(String s) {
        s.getClass();
        suggestedName = s;
    }

    public boolean getZips() {
        return zips;
    }

    public void setZips(boolean z) {
        zips = z;
    }
}
