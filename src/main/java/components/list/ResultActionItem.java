package components.list;

import com.veltenia.components.list.ImageItem;
import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midp.PlatformServices;
import com.veltenia.panels.Panel;

import java.util.Vector;

import data.Venue;
import log.LogBuffer;

/**
 * A contact row: kind 0 mobile, 1 main phone, 5 other phone (dial), 4 fax (shown only), 2 e-mail, 3 web.
 */
public final class ResultActionItem extends BaseItem {
	private final Venue venue;
	private final String value;
	private final int kind;
	private final String logTag;

	public ResultActionItem(Venue venue, String value, int kind, String logTag, TiledImage icon) {
		super(new ListItem[] { new ImageItem(icon), new TextItem(value) });
		this.venue = venue;
		this.value = value;
		this.kind = kind;
		this.logTag = logTag;
		this.setPadding(0, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	public void activate() {
		// Fax rows are shown only; activating them does nothing and logs nothing.
		if (kind == 4) {
			return;
		}
		Vector v = new Vector();
		// The venue's position is logged 1-based.
		v.addElement("" + (venue.getIndex() + 1));
		v.addElement(value);
		// Log code is the base plus kind: search type 1 with kind 2 gives 212, any other type
		// gives 112.
		LogBuffer.log((venue.getSearchType() == 1 ? 210 : 110) + kind, logTag, v);
		if (kind == 2) {
			PlatformServices.sendMail(value, "", "");
			return;
		}
		String url = kind != 3 ? "tel:" + value : value.indexOf("://") < 0 ? "http://" + value : value;
		try {
			// A true result means the platform needs the MIDlet to exit before it can handle the
			// request.
			if (Panel.midlet.platformRequest(url)) {
				Panel.midlet.quitApp();
			}
		} catch (Throwable t) {
			// Failures are only printed; the panel stays as it is.
			t.printStackTrace();
		}
	}
}
