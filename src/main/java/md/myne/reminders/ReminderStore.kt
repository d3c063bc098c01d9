/*
 * Keeps reminders keyed by id in a private SharedPreferences file, each value a JSON object of
 * time and label. Writes commit synchronously, and entries() decodes every stored string back into
 * an Entry.
 */
package md.myne.reminders

import android.content.Context
import android.content.SharedPreferences

import java.util.HashMap

import org.json.JSONObject

class ReminderStore(context: Context) {
    data class Entry(val at: String, val label: String)

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun put(id: String, at: String, label: String) {
        /**
         * An existing id is overwritten, and commit blocks until the write finishes.
         */
        prefs.edit().putString(id, encode(at, label)).commit()
    }

    fun remove(id: String) {
        prefs.edit().remove(id).commit()
    }

    fun entries(): Map<String, Entry> {
        val out = HashMap<String, Entry>()
        for ((key, value) in prefs.all) {
            // Values of any other type in the file are skipped.
            if (value is String) out[key] = decode(value)
        }
        return out
    }

    fun clear() {
        prefs.edit().clear().commit()
    }

    // Entries are stored as {at,label} JSON; plain strings are read as a bare `at`.
    private fun encode(at: String, label: String): String =
        JSONObject().put("at", at).put("label", label).toString()

    private fun decode(value: String): Entry {
        if (value.trimStart().startsWith("{")) {
            try {
                val obj = JSONObject(value)
                return Entry(obj.getString("at"), obj.optString("label", ""))
            } catch (e: Exception) {
                // Malformed JSON or a missing "at" key falls back to the whole raw string as at,
                // with an empty label.
                return Entry(value, "")
            }
        }
        return Entry(value, "")
    }

    private companion object {
        const val PREFS_NAME = "md.myne.reminders"
    }
}
