/*
 * Holds the id, instant and label of one reminder for the schedule command.
 */
package md.myne.reminders;

import app.tauri.annotation.InvokeArg;

import unnamed.RuntimeChecks;

/// The arguments of the schedule command, filled in by name at runtime
@InvokeArg
public final class ScheduleArgs {

    public String id;
    public String at;
    // optional; empty when not given
    private String label = "";

    /**
     * id and at are required: while the field is null, the getter calls
     * RuntimeChecks.throwUninitialized with the field name instead of returning.
     */
    public String getId() {
        String s = id;
        if (s != null) return s;
        RuntimeChecks.throwUninitialized("id");
        throw null;
    }

    public void setId(String s) {
        // getClass on a null argument throws NullPointerException, so this setter never stores
        // null.
        s.getClass();
        id = s;
    }

    public String getAt() {
        String s = at;
        if (s != null) return s;
        RuntimeChecks.throwUninitialized("at");
        throw null;
    }

    public void setAt(String s) {
        s.getClass();
        at = s;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String str) {
        str.getClass();
        label = str;
    }
}
