package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	/**
	 * Returns the image at path, or null after printing the failure.
	 */
	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("image " + path + " = " + e);
			return null;
		}
	}
}
