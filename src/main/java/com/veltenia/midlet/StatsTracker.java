/*
 * Adds up visit counts and total milliseconds per panel name, and reads and writes them as a count
 * followed by name, visits and milliseconds records. recordPanel closes the running segment into
 * the table and starts timing the new one. load may merge saved totals once per instance.
 */
package com.veltenia.midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import com.veltenia.panels.Panel;

public final class StatsTracker {

    /**
     * Maps a name to an int[2] holding the visit count and the total milliseconds.
     */
    private Hashtable timings;
    private String currentKey = null;
    private long segmentStart = 0L;
    private boolean loaded = false;

    protected StatsTracker() {
        this.timings = new Hashtable();
    }

    /**
     * When name is not one of the panel's names, the new segment key is null and that period is
     * not recorded.
     */
    protected final void recordPanel(Panel panel, String name) {
        String segment = null;

        for (int i = 0; i < panel.getNames().length; i++) {
            if (panel.getNames()[i].equals(name)) {
                segment = panel.getNames()[i];

                break;
            }
        }
        switchSegment(segment);
    }

    /**
     * A null or empty current key is skipped. Example: a panel shown at 1000 and replaced at 4500
     * adds {1, 3500} to its entry.
     */
    private void switchSegment(String key) {
        if ((this.currentKey != null) && (!this.currentKey.equals(""))) {

            accumulate(this.currentKey, new int[]{
                        1,
                        (int) (System.currentTimeMillis() - this.segmentStart)
                    });
        }

        this.currentKey = key;
        this.segmentStart = System.currentTimeMillis();
    }

    /**
     * Merges into totals already gathered rather than replacing them, and sums a name that appears
     * twice. A second call throws IllegalStateException.
     */
    protected final void load(DataInputStream stream) throws IOException {
        if (!this.loaded) {

            int count = stream.readInt();

            for (int i = 0; i < count; i++) {
                accumulate(stream.readUTF(), new int[]{
                            stream.readInt(),
                            stream.readInt()
                        });
            }

            this.loaded = true;
        }
        else {
            throw new IllegalStateException("please don't try and load stats more than once");
        }
    }

    /**
     * Writes the format load reads, in Hashtable enumeration order. The running segment is not
     * included.
     */
    protected final void save(DataOutputStream stream) throws IOException {


        stream.writeInt(this.timings.size());

        Enumeration enumeration = this.timings.keys();
        while (enumeration.hasMoreElements()) {

            String key = (String) enumeration.nextElement();
            int[] values = (int[]) this.timings.get(key);
            stream.writeUTF(key);
            stream.writeInt(values[0]);
            stream.writeInt(values[1]);
        }
    }

    /**
     * Existing totals are added into the incoming array, which then becomes the table entry.
     */
    private void accumulate(String key, int[] values) {
        if (this.timings.containsKey(key)) {
            int[] existing = (int[]) this.timings.get(key);

            values[0] += existing[0];
            values[1] += existing[1];
        }

        this.timings.put(key, values);
    }
}
