package log;

import static org.junit.Assert.assertEquals;

import data.Itinerary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** The log buffer as MIDlet keeps it in RMS slot 9: LogCodec.serialize(LogBuffer.getEntries()) and back. */
public class LogCodecTest {

	@Test
	public void logBufferSurvivesTheRecordStoreSlot() {
		// Entries are read from index 0 below, so anything logged earlier in this JVM is removed
		// first.
		if (LogBuffer.getEntries() != null) {
			LogBuffer.clear();
		}
		Vector params = new Vector();
		params.addElement("3");
		LogBuffer.log(5010, null, params);
		LogBuffer.log(8500, "Kahvila");
		Itinerary first = (Itinerary) LogBuffer.getEntries().elementAt(0);

		Vector back = LogCodec.deserialize(LogCodec.serialize(LogBuffer.getEntries()));

		assertEquals(2, back.size());
		Itinerary launch = (Itinerary) back.elementAt(0);
		assertEquals(5010, launch.getId());
		// A null context comes back as an empty string.
		assertEquals("", launch.getContext());
		assertEquals(first.getDate().getTime(), launch.getDate().getTime());
		assertEquals(params, launch.getParams());
		Itinerary registered = (Itinerary) back.elementAt(1);
		assertEquals("Kahvila", registered.getContext());
		// No params come back as an empty Vector, not null.
		assertEquals(0, registered.getParams().size());
	}

	@Test
	public void emptyBufferIsStoredAsNoEntries() {
		// Both a null buffer and a null record give an empty Vector, not null.
		assertEquals(0, LogCodec.deserialize(LogCodec.serialize(null)).size());
		assertEquals(0, LogCodec.deserialize(null).size());
	}

	@Test
	public void truncatedRecordKeepsTheEntriesBeforeTheCut() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The count says two entries: id, UTF context, long time and param count each. The second
		// stops after its id.
		out.writeInt(2);
		out.writeInt(104);
		out.writeUTF("Tallenna");
		out.writeLong(1000L);
		out.writeInt(0);
		out.writeInt(105);

		Vector back = LogCodec.deserialize(bytes.toByteArray());

		// Only the whole first entry is kept; the cut one is dropped.
		assertEquals(1, back.size());
		assertEquals(104, ((Itinerary) back.elementAt(0)).getId());
	}
}
