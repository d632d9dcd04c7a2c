package log;

import data.Itinerary;

import java.util.Date;
import java.util.Vector;

/**
 * In-memory buffer of action log entries.
 *
 * <p>Entries are appended to an in-memory vector which can be read through
 * {@link #getEntries()} and persisted via {@link LogCodec}.
 */
public final class LogBuffer {

    private static Vector entries = null;

    /**
     * Appends all given entries to the buffer.
     *
     * @param v the entries to append
     */
    public static void appendAll(Vector v) {
        if (entries == null) {
            // The first call keeps the caller's vector itself, so later appends and clear() also
            // change that vector.
            entries = v;
        } else {
            // Once a buffer exists, v must not be null. Its elements are added after the existing
            // ones, in order.
            for (int i = 0; i < v.size(); i++) {
                entries.addElement(v.elementAt(i));
            }
        }
    }

    /**
     * Appends a single entry to the buffer, creating the buffer if needed.
     *
     * @param entry the entry to append
     */
    private static void addEntry(Itinerary entry) {
        if (entries == null) {
            entries = new Vector();
        }
        entries.addElement(entry);
    }

    /**
     * Removes all buffered entries.
     */
    public static void clear() {
        if (entries != null) {
            // The vector is emptied but kept, so after clear() getEntries returns an empty vector,
            // not null.
            entries.removeAllElements();
        }
    }

    /**
     * Logs an entry without parameters.
     *
     * @param id the action id
     * @param context the entry context
     */
    public static void log(int id, String context) {
        log(id, context, null);
    }

    /**
     * Logs an entry with its parameters.
     *
     * @param id the action id
     * @param context the entry context
     * @param params the parameters of the entry
     */
    public static void log(int id, String context, Vector params) {
        // The timestamp is taken at the moment of logging.
        Itinerary v = new Itinerary(id, context, new Date(), params);
        addEntry(v);
    }

    /**
     * @return the buffered entries, or {@code null} if none were logged
     */
    public static Vector getEntries() {
        // This is the live vector, not a copy. Changes made through it affect the buffer.
        return entries;
    }

}
