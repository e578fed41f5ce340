package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Draw {
	// Sprite.draw's transform bits: 1 mirrors x, 2 mirrors y, 4 swaps the axes.
	private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
		Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT270};

	/**
	 * Draws the whole transformed image with its top-left corner at x, y; the caller's clip picks
	 * the part.
	 */
	public static void drawRotated(Graphics g, Image image, int x, int y, int transform) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORMS[transform & 7], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
