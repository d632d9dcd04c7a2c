/*
 * Converts values to and from the byte arrays kept in the record slots, using DataOutputStream and
 * DataInputStream. Each decoder reads exactly the layout its matching encoder writes: a
 * count-prefixed list of joined name/value strings, a string plus boolean, a lone boolean, or a
 * lone string. I/O errors are printed, and the result is then null, false, the given default, or
 * whatever was decoded so far.
 */
package midlet;

import data.LanguageEntry;

import helper.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class ValueCodec {

    /**
     * Writes an int count and then one modified-UTF string per entry, joining key and value with
     * "*==*". A null or empty array returns null. A single entry with key "a" and value "b" gives
     * 4 + 2 + 6 = 12 bytes.
     */
    public static byte[] encodeNameValues(LanguageEntry[] items) {
        byte[] bytes = null;
        if (items != null && items.length > 0) {
            ByteArrayOutputStream content =
                    new ByteArrayOutputStream();
            DataOutputStream io = new
                    DataOutputStream(content);
            try {
                io.writeInt(items.length);
                for (int i = 0; i < items.length; i++) {
                    io.writeUTF((new
                            StringBuffer()).append(items[i].
                            getKey()).append("*==*").append(items[i].getValue()).toString());
                }
                bytes = content.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    io.close();
                } catch (Exception ignore) {
                }
            }
        }
        return bytes;
    }

    /**
     * Reads the count and then that many strings; strings without the separator are skipped but
     * still counted. Null input gives an empty table, and truncated input returns the pairs read
     * before the failure.
     */
    public static Hashtable decodeNameValues(byte[] b) {
        Hashtable hashtable = new Hashtable();
        if (b != null) {
            ByteArrayInputStream content =
                    new ByteArrayInputStream(b);
            DataInputStream datainput =
                    new DataInputStream(content);
            try {
                int count = datainput.readInt();
                int i = 0;
                do {
                    if (i >= count) {
                        break;
                    }
                    String s = "";
                    if ((s = datainput.readUTF()).indexOf("*==*") != -1) {
                        String pair[] =
                                Strings.split(s, "*==*");
                        hashtable.put(pair[0],
                                pair[1]);
                    }
                    i++;
                } while (true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    datainput.close();
                } catch (Exception _ex) {
                }
            }
        }
        return hashtable;
    }

    /**
     * Produces the string-then-boolean layout that decodeFlag reads.
     */
    public static byte[] encodeStringFlag(String s, boolean value) {
        byte[] bytes = null;
        DataOutputStream io = null;
        try {
            ByteArrayOutputStream content =
                    new ByteArrayOutputStream();
            io = new DataOutputStream(content);
            io.writeUTF(s);
            io.writeBoolean(value);

            bytes = content.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                io.close();
            } catch (Exception ignore) {
            }
        }
        return bytes;
    }

    /**
     * Reads and discards the leading string, then returns the boolean; null input or a read
     * failure gives false.
     */
    public static boolean decodeFlag(byte[] b) {
        boolean flag = false;
        if (b != null) {
            DataInputStream datainput = null;
            try {
                ByteArrayInputStream content =
                        new ByteArrayInputStream(b);
                datainput = new DataInputStream(content);
                datainput.readUTF();

                flag =
                        datainput.readBoolean();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    datainput.close();
                } catch (Throwable _ex) {
                }
            }
        }
        return flag;
    }

    /**
     * Produces a single byte that decodeBoolean reads back.
     */
    public static byte[] encodeBoolean(boolean value) {
        byte[] bytes = null;
        DataOutputStream io = null;
        try {
            ByteArrayOutputStream content =
                    new ByteArrayOutputStream();
            io =
                    new DataOutputStream(content);
            io.writeBoolean(value);
            bytes = content.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                io.close();
            } catch (IOException _ex) {
            }
        }
        return bytes;
    }

    /**
     * The default is kept for null input and whenever reading fails; an empty array, for example,
     * hits end of stream and returns the default.
     */
    public static boolean decodeBoolean(byte[] b,
            boolean defaultValue) {
        boolean flag = defaultValue;
        if (b != null) {
            DataInputStream datainput = null;
            try {
                ByteArrayInputStream content =
                        new ByteArrayInputStream(b);
                datainput =
                        new DataInputStream(content);
                flag = datainput.readBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    datainput.close();
                } catch (IOException _ex) {
                }
            }
        }

        return flag;
    }

    /**
     * writeUTF adds a two-byte length before the bytes, so "abc" encodes to 5 bytes.
     */
    public static byte[] encodeString(String s) {
        byte[] bytes = null;

        ByteArrayOutputStream content =
                new ByteArrayOutputStream();
        DataOutputStream io =
                new DataOutputStream(content);
        try {
            io.writeUTF(s);
            bytes = content.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                io.close();
            } catch (IOException _ex) {
            }
        }
        return bytes;
    }

    /**
     * Returns null for null input or when the read fails.
     */
    public static String decodeString(byte[] b) {
        String s = null;
        if (b != null) {
            DataInputStream datainput = null;
            try {
                ByteArrayInputStream content =
                        new ByteArrayInputStream(b);
                datainput =
                        new DataInputStream(content);
                s = datainput.readUTF();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    datainput.close();
                } catch (IOException _ex) {
                }
            }
        }
        return s;
    }
}
