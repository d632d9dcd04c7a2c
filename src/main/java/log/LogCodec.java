package log;

import data.Itinerary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Binary serialization of log entry vectors.
 *
 * <p>The byte layout is a count followed by id/context/date/parameter tuples.
 */
public final class LogCodec {

    /**
     * Serializes the log entry vector into a byte array.
     *
     * @param v the entries to serialize, may be {@code null}
     * @return the serialized bytes, or {@code null} if serialization failed
     */
    public static byte[] serialize(Vector v) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // A null vector is written as count 0. Null and empty vectors are therefore
            // indistinguishable after deserialize.
            if (v == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(v.size());
                for (int i = 0; i < v.size(); i++) {
                    Itinerary entry = (Itinerary) v.elementAt(i);
                    dos.writeInt(entry.getId());
                    // A null context is stored as "" and comes back as "".
                    dos.writeUTF(entry.getContext() == null ? "" : entry.getContext());
                    // The date must be non-null and is stored as milliseconds since the epoch.
                    dos.writeLong(entry.getDate().getTime());
                    int params = entry.getParams() == null ? 0 : entry.getParams().size();
                    dos.writeInt(params);
                    for (int j = 0; j < params; j++) {
                        // Parameters must be Strings, or the cast fails. A null parameter is
                        // stored as "".
                        String s = (String) entry.getParams().elementAt(j);
                        dos.writeUTF(s == null ? "" : s);
                    }
                }
            }
            // DataOutputStream does not buffer, so the bytes are complete without closing the
            // streams first.
            buffer = baos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return buffer;
    }

    /**
     * Deserializes a byte array produced by {@link #serialize(Vector)} back
     * into a vector of log entries.
     *
     * @param record the serialized bytes, may be {@code null}
     * @return the restored entries (possibly empty)
     */
    public static Vector deserialize(byte[] record) {
        // This never returns null. If the data is truncated, the entries decoded before the
        // failure are returned.
        Vector entries = new Vector();
        try {
            if (record != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
                // The count is read once, before the first entry.
                for (int i = 0, l = dis.readInt(); i < l; i++) {
                    int id = dis.readInt();
                    String context = dis.readUTF();
                    Date d = new Date(dis.readLong());
                    int n = dis.readInt();
                    // Params is always a vector here, even when n is 0, so entries logged with
                    // null params come back with an empty vector.
                    Vector params = new Vector();
                    for (int j = 0; j < n; j++) {
                        params.addElement(dis.readUTF());
                    }
                    Itinerary entry = new Itinerary(id, context, d, params);
                    entries.addElement(entry);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return entries;
    }

}
