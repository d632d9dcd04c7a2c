/*
 * Full-screen canvas that draws the current Panel and routes key, pointer and command input to it.
 * A background Refresher thread steps up to five registered Ticker animations. It sleeps until the
 * earliest next time or until woken, and calls renderFrame whenever a redraw is pending.
 * renderFrame waits for a Graphics, then, under the canvas lock, applies pending size changes,
 * draws the panel tree with overlays underneath and flushes. The current panel, the graphics and
 * the input gate are static. They are shared with PanelManager, which swaps panels under the same
 * canvas lock.
 */
package com.veltenia.midlet;

import com.veltenia.animation.Ticker;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Rect;
import com.veltenia.panels.GamePanel;
import com.veltenia.panels.Panel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements CommandListener {

    public GekkoMIDlet midlet;
    /**
     * Must be set before pointer events can arrive, since pointerDragged and pointerReleased use
     * it without checking inputEnabled.
     */
    public static Panel currentPanel;
    /**
     * When false, keyRepeated ignores held keys entirely.
     */
    public static boolean keyRepeatEnabled = true;

    /**
     * These offsets are added to the positions passed to drawFrame and to the bottom soft-key
     * label row.
     */
    private static int titleX = 0;
    private static int titleY = 0;
    private static int statusX = 0;
    private static int statusY = 0;

    /**
     * Gates key presses and pointer presses. setCurrentPanel and disableInput clear it, and
     * enableInput sets it again once a panel switch completes.
     */
    public static boolean inputEnabled;
    /**
     * Obtained by initGraphics and null until the canvas has been shown. saveClip, restoreClip and
     * all drawing rely on it.
     */
    public static Graphics graphics;

    /**
     * Time of the last accepted FIRE, OK or cancel action, used to drop repeats that come within
     * 250 ms.
     */
    private static long lastKeyTime = 0;
    /**
     * Set by showNotify and sizeChanged, and consumed once by the next renderFrame to lay
     * everything out again at the new size.
     */
    private static boolean sizeDirty = false;

    /**
     * Synthesized OK and cancel commands from getMenuCommands. commandAction recognises them by
     * identity.
     */
    private PanelCommand okCommand;
    private PanelCommand cancelCommand;

    /**
     * Parallel arrays in which slot i holds a ticker and the time it next wants to run. A null
     * ticker marks a free slot, so at most five animations run at once.
     */
    private Ticker[] animations = new Ticker[5];
    private long[] animationTimes = new long[5];
    /**
     * The two Decorators are swapped on every drawPanel. The one left behind is passed to
     * drawScrollBar as the back buffer.
     */
    private Decorator frontBuffer;
    private Decorator backBuffer;
    /**
     * Set by deferLayout. While it is true, every requestRedraw first resets the viewport to full
     * screen.
     */
    private boolean layoutPending = false;
    private Refresher refresher;
    /**
     * Set by updateSize so that the next renderFrame calls midlet.initLayout exactly once.
     */
    private boolean updatePending = false;

    private PanelCommand[] menuCommands;

    /**
     * Puts the ticker in the first free slot, stamped with the current time so it runs on the
     * Refresher's next pass. It then notifies the Refresher in case it is waiting with no
     * deadline. It returns true when the ticker is already registered, and false only when all
     * five slots are taken.
     */
    public final boolean addAnimation(Ticker ticker) {

        for (int i = 0; i < animations.length; i += 1) {
            if (animations[i] == ticker) {
                return true;
            }
        }

        for (int i = 0; i < animations.length; i += 1) {
            if (animations[i] == null) {

                animations[i] = ticker;
                animationTimes[i] = System.currentTimeMillis();

                synchronized (refresher) {
                    refresher.notify();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Clears every slot holding this ticker. The slot's old time is left in place, but
     * earliestTime and updateAnimations skip null slots.
     */
    public final void removeAnimation(Ticker ticker) {
        for (int i = 0; i < animations.length; i += 1) {

            if (animations[i] == ticker) {
                animations[i] = null;
            }
        }
    }

    public GameView(final GekkoMIDlet midlet) {
        // Passing false keeps game keys delivered through keyPressed instead of suppressing them.
        super(false);

        setFullScreenMode(true);

        this.midlet = midlet;

        // Started here, the Refresher idles in 100 ms sleeps until the canvas is shown.
        // addAnimation relies on this field being non-null.
        this.refresher = new Refresher();
        this.refresher.start();

        setCommandListener(this);

        this.frontBuffer =
                new Decorator(0, 0,
                GekkoMIDlet.getScreenWidth(),
                GekkoMIDlet.getScreenHeight());

        this.backBuffer =
                new Decorator(0, 0,
                GekkoMIDlet.getScreenWidth(),
                GekkoMIDlet.getScreenHeight());
    }

    /**
     * Each time the canvas becomes visible, the size is read again on the next frame, because
     * full-screen mode can change the usable area.
     */
    protected final void showNotify() {
        setFullScreenMode(true);

        sizeDirty = true;

        requestRedraw();
    }

    /**
     * Disables input and restarts the input clock, so key and pointer presses are ignored until
     * PanelManager calls enableInput and for at least 100 ms after. The swap holds the canvas lock
     * so it cannot happen in the middle of a frame.
     */
    protected final void setCurrentPanel(Panel panel) {
        resetInputTime();
        inputEnabled = false;
        synchronized (this) {
            currentPanel = panel;
        }

    }

    /**
     * Blocks the caller in 100 ms steps until the canvas is shown and a Graphics has been fetched,
     * and it does not return while the canvas stays hidden. Once graphics is set and the canvas is
     * shown, it returns at once without fetching again.
     */
    public final void initGraphics() {
        while ((graphics == null) || (!isShown())) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException error) {
                error.printStackTrace();
            }

            graphics = getGraphics();
        }
    }

    private static void resetInputTime() {
        GekkoMIDlet.lastInputTime = System.currentTimeMillis();
    }

    /**
     * Returns the current panel's commands, which may be null, and caches them in menuCommands.
     * When isBlackBerry is true and the panel is not a GamePanel, it appends an OK command with
     * action -6 and a cancel command with action -7, built from the panel's labels. OK is added
     * only when the panel has no commands of its own, while cancel is added whenever its label is
     * non-empty. Example: no panel commands and both labels set gives the two-element array [ok,
     * cancel].
     */
    public final PanelCommand[] getMenuCommands() {
        this.menuCommands = currentPanel.getCommands();

        if ((GekkoMIDlet.isBlackBerry()) && !(currentPanel instanceof GamePanel)) {

            if (this.menuCommands == null) {
                this.menuCommands = new PanelCommand[0];
            }

            if ((currentPanel.okLabel != null) && (currentPanel.okLabel.length() > 0) && (this.menuCommands.length == 0)) {

                this.okCommand =
                        new PanelCommand(currentPanel.okLabel, -6);

                PanelCommand[] all =
                        new PanelCommand[this.menuCommands.length + 1];

                System.arraycopy(this.menuCommands, 0, all, 0, this.menuCommands.length);

                all[this.menuCommands.length] = this.okCommand;

                this.menuCommands = all;
            }

            if ((currentPanel.cancelLabel != null) && (currentPanel.cancelLabel.length() > 0)) {

                this.cancelCommand =
                        new PanelCommand(currentPanel.cancelLabel, -7);

                PanelCommand[] all =
                        new PanelCommand[this.menuCommands.length + 1];

                System.arraycopy(this.menuCommands, 0, all, 0, this.menuCommands.length);

                all[this.menuCommands.length] = this.cancelCommand;

                this.menuCommands = all;
            }
        }

        return this.menuCommands;
    }

    public final boolean hasMenuCommands() {
        this.menuCommands = getMenuCommands();

        return (this.menuCommands != null) && (this.menuCommands.length > 0);
    }

    /**
     * Shows the menu panel without pushing it on the back stack, passing the commands, title and
     * menuData. showWithoutPush makes the current panel its overlay, so going back returns to that
     * panel.
     */
    private void showMenu() {
        if (hasMenuCommands()) {

            this.midlet.getGameEngine().showWithoutPush(
                    "gekkoMenuPanel",
                    new Object[]{this.menuCommands, currentPanel.title, currentPanel.menuData});
        }
    }

    protected final void sizeChanged(int width, int height) {
        sizeDirty = true;

        requestRedraw();
    }

    public final void resetViewport() {
        setViewport(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
    }

    /**
     * Moves only the front buffer. The back buffer keeps its bounds until the next swap or
     * updateSize.
     */
    public final void setViewport(int x, int y, int width, int height) {
        this.frontBuffer.setBounds(x, y, width, height);
    }

    /**
     * Runs on the Refresher thread. With no panel yet, the midlet paints the screen itself.
     * Otherwise the panel is drawn only once the engine reports the transition done, and the menu
     * commands are rebuilt after each drawn frame.
     */
    protected final void renderFrame() {
        initGraphics();

        synchronized (this) {
            checkSizeChanged();

            if (currentPanel == null) {
                this.midlet.paint(graphics);

                if (this.updatePending) {
                    this.midlet.initLayout();
                    this.updatePending = false;
                }
            }
            else {
                if (this.updatePending) {
                    this.midlet.initLayout();
                    this.updatePending = false;
                }

                if ((this.midlet.getGameEngine() != null) && (this.midlet.getGameEngine().isTransitionReady())) {
                    drawPanel(currentPanel);
                    getMenuCommands();
                }

            }

        }

        flushGraphics();

        // Negating the current offsets returns the translation to the origin, so the next frame
        // does not inherit any shift left over from drawing.
        if ((graphics.getTranslateX() != 0) || (graphics.getTranslateY() != 0)) {
            graphics.translate(
                    graphics.getTranslateX() * -1,
                    graphics.getTranslateY() * -1);
        }
    }

    private void checkSizeChanged() {
        if (sizeDirty) {
            sizeDirty = false;
            updateSize();
        }
    }

    /**
     * Copies the canvas size into GekkoMIDlet and, when layout is ready, sets softKeyHeight to a
     * quarter of the width (a 240-wide screen gives 60). It then lays out the current panel and
     * its overlay at full screen and resets both buffers and the viewport.
     */
    private void updateSize() {
        GekkoMIDlet.setScreenWidth(getWidth());
        GekkoMIDlet.setScreenHeight(getHeight());
        System.out.println(" updateSize " + getWidth());
        if (GekkoMIDlet.isLayoutReady()) {
            GekkoMIDlet.softKeyHeight = getWidth() / 4;
        }

        this.updatePending = true;

        if (currentPanel != null) {
            currentPanel.layoutContent();
            currentPanel.layout(graphics, 0, 0,
                    GekkoMIDlet.getScreenWidth(),
                    GekkoMIDlet.getScreenHeight());
        }

        if ((currentPanel != null) && (currentPanel.overlay != null)) {
            currentPanel.overlay.layout(graphics, 0, 0,
                    GekkoMIDlet.getScreenWidth(),
                    GekkoMIDlet.getScreenHeight());
            currentPanel.overlay.layoutContent();
        }

        this.frontBuffer.setBounds(0, 0,
                GekkoMIDlet.getScreenWidth(),
                GekkoMIDlet.getScreenHeight());

        this.backBuffer.setBounds(0, 0,
                GekkoMIDlet.getScreenWidth(),
                GekkoMIDlet.getScreenHeight());

        resetViewport();
    }

    /**
     * Swaps the Decorators so the previous front becomes the back buffer for this frame. It then
     * clears clip state, fills the background over the full screen height and draws the panel
     * tree.
     */
    private void drawPanel(Panel panel) {
        Decorator swap = this.frontBuffer;
        this.frontBuffer = this.backBuffer;
        this.frontBuffer.setBounds(0, 0,
                GekkoMIDlet.getScreenWidth(),
                GekkoMIDlet.getScreenHeight());

        this.backBuffer = swap;

        Clip.reset();

        GekkoMIDlet.fillBackground(graphics, 0, GekkoMIDlet.getScreenHeight());

        drawPanelContents(panel);
    }

    /**
     * Draws the overlay chain first by recursion, so each overlay ends up under the panel that
     * covers it. Each panel is laid out inside its margins, shifted by the border and its vertical
     * offset, then clipped to that area. Its content is drawn through drawScrollBar, followed by
     * its frame, its soft-key labels and, when it scrolls, a thumb.
     */
    private void drawPanelContents(Panel panel) {
        boolean layoutReady = GekkoMIDlet.isLayoutReady();

        // the overlaid panel is drawn first, underneath this one
        if (panel.overlay != null) {
            drawPanelContents(panel.overlay);
        }

        Clip.reset();

        int x = panel.getMargin(Graphics.LEFT);
        int top = getPanelTop(panel);
        panel.setPadding(panel.getPadding());
        int width = panel.getWidth() - (panel.getMargin(Graphics.LEFT) + panel.getMargin(Graphics.RIGHT));
        int height = panel.getHeight() - (panel.getMargin(Graphics.TOP) + panel.getMargin(Graphics.BOTTOM));

        // The height is capped at the smaller of max height minus margins and content height plus
        // insets. Example: maxHeight 300, margins 10 and 10, content 500, insets 4 and 4 gives
        // min(280, 508) = 280.
        panel.layout(graphics,
                x + Panel.getBorder(),
                top + panel.getOffsetY(),
                width,
                Math.min(panel.getMaxHeight() - panel.getMargin(Graphics.TOP) - panel.getMargin(Graphics.BOTTOM), (panel.getContentHeight() + panel.getInset(Graphics.TOP) + panel.getInset(Graphics.BOTTOM))));

        Clip.apply(graphics,
                x + Panel.getBorder(),
                top + panel.getOffsetY(),
                width,
                height);

        // The offset is the panel's on-screen top less its top margin and scroll, so content
        // scrolled by 40 draws 40 pixels higher.
        panel.setScrollOffset(top + panel.getOffsetY() - (panel.getMargin(Graphics.TOP) + panel.getScroll()));

        panel.drawScrollBar(
                graphics,
                x + panel.getInset(Graphics.LEFT) + Panel.getBorder(),
                top + panel.getInset(Graphics.TOP) + panel.getOffsetY() - panel.getScroll(), this.backBuffer);


        Clip.restore(graphics);
        Clip.restore(graphics);

        // Labels always come from currentPanel, so overlays drawn underneath show the top panel's
        // soft-key labels.
        String okLabel = currentPanel.okLabel;
        String cancelLabel = currentPanel.cancelLabel;

        panel.drawFrame(graphics, getTitleX(), getTitleY());

        int labelX = getStatusX();
        int labelY = GekkoMIDlet.getScreenHeight() - panel.getBottomBarHeight() + getStatusY();

        // In the ready layout the labels move to a right-hand column softKeyHeight wide starting
        // at the top, which matches the tap regions in pointerPressed.
        if (layoutReady) {

            labelX = GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getSoftKeyHeight();
            labelY = 0;
        }

        panel.drawLabels(graphics, labelX, labelY, okLabel, cancelLabel, layoutReady);

        if (panel.hasScroll()) {
            int scrollWidth = panel.getScrollBarWidth();

            Rect rect = panel.getScrollBarBounds(
                    graphics,
                    x + width + Panel.getBorder(),
                    top + panel.getOffsetY(),
                    scrollWidth,
                    height);

            int trackSpan =
                    panel.getHeight() - panel.getMargin(Graphics.TOP) - panel.getMargin(Graphics.BOTTOM);
            int scrollRange =
                    panel.getScrollRange() + panel.getInset(Graphics.TOP) + panel.getInset(Graphics.BOTTOM);
            int rx = rect.getX();
            int ry = rect.getY();
            int rw = rect.getWidth();

            // The thumb is the track scaled by visible over total: track 200 and range 800 give
            // 200*200/800 = 50. Scroll 300 out of 800-200 = 600 gives an offset of
            // (200-50)*300/600 = 75.
            int thumbHeight = trackSpan * trackSpan / scrollRange;
            int thumbOffset = (trackSpan - thumbHeight) * panel.getScroll() / (scrollRange - trackSpan);

            panel.drawScrollThumb(
                    graphics,
                    rx + Panel.getBorder(),
                    ry + panel.getOffsetY() + thumbOffset,
                    rw,
                    thumbHeight);

            panel.setThumbHeight(thumbHeight);
        }
    }

    /**
     * With the TOP flag the margin-adjusted top is used, with VCENTER the max height is centred in
     * the panel height, and otherwise the panel is bottom-aligned. Both non-top cases are clamped
     * to at least the top. Example: top 0, margin 10, height 320 and maxHeight 200 give 10+160-100
     * = 70 centred, and 10+120 = 130 bottom-aligned.
     */
    private static int getPanelTop(Panel panel) {
        int top = panel.getTop() + panel.getMargin(Graphics.TOP);

        if ((panel.getFlags() & Graphics.TOP) == Graphics.TOP) {
            return top;
        }

        if ((panel.getFlags() & Graphics.VCENTER) == Graphics.VCENTER) {
            return Math.max(top,
                    panel.getTop() + panel.getMargin(Graphics.TOP) + (panel.getHeight() / 2 - panel.getMaxHeight() / 2));
        }

        return Math.max(top, panel.getTop() + panel.getMargin(Graphics.TOP) + panel.getHeight() - panel.getMaxHeight());
    }

    /**
     * The array order x, y, width, height is the order restoreClip reads back.
     */
    public static int[] saveClip() {
        return new int[]{
                    graphics.getClipX(),
                    graphics.getClipY(),
                    graphics.getClipWidth(),
                    graphics.getClipHeight()
                };
    }

    public static void restoreClip(int[] clip) {
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Drops keys while input is disabled or within 100 ms of the last input reset, so a key held
     * during a panel switch does not act on the new panel. Exceptions from key translation or
     * handling are printed and swallowed.
     */
    public final void keyPressed(int keyCode) {

        System.currentTimeMillis();

        if ((!inputEnabled) || (System.currentTimeMillis() - GekkoMIDlet.lastInputTime <= 100)) {
            return;
        }

        try {
            dispatchAction(GekkoMIDlet.translateKey(this, keyCode), keyCode);
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Action -6 opens the menu when there are menu commands and the title is non-empty. Otherwise
     * -6, -7 and FIRE from any key but 5 are debounced to one per 250 ms, while all other actions
     * go straight through. Example: two FIRE presses 100 ms apart lead to only the first being
     * handled.
     */
    public final void dispatchAction(int action, int keyCode) {

        if (action == -6 &&
                hasMenuCommands() && currentPanel.title.length() > 0) {
            showMenu();
        }
        else if (((action == FIRE) && (keyCode != KEY_NUM5)) ||
                        (action == -6) ||
                        (action == -7)) {

            if (System.currentTimeMillis() - 250L > lastKeyTime) {

                lastKeyTime = System.currentTimeMillis();

                currentPanel.handleKey(keyCode, action);
            }

        }
        else {
            currentPanel.handleKey(keyCode, action);
        }

        // The panel sets refreshRequested when the midlet needs to update the screen after the
        // key.
        if (currentPanel.refreshRequested) {
            this.midlet.updateScreen();
        }
    }

    /**
     * Uses the same 100 ms gate and input gate as keys. In the ready layout, taps in the right
     * column act as cancel in its top fifth and OK in its bottom fifth. Example: on a 320-high
     * screen, y 40 is cancel (below 64), y 300 is OK (above 256), and taps in between do nothing.
     * Otherwise bottom-bar taps act as OK on the left half and cancel on the right half.
     */
    public final void pointerPressed(int x, int y) {

        if (!GekkoMIDlet.scaled) {
            GekkoMIDlet.scaled = true;
        }

        System.currentTimeMillis();
        if ((System.currentTimeMillis() - GekkoMIDlet.lastInputTime <= 100) || (!inputEnabled)) {
            return;
        }

        if ((GekkoMIDlet.isLayoutReady()) && (x > GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getSoftKeyHeight())) {
            if (y > 0 && y < GekkoMIDlet.getScreenHeight() / 5) {
                dispatchAction(-7, -7);
            }
            else if (y > GekkoMIDlet.getScreenHeight() - GekkoMIDlet.getScreenHeight() / 5) {
                dispatchAction(-6, -6);
            }
        }
        else if (y > GekkoMIDlet.getScreenHeight() - currentPanel.getBottomBarHeight()) {
            if (x < GekkoMIDlet.getScreenWidth() / 2) {
                dispatchAction(-6, -6);
            }
            else {
                dispatchAction(-7, -7);
            }

        }
        else {
            currentPanel.handlePointerPressed(x, y);
        }

        if (currentPanel.refreshRequested) {
            this.midlet.updateScreen();
        }
    }

    /**
     * Drags at or above the panel top, in the bottom bar or in the soft-key column are ignored, so
     * those areas never scroll content. Unlike presses, drags are not gated on inputEnabled.
     */
    public final void pointerDragged(int x, int y) {

        System.currentTimeMillis();

        if ((y <= currentPanel.getTop()) ||
                (y >= GekkoMIDlet.getScreenHeight() - currentPanel.getBottomBarHeight())) {
            return;
        }

        if ((GekkoMIDlet.isLayoutReady()) && (x >= GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getSoftKeyHeight())) {
            return;
        }

        currentPanel.handlePointerDragged(x, y);
    }

    /**
     * Releases are always forwarded, so a panel sees the end of a drag even while input is
     * disabled.
     */
    public final void pointerReleased(int x, int y) {
        currentPanel.handlePointerReleased(x, y);
    }

    public final void keyRepeated(int keyCode) {
        if (keyRepeatEnabled) {
            keyPressed(keyCode);
        }
    }

    public static void disableInput() {
        inputEnabled = false;
    }

    public static void enableInput() {
        inputEnabled = true;
    }

    /**
     * The cast requires every command added to this canvas to be a PanelCommand. Cancel and OK,
     * whether by action or as the synthesized commands, become key -7 and key -6, and the screen
     * is always updated afterwards.
     */
    public final void commandAction(Command command, Displayable displayable) {
        int action = ((PanelCommand) command).getAction();

        if ((action == -7) || (command == this.cancelCommand)) {
            currentPanel.handleKey(-7, -7);
        }
        else if ((action == -6) || (command == this.okCommand)) {
            currentPanel.handleKey(-6, -6);
        }
        else {
            currentPanel.handleCommand((PanelCommand) command);
        }

        this.midlet.updateScreen();
    }

    private static int getTitleX() {
        return titleX;
    }

    private static int getTitleY() {
        return titleY;
    }

    private static int getStatusX() {
        return statusX;
    }

    private static int getStatusY() {
        return statusY;
    }

    /**
     * Only wakes the Refresher, so drawing happens on that thread rather than on the caller's.
     */
    protected final void requestRedraw() {
        if (this.layoutPending) {
            resetViewport();
        }

        this.refresher.wake();
    }

    /**
     * Called by DeviceFixes on some devices so that every redraw resets the viewport first.
     */
    public final void deferLayout() {
        this.layoutPending = true;
    }

    // Background thread that steps animations and repaints the canvas while it is shown.
    private final class Refresher extends Thread {
        private final GameView canvas;
        /**
         * A pending flag that wake sets and renderIfPending clears.
         */
        private boolean redrawPending;

        Refresher() {
            super("Refresher");
            this.canvas = GameView.this;
        }

        /**
         * The flag is set before notifying, so a Refresher about to wait sees it through the
         * locked check in waitUntil.
         */
        public final void wake() {
            this.redrawPending = true;

            synchronized (this) {
                this.notify();
            }
        }

        /**
         * Each pass steps due animations, notes the earliest next time, renders if a redraw was
         * requested, then waits until that time or a wake. While the canvas is hidden it only
         * polls every 100 ms.
         */
        public final void run() {
            while (true) {

                if (isShown()) {

                    updateAnimations();

                    long wakeTime = earliestTime();

                    renderIfPending();

                    waitUntil(wakeTime);
                }
                else {
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException error) {
                        error.printStackTrace();
                    }
                }
            }
        }

        /**
         * The flag is cleared before rendering, so a wake that arrives during the frame schedules
         * one more.
         */
        private void renderIfPending() {
            if (this.redrawPending) {
                this.redrawPending = false;

                try {
                    canvas.renderFrame();
                }
                catch (Throwable error) {
                    error.printStackTrace();
                    recoverFromError();
                }
            }
        }

        /**
         * After a failed frame it pauses 10 ms, resets the viewport and requests another frame, so
         * an error that keeps happening is retried about every 10 ms.
         */
        private void recoverFromError() {
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException error) {
                error.printStackTrace();
            }

            try {
                canvas.resetViewport();
            }
            catch (Exception error) {
                error.printStackTrace();
            }

            this.redrawPending = true;
        }

        /**
         * A time of -1 means no animation is registered, so it waits until notified. Otherwise it
         * waits out the gap to that time and skips gaps of 5 ms or less. A pending redraw skips
         * waiting, and an interrupt just ends the wait.
         */
        private void waitUntil(long time) {
            if (this.redrawPending) {
                return;
            }
            try {
                if (time == -1) {
                    synchronized (this) {
                        if (!this.redrawPending) {
                            wait();
                        }
                    }
                    return;
                }
                long delay;

                if ((delay = time - System.currentTimeMillis()) > 5) {
                    synchronized (this) {
                        wait(delay);
                    }
                }
            }
            catch (InterruptedException error) {
            }
        }

        /**
         * Returns the smallest next time over occupied slots, or -1 when none is occupied. A time
         * already past gives waitUntil a negative delay, so no wait happens.
         */
        private long earliestTime() {
            long earliest = -1;

            for (int i = 0; i < GameView.this.animations.length; i += 1) {
                if (GameView.this.animations[i] == null) {
                    continue;
                }

                if ((earliest == -1) || (GameView.this.animationTimes[i] < earliest)) {
                    earliest = GameView.this.animationTimes[i];
                }
            }

            return earliest;
        }

        /**
         * Steps each ticker due within 5 ms and stores the time returned by nextTime as its next
         * run. Stepping holds the canvas lock so it never overlaps renderFrame.
         */
        private void updateAnimations() {
            for (int i = 0; i < GameView.this.animations.length; i += 1) {
                if ((GameView.this.animations[i] == null) || ((GameView.this.animationTimes[i] - 5) >= System.currentTimeMillis())) {
                    continue;
                }

                try {
                    synchronized (this.canvas) {
                        GameView.this.animationTimes[i] = GameView.this.animations[i].nextTime();
                    }
                }
                catch (NullPointerException error) {
                    // An NPE after removeAnimation cleared the slot mid-step is ignored, and one
                    // while the slot is still set is printed.
                    if (GameView.this.animations[i] != null) {
                        error.printStackTrace();
                    }
                }
                catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        }
    }
}
