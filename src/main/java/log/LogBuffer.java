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
            entries = v;
        } else {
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
            entries.removeAllElements();
        }
    }

    /**
     * Logs an entry without a stop list.
     *
     * @param id the action id
     * @param title the entry title
     */
    public static void log(int id, String title) {
        log(id, title, null);
    }

    /**
     * Logs an entry with its associated stops.
     *
     * @param id the action id
     * @param title the entry title
     * @param stops the stops associated with the entry
     */
    public static void log(int id, String title, Vector stops) {
        Itinerary v = new Itinerary(id, title, new Date(), stops);
        addEntry(v);
    }

    /**
     * @return the buffered entries, or {@code null} if none were logged
     */
    public static Vector getEntries() {
        return entries;
    }

}
