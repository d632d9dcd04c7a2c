/*
 * Converts a venue to and from a fixed sequence of DataOutputStream fields: writeRecord emits
 * strings, coordinates, the search type, string arrays, three colour pairs and name pairs, and
 * readRecord consumes the same types in the same positions before rebuilding the Venue through its
 * constructor and setters. Array lengths are written as an int count ahead of their elements.
 * Empty and null inputs are flattened: null strings become "", null or empty arrays become a count
 * of 0, and absent colour pairs become -1 values, so a round trip does not restore nulls exactly.
 */
package helper;

import data.NamePair;
import data.Point;
import data.Venue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializes venue records to a compact binary format and deserializes them
 * back.
 *
 * <p>The same fields must be written and read in the same order, so the two
 * methods must stay in lock-step.
 */
public final class RecordCodec {

    /**
     * Writes a venue record to the output stream in the compact binary format.
     *
     * @param dos output stream
     * @param venue venue to write
     * @throws IOException if the underlying stream fails
     */
    public static void writeRecord(DataOutputStream dos, Venue venue) throws IOException {
        // Null strings are written as "", because writeUTF cannot encode null; after reading,
        // these fields hold "" rather than null.
        dos.writeUTF(Strings.nullToEmpty(venue.getName()));
        dos.writeUTF(Strings.nullToEmpty(venue.getLastName()));
        dos.writeUTF(Strings.nullToEmpty(venue.getFirstName()));
        dos.writeUTF(Strings.nullToEmpty(venue.getStreet()));
        dos.writeUTF(Strings.nullToEmpty(venue.getCity()));
        dos.writeUTF(Strings.nullToEmpty(venue.getPostcode()));
        // Coordinates are stored as 8-byte doubles; readRecord turns them back into strings with
        // String.valueOf, so 60.17 returns as "60.17".
        dos.writeDouble(venue.getLatitude());
        dos.writeDouble(venue.getLongitude());
        dos.writeUTF(Strings.nullToEmpty(venue.getCategory()));
        dos.writeUTF(Strings.nullToEmpty(venue.getMainNumber()));
        dos.writeInt(venue.getSearchType());
        writeStringArray(dos, venue.getUrls());
        writeStringArray(dos, venue.getEmails());
        // A missing colour pair still writes two ints (-1, -1), so the reader finds the same
        // number of bytes at this position whether or not the pair existed.
        if (venue.getBackgroundColors() != null) {
            dos.writeInt(venue.getBackgroundColors().getX());
            dos.writeInt(venue.getBackgroundColors().getY());
        } else {
            dos.writeInt(-1);
            dos.writeInt(-1);
        }
        if (venue.getForegroundColors() != null) {
            dos.writeInt(venue.getForegroundColors().getX());
            dos.writeInt(venue.getForegroundColors().getY());
        } else {
            dos.writeInt(-1);
            dos.writeInt(-1);
        }
        if (venue.getBorderColors() != null) {
            dos.writeInt(venue.getBorderColors().getX());
            dos.writeInt(venue.getBorderColors().getY());
        } else {
            dos.writeInt(-1);
            dos.writeInt(-1);
        }
        writeStringArray(dos, venue.getWebsites());
        writePairs(dos, venue.getCategories());
        writeStringArray(dos, venue.getPhones());
        writeStringArray(dos, venue.getMobiles());
        dos.writeUTF(Strings.nullToEmpty(venue.getListingId()));
    }

    private static void writeStringArray(DataOutputStream dos, String[] values) throws IOException {
        // Null and zero-length arrays both write a count of 0, which readStringArray turns back
        // into null.
        if (values != null && values.length > 0) {
            dos.writeInt(values.length);
            for (int i = 0; i < values.length; i++) {
                dos.writeUTF(values[i]);
            }
        } else {
            dos.writeInt(0);
        }
    }

    /**
     * Reads a venue record from the input stream in the compact binary format,
     * in the exact field order produced by {@link #writeRecord(DataOutputStream, Venue)}.
     *
     * @param dis input stream
     * @return restored venue
     * @throws IOException if the underlying stream fails
     */
    public static Venue readRecord(DataInputStream dis) throws IOException {
        // Each position has a fixed type, so any change in order here or in writeRecord makes
        // later reads misinterpret bytes, for example taking part of a double as a UTF length.
        String name = dis.readUTF();
        String lastName = dis.readUTF();
        String firstName = dis.readUTF();
        String street = dis.readUTF();
        String city = dis.readUTF();
        String postcode = dis.readUTF();
        double lat = dis.readDouble();
        double lon = dis.readDouble();
        String category = dis.readUTF();
        String mainNumber = dis.readUTF();
        int searchType = dis.readInt();
        String[] urls = readStringArray(dis);
        String[] emails = readStringArray(dis);
        // Colour Points are always created, even when the stored values are the -1 markers, so a
        // restored venue carries (-1, -1) points instead of null.
        Point backgroundColors = new Point();
        backgroundColors.setX(dis.readInt());
        backgroundColors.setY(dis.readInt());
        Point foregroundColors = new Point();
        foregroundColors.setX(dis.readInt());
        foregroundColors.setY(dis.readInt());
        Point borderColors = new Point();
        borderColors.setX(dis.readInt());
        borderColors.setY(dis.readInt());
        String[] websites = readStringArray(dis);
        NamePair[] categories = readPairs(dis);
        String[] phones = readStringArray(dis);
        String[] mobiles = readStringArray(dis);
        String listingId = dis.readUTF();
        Venue venue = new Venue(name, lastName, firstName, street, city, postcode,
                String.valueOf(lat), String.valueOf(lon), category, mainNumber, searchType, listingId);
        venue.setUrls(urls);
        venue.setEmails(emails);
        venue.setWebsites(websites);
        venue.setCategories(categories);
        venue.setPhones(phones);
        venue.setMobiles(mobiles);
        venue.setBackgroundColors(backgroundColors);
        venue.setForegroundColors(foregroundColors);
        venue.setBorderColors(borderColors);
        return venue;
    }

    private static String[] readStringArray(DataInputStream dis) throws IOException {
        String[] values = null;
        // The array grows by one per element, copying the previous contents each time; a count of
        // 3 allocates arrays of length 1, 2 and 3. A count of 0 or less leaves the result null.
        int length = dis.readInt();
        for (int i = 0; i < length; i++) {
            if (values == null) {
                values = new String[1];
                values[0] = dis.readUTF();
            } else {
                String[] flex = values;
                values = new String[flex.length + 1];
                System.arraycopy(flex, 0, values, 0, flex.length);
                values[values.length - 1] = dis.readUTF();
            }
        }
        return values;
    }

    private static void writePairs(DataOutputStream dos, NamePair[] pairs) throws IOException {
        // A null array writes only the count 0; each pair writes its key before its value.
        dos.writeInt(pairs == null ? 0 : pairs.length);
        for (int i = 0; pairs != null && i < pairs.length; i++) {
            dos.writeUTF(Strings.nullToEmpty(pairs[i].getKey()));
            dos.writeUTF(Strings.nullToEmpty(pairs[i].getValue()));
        }
    }

    private static NamePair[] readPairs(DataInputStream dis) throws IOException {
        int length = dis.readInt();
        // A count of 0 gives null, matching how writePairs encodes both null and empty arrays.
        if (length == 0) {
            return null;
        }
        NamePair[] pairs = new NamePair[length];
        for (int i = 0; i < length; i++) {
            // Java evaluates constructor arguments left to right, so the key is read before the
            // value, matching the order in which writePairs wrote them.
            pairs[i] = new NamePair(dis.readUTF(), dis.readUTF());
        }
        return pairs;
    }
}
