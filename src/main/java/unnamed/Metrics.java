/*
 * Holds one medium system font and its line height for text drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Metrics {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int lineHeight = font.getHeight();
}
