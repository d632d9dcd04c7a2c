package helper;

import com.veltenia.midlet.GameView;

import data.LastSearchHandler;
import data.MapListingViewHandler;
import data.MapViewHandler;
import data.RouteViewHandler;
import data.ViewHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import midlet.LocalizedStrings;
import midlet.MIDlet;

/**
 * Retains the most recently used view handler, so the application can return
 * to the user's last view.
 *
 * <p>The class keeps a single static cache plus a slot in the MIDlet's stored
 * records (index 4). The stored bytes start with the handler's type key,
 * followed by whatever the handler itself writes. Concrete handler types are
 * reconstructed here by key.
 */
public final class LastViewStore {

    /** The key identifying which handler type the stored bytes represent. */
    public static String lastViewName;

    /** In-memory cache of the most recently used handler. */
    private static ViewHandler lastHandler;

    /**
     * Forwards the given action into the last used handler. If no handler is in
     * memory, the stored one is restored from the record slot; if even that
     * fails, a "no results" message is shown.
     *
     * @param midlet the MIDlet
     * @param width the map width the handler's search asks for
     * @param height the map height the handler's search asks for
     */
    public static void forwardToLastHandler(MIDlet midlet, int width, int height) {
        // The in-memory handler wins; the stored record is only read when nothing has been cached
        // yet in this run.
        if (lastHandler != null) {
            lastHandler.open(midlet, width, height);
        } else {
            // A successful restore is cached, so later calls skip the record slot. A null result
            // is not cached, so the next call tries the slot again.
            lastHandler = restoreLastHandler(midlet);
            System.out.println(new StringBuffer().append("Last object : ").append(lastHandler).toString());
            if (lastHandler != null) {
                lastHandler.open(midlet, width, height);
            } else {
                GameView.currentPanel.showMessage(LocalizedStrings.noResults, LocalizedStrings.ok, "");
            }
        }
    }

    /**
     * Remembers the current handler and stores its serialized bytes into
     * record slot 4.
     *
     * @param midlet the MIDlet that owns the record slot
     * @param handler the handler to persist
     */
    public static void saveLastHandler(MIDlet midlet, ViewHandler handler) {
        // The cache is set even if serialization fails. In that case slot 4 receives null and the
        // handler survives only in memory.
        LastViewStore.lastHandler = handler;
        midlet.storedRecords[4] = serializeHandler(handler.getKey(), handler);
    }

    /**
     * Restores the last handler from the record slot, dispatching on the stored
     * type key. Returns {@code null} if nothing is stored or if restoring fails.
     *
     * @param midlet the MIDlet that owns the record slot
     * @return the restored handler, or {@code null}
     */
    private static ViewHandler restoreLastHandler(MIDlet midlet) {
        ViewHandler handler = null;
        if (midlet.storedRecords[4] != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(midlet.storedRecords[4]);
                DataInputStream dis = new DataInputStream(bais);
                // The key must be read first because serializeHandler writes it before the
                // handler's own data. lastViewName keeps the key even if loading then fails.
                LastViewStore.lastViewName = dis.readUTF();
                if (LastViewStore.lastViewName.equals("lastSearchViewHandler")) {
                    LastSearchHandler h = new LastSearchHandler();
                    h.load(dis);
                    handler = h;
                } else if (LastViewStore.lastViewName.equals("lastMapListingViewHandler")) {
                    MapListingViewHandler h = new MapListingViewHandler();
                    h.load(dis);
                    handler = h;
                } else if (LastViewStore.lastViewName.equals("lastMapViewHandler")) {
                    MapViewHandler h = new MapViewHandler();
                    h.load(dis);
                    handler = h;
                } else {
                    // Any key other than the three above is loaded as a RouteViewHandler.
                    RouteViewHandler h = new RouteViewHandler();
                    h.load(dis);
                    handler = h;
                }
                // The streams are closed only on success. If load throws, handler stays null,
                // because each assignment follows its load call.
                dis.close();
                bais.close();
            } catch (IOException e) {
                // The failure is swallowed, and the caller sees null and shows the "no results"
                // message.
                e.printStackTrace();
            }
        }
        return handler;
    }

    /**
     * Serializes the handler into a byte array, prefixed with its type key.
     *
     * @param key the handler's type key
     * @param handler the handler to serialize
     * @return the serialized bytes, or {@code null} on I/O failure
     */
    private static byte[] serializeHandler(String key, ViewHandler handler) {
        byte[] record = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The key goes before the handler's data so restoreLastHandler can pick the handler
            // type before reading anything else.
            dos.writeUTF(key);
            handler.save(dos);
            // DataOutputStream does not buffer, so all bytes are already in baos when taken here,
            // before closing.
            record = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (IOException ex) {
            // On failure null is returned, and saveLastHandler stores it, which empties slot 4.
            ex.printStackTrace();
        }
        return record;
    }

}
