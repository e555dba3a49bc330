package ValdeLia;

import java.awt.Rectangle;

/**
 * One region of interest of an item, a rectangle in screen pixels.
 */
public class ROI {
    private final Rectangle theRect;

    public ROI(int x, int y, int width, int height) {
        theRect = new Rectangle(x, y, width, height);
    }

    public final Rectangle getRect() {
        return theRect;
    }

    /**
     * Edges follow Rectangle.contains: the left and top edges are inside, the right and bottom
     * edges outside.
     */
    public final boolean withinROI(int x, int y) {
        return theRect.contains(x, y);
    }

    public final String showROI() {
        return theRect.x + "\t" + theRect.y + "\t" + theRect.width + "\t" + theRect.height;
    }
}
