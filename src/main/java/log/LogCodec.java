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
 * <p>The byte layout is a count followed by id/title/date/stop tuples.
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
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bais);
            if (v == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(v.size());
                for (int i = 0; i < v.size(); i++) {
                    Itinerary entry = (Itinerary) v.elementAt(i);
                    dos.writeInt(entry.getId());
                    dos.writeUTF(entry.getTitle() == null ? "" : entry.getTitle());
                    dos.writeLong(entry.getDate().getTime());
                    int stops = entry.getStops() == null ? 0 : entry.getStops().size();
                    dos.writeInt(stops);
                    for (int j = 0; j < stops; j++) {
                        String s = (String) entry.getStops().elementAt(j);
                        dos.writeUTF(s == null ? "" : s);
                    }
                }
            }
            buffer = bais.toByteArray();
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
        Vector entries = new Vector();
        try {
            if (record != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
                for (int i = 0, l = dis.readInt(); i < l; i++) {
                    int id = dis.readInt();
                    String title = dis.readUTF();
                    Date d = new Date(dis.readLong());
                    int n = dis.readInt();
                    Vector stops = new Vector();
                    for (int j = 0; j < n; j++) {
                        stops.addElement(dis.readUTF());
                    }
                    Itinerary entry = new Itinerary(id, title, d, stops);
                    entries.addElement(entry);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return entries;
    }

}
