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
        dos.writeUTF(Strings.nullToEmpty(venue.getName()));
        dos.writeUTF(Strings.nullToEmpty(venue.getLastName()));
        dos.writeUTF(Strings.nullToEmpty(venue.getFirstName()));
        dos.writeUTF(Strings.nullToEmpty(venue.getStreet()));
        dos.writeUTF(Strings.nullToEmpty(venue.getCity()));
        dos.writeUTF(Strings.nullToEmpty(venue.getPostcode()));
        dos.writeDouble(venue.getLatitude());
        dos.writeDouble(venue.getLongitude());
        dos.writeUTF(Strings.nullToEmpty(venue.getCategory()));
        dos.writeUTF(Strings.nullToEmpty(venue.getMainNumber()));
        dos.writeInt(venue.getSearchType());
        writeStringArray(dos, venue.getUrls());
        writeStringArray(dos, venue.getEmails());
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
        String locationKey = dis.readUTF();
        String website = dis.readUTF();
        String phone = dis.readUTF();
        String email = dis.readUTF();
        String phones = dis.readUTF();
        String mobiles = dis.readUTF();
        double lat = dis.readDouble();
        double lon = dis.readDouble();
        String faxes = dis.readUTF();
        String mainNumber = dis.readUTF();
        int countryCode = dis.readInt();
        String[] urls = readStringArray(dis);
        String[] tags = readStringArray(dis);
        Point primaryContact = new Point();
        primaryContact.setX(dis.readInt());
        primaryContact.setY(dis.readInt());
        Point secondaryContact = new Point();
        secondaryContact.setX(dis.readInt());
        secondaryContact.setY(dis.readInt());
        Point tertiaryContact = new Point();
        tertiaryContact.setX(dis.readInt());
        tertiaryContact.setY(dis.readInt());
        String[] extras = readStringArray(dis);
        NamePair[] coordsList = readPairs(dis);
        String[] primaryContactList = readStringArray(dis);
        String[] extraList = readStringArray(dis);
        String note = dis.readUTF();
        Venue venue = new Venue(locationKey, website, phone, email, phones, mobiles,
                String.valueOf(lat), String.valueOf(lon), faxes, mainNumber, countryCode, note);
        venue.setUrls(urls);
        venue.setEmails(tags);
        venue.setWebsites(extras);
        venue.setCategories(coordsList);
        venue.setPhones(primaryContactList);
        venue.setMobiles(extraList);
        venue.setBackgroundColors(primaryContact);
        venue.setForegroundColors(secondaryContact);
        venue.setBorderColors(tertiaryContact);
        return venue;
    }

    private static String[] readStringArray(DataInputStream dis) throws IOException {
        String[] values = null;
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
        dos.writeInt(pairs == null ? 0 : pairs.length);
        for (int i = 0; pairs != null && i < pairs.length; i++) {
            dos.writeUTF(Strings.nullToEmpty(pairs[i].getLabel()));
            dos.writeUTF(Strings.nullToEmpty(pairs[i].getValue()));
        }
    }

    private static NamePair[] readPairs(DataInputStream dis) throws IOException {
        int length = dis.readInt();
        if (length == 0) {
            return null;
        }
        NamePair[] pairs = new NamePair[length];
        for (int i = 0; i < length; i++) {
            pairs[i] = new NamePair(dis.readUTF(), dis.readUTF());
        }
        return pairs;
    }
}
