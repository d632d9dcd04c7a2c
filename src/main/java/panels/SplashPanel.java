package panels;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first panel: the splash background with the logo in the middle, shown while the app
 * starts, until the registration or the saved state shows the terms or the home panel.
 */
public final class SplashPanel extends BasePanel {

	public static final String PANEL_NAME = "splashPanel";

	public static Image logoImage;
	public static Image backgroundImage;

	public SplashPanel(GekkoMIDlet midlet) {
		super(midlet);
		setEntries(new String[] { PANEL_NAME });
		title = "";
	}

	/** Covers the whole screen, as MIDlet.paint does before the first panel. */
	public void drawFrame(Graphics g, int titleX, int titleY) {
		int width = GekkoMIDlet.getScreenWidth();
		int height = GekkoMIDlet.getScreenHeight();
		g.setClip(0, 0, width, height);
		g.setColor(16724788);
		g.fillRect(0, 0, width, height);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (logoImage != null) {
			g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** No soft keys while starting. */
	public void drawLabels(Graphics g, int x, int y, String ok, String cancel, boolean landscape) {
	}

	/** The splash takes no input. */
	public void handleKey(int keyCode, int action) {
	}
}
