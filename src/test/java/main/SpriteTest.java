/*
 * Checks Sprite's pixel placement by drawing into an offscreen 40x80 image and reading the pixels
 * back. The emulator host starts once and is paused. Each test then draws through render with the
 * anchor at (20, 60).
 */
package main;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
	@BeforeClass
	public static void host() throws Exception {
		// Image and Graphics need the emulator's device, so the host is started before any test
		// runs.
		Play.start();
		cMIDlet.instance.pauseApp();
	}

	private static int[] render(Sprite sprite, boolean flipX, int frame) {
		Image canvas = Image.createImage(40, 80);
		// Points the shared GameBase.graphics at the fresh image before drawing.
		GameBase.graphics = canvas.getGraphics();
		sprite.draw(20, 60, flipX, false, frame);
		int[] rgb = new int[40 * 80];
		canvas.getRGB(rgb, 0, 40, 0, 0, 40, 80);
		return rgb;
	}

	@Test
	public void shippedFrameIsMirroredByFacing() throws Exception {
		Sprite player = new Sprite();
		player.read(new DataInputStream(getClass().getResourceAsStream("/data/s0.bin")), 0);
		MainGameCanvas.spriteImages[0] = Image.createImage("/img/0.png");
		assertTrue(player.loadImage());
		// The hurt frame's part starts 8 px left of the feet and is 26 px wide.
		int hurt = player.getStateFrame(4, 0);
		short[] part = player.frameParts[hurt];
		// The left edge is anchor x 20 plus the part's x offset. The width is entry 2 of the
		// part's source rect (index part[0] * 4), so right is the last filled column.
		int left = 20 + part[2];
		int right = left + player.sourceRects[(part[0] << 2) + 2] - 1;
		int[] plain = render(player, false, hurt);
		int[] mirrored = render(player, true, hurt);
		// Pixel (0, 0) is taken as the background colour.
		int white = plain[0];
		assertNotEquals(white, plain[50 * 40 + left]);
		assertNotEquals(white, plain[50 * 40 + right]);
		assertEquals(white, plain[50 * 40 + left - 1]);
		// Mirroring maps column c to 40 - c - 1. For left 12 and right 37 that gives 27 and 2, so
		// column 1 must stay background.
		assertNotEquals(white, mirrored[50 * 40 + 40 - left - 1]);
		assertNotEquals(white, mirrored[50 * 40 + 40 - right - 1]);
		assertEquals(white, mirrored[50 * 40 + 40 - right - 2]);
	}

	@Test
	public void everyTransformPutsTheMarkedCornerWhereSpriteDrawComputes() throws Exception {
		// A 3x2 image whose top-left pixel is red, drawn as one part with each transform.
		Image image = Image.createRGBImage(new int[]{0xffff0000, 0xff0000ff, 0xff0000ff, 0xff0000ff, 0xff0000ff, 0xff0000ff}, 3, 2, false);
		// Expected red pixel (x, y) for each transform 0-7.
		int[][] expected = {{20, 60}, {19, 60}, {20, 59}, {19, 59}, {19, 60}, {20, 60}, {19, 59}, {20, 59}};
		for(int t = 0; t < 8; ++t) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			short[] data = {99, 1, 0, 0, 3, 2, 1, 1, 0, (short)t, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			for(int i = 0; i < data.length; ++i) {
				out.writeShort(data[i]);
			}
			Sprite sprite = new Sprite();
			sprite.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 99);
			sprite.image = image;
			int[] rgb = render(sprite, false, 0);
			int reds = 0;
			for(int i = 0; i < rgb.length; ++i) {
				// Masks off alpha so only the colour is compared.
				if((rgb[i] & 0xffffff) == 0xff0000) {
					++reds;
					// The index is x + y * 40. For example, transform 3 expects 19 + 59 * 40 =
					// 2379.
					assertEquals("transform " + t, expected[t][0] + expected[t][1] * 40, i);
				}
			}
			// Exactly one red pixel must appear.
			assertEquals("transform " + t, 1, reds);
		}
	}
}
