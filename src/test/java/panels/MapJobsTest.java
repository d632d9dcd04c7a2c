package panels;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.veltenia.midlet.GameView;

import midlet.AppHarness;
import midlet.MIDlet;

public class MapJobsTest {
	@Test
	public void explore() throws Exception {
		MIDlet app = AppHarness.start("termspanel");
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
		AppHarness.press(Canvas.UP, -1);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("mapUserGuide");
		Thread.sleep(2000);
		com.veltenia.panels.Panel ip = GameView.currentPanel;
		System.out.println("GUIDE m " + ip.scale(16) + "," + ip.scale(8) + "," + ip.scale(32) + "," + ip.scale(4) + " items " + ip.getItemCount() + " ch " + ip.getContentHeight() + " w " + ip.getWidth()+ " ov " + ip.overlay);
		for (int i = 0; i < ip.getItemCount(); i++) { com.veltenia.components.Component c = ip.getItemAt(i); System.out.println("GUIDE c " + c + " " + c.getX() + "," + c.getY() + " " + c.getWidth() + "x" + c.getHeight()); }
		components.a v0 = ((MapPanel) ip.overlay).getView();
		System.out.println("VIEW0 " + v0.getX() + "," + v0.getY() + " " + v0.getWidth() + "x" + v0.getHeight() + " zoom " + v0.getZoom() + " c " + v0.getCenterLatitude() + "," + v0.getCenterLongitude());
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("showLocation");
		Thread.sleep(3000);
		MapPanel p = (MapPanel) GameView.currentPanel;
		components.a v = p.getView();
		System.out.println("VIEW " + v.getX() + "," + v.getY() + " " + v.getWidth() + "x" + v.getHeight() + " zoom " + v.getZoom() + " c " + v.getCenterLatitude() + "," + v.getCenterLongitude());
		System.out.println("ACTIONS " + AppHarness.server.answers.actions);
	}
}
