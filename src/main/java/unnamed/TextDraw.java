package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text with a dark outline, so it reads on any background.
 */
public final class TextDraw {
	/**
	 * x -1 centres the text on the 240 px screen. outline is the width in pixels of the dark rim
	 * drawn around the text first; 0 draws the text alone.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int colour, int outline, int anchor) {
		g.setFont(Metrics.font);
		if(x == -1) {
			x = 120;
			anchor = Graphics.TOP | Graphics.HCENTER;
		}

		if(outline > 0) {
			g.setColor(0);
			g.drawString(text, x - outline, y, anchor);
			g.drawString(text, x + outline, y, anchor);
			g.drawString(text, x, y - outline, anchor);
			g.drawString(text, x, y + outline, anchor);
		}

		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * The soft-key labels: left at the bottom-left corner, right at the bottom-right corner of a
	 * width x height screen. A null label is left out.
	 */
	public static void drawChoices(Graphics g, String left, String right, int width, int height, int outline) {
		int y = height - Metrics.lineHeight - 2;
		if(left != null) {
			drawText(g, left, 4, y, 0xffffff, outline, Graphics.TOP | Graphics.LEFT);
		}

		if(right != null) {
			drawText(g, right, width - 4, y, 0xffffff, outline, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
