/*
 * Parses one sprite's binary tables and draws its frames from a shared image. read must run first
 * to fill the rectangle, part, box and state tables from the stream. loadImage then binds the
 * image from MainGameCanvas.spriteImages by spriteId, and draw uses it. getStateFrame turns a
 * state and tick into a frame index that can be passed to draw. draw logs any exception, such as a
 * missing image or a bad index, and returns without rethrowing.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Draw;

/**
 * Holds one sprite's rectangle table, frame part lists and per-state frame lists, and draws a
 * frame by clipping the shared image to each part in turn.
 */
public final class Sprite {
	/**
	 * Four shorts per source rectangle: x, y, width, height within image.
	 */
	short[] sourceRects;
	/**
	 * Eight shorts per frame, stored at frame * 8.
	 */
	short[] boxes;
	/**
	 * Per frame, four shorts per part: source rectangle index, transform bits, x offset and y
	 * offset from the draw centre.
	 */
	short[][] frameParts;
	short[][] stateFrames;
	short[] stateFrameCounts;
	/**
	 * Four shorts per state, stored at state * 4.
	 */
	short[] motions;
	Image image;
	int spriteId;
	int sequence;
	private int scratchA = 0;
	private int scratchB = 0;
	private int scratchC = 0;
	private boolean flagged = false;

	public Sprite() {
		this.spriteId = -1;
		this.sequence = -1;
	}

	public final void read(DataInputStream in, int id) throws IOException {
		// The stored id is skipped; the id passed by the caller is used.
		in.readShort();
		this.spriteId = id;
		// The stream gives a rectangle count, so 10 rectangles make a 40-short array.
		this.sourceRects = new short[in.readShort() << 2];

		int i;
		for(i = 0; i < this.sourceRects.length; ++i) {
			this.sourceRects[i] = in.readShort();
		}

		i = in.readShort();
		// The frame count sizes both the box table (8 per frame) and the part lists.
		this.boxes = new short[i << 3];
		this.frameParts = new short[i][];

		short size;
		int j;
		for(i = 0; i < this.frameParts.length; ++i) {
			size = in.readShort();
			// A part count of 3 gives 12 shorts, four per part.
			this.frameParts[i] = new short[size << 2];

			for(j = 0; j < this.frameParts[i].length; ++j) {
				this.frameParts[i][j] = in.readShort();
			}

			for(j = 0; j < 8; ++j) {
				this.boxes[(i << 3) + j] = in.readShort();
			}
		}

		i = in.readShort();
		this.stateFrameCounts = new short[i];
		this.stateFrames = new short[i][];
		this.motions = new short[i << 2];

		for(i = 0; i < this.stateFrameCounts.length; ++i) {
			size = in.readShort();
			this.stateFrameCounts[i] = size;
			// Frame lists are stored as pairs, so a list of 5 frames takes 10 shorts; 4 motion
			// shorts per list follow it in the stream.
			this.stateFrames[i] = new short[size << 1];

			for(j = 0; j < this.stateFrames[i].length; ++j) {
				this.stateFrames[i][j] = in.readShort();
			}

			for(j = 0; j < 4; ++j) {
				this.motions[(i << 2) + j] = in.readShort();
			}
		}

	}

	/**
	 * Several ids share one image slot, such as 36 to 41 using slot 36; any other id indexes
	 * spriteImages directly. Always returns true.
	 */
	final boolean loadImage() {
		if(this.spriteId >= 36 && this.spriteId <= 41) {
			this.image = MainGameCanvas.spriteImages[36];
		} else if(this.spriteId >= 31 && this.spriteId <= 33) {
			this.image = MainGameCanvas.spriteImages[31];
		} else if(this.spriteId == 0 || this.spriteId == 5 || this.spriteId == 44 || this.spriteId == 48 || this.spriteId == 49 || this.spriteId == 113 || this.spriteId == 11) {
			this.image = MainGameCanvas.spriteImages[0];
		} else if(this.spriteId != 1 && this.spriteId != 6 && this.spriteId != 7 && this.spriteId != 8 && this.spriteId != 9 && this.spriteId != 10) {
			if(this.spriteId != 20 && this.spriteId != 22) {
				this.image = MainGameCanvas.spriteImages[this.spriteId];
			} else {
				this.image = MainGameCanvas.spriteImages[22];
			}
		} else {
			this.image = MainGameCanvas.spriteImages[1];
		}

		return true;
	}

	/**
	 * Returns the frame shown at the state's tick (the pair's even slot), or -1 when either index is
	 * out of range.
	 */
	public final int getStateFrame(int state, int tick) {
		if(state >= 0 && state < this.stateFrameCounts.length) {
			if(tick >= 0 && tick < this.stateFrameCounts[state]) {
				return this.stateFrames[state][tick << 1];
			}else{
				return -1;
			}
		}else{
			return -1;
		}
	}

	/**
	 * Draws frame startIndex with its parts placed around (centerX, centerY); flipX and flipY
	 * mirror both the offsets and each part's image.
	 */
	public final void draw(int centerX, int centerY, boolean flipX, boolean flipY, int startIndex) {
		try {
			short[] parts = this.frameParts[startIndex];
			int imgW = this.image.getWidth();
			int imgH = this.image.getHeight();

			int i;
			int srcIdx;
			int modifiers;
			for(i = 0; i < parts.length; i += 4) {
				// A part stores a rectangle index, so index 3 reads sourceRects[12..15].
				srcIdx = parts[i] << 2;
				// transform bits: 1 mirrors horizontally, 2 mirrors vertically, 4 swaps the axes
				modifiers = parts[i + 1];
				int sx = this.sourceRects[srcIdx];
				int sy = this.sourceRects[srcIdx + 1];
				int sw = this.sourceRects[srcIdx + 2];
				int sh = this.sourceRects[srcIdx + 3];
				// Width and height are trimmed to the image edge; a rectangle wholly outside ends
				// with a size of 0 or less and is skipped below.
				if(sx + sw > imgW) {
					sw = imgW - sx;
				}

				if(sy + sh > imgH) {
					sh = imgH - sy;
				}

				if(sw > 0 && sh > 0) {
					int dx = centerX;
					int dy = centerY;
					int drawW;
					int drawH;
					// A flip negates the offset and toggles the mirror bit, so flipping a part
					// that is already mirrored draws it unmirrored.
					if(flipX) {
						dx = centerX - parts[i + 2];
						modifiers ^= 1;
					} else {
						dx = centerX + parts[i + 2];
					}

					if(flipY) {
						dy = centerY - parts[i + 3];
						modifiers ^= 2;
					} else {
						dy = centerY + parts[i + 3];
					}

					// With bit 4 the axes swap, so a 10x20 source part takes 20 by 10 on screen,
					// and the anchor shift uses the swapped size.
					if((modifiers & 4) != 0) {
						if((modifiers & 1) == 0) {
							dx -= sh;
						}

						if((modifiers & 2) != 0) {
							dy -= sw;
						}

						drawW = sh;
						drawH = sw;
					} else {
						if((modifiers & 1) != 0) {
							dx -= sw;
						}

						if((modifiers & 2) != 0) {
							dy -= sh;
						}

						drawW = sw;
						drawH = sh;
					}

					// The whole image is drawn at (dx - sx, dy - sy) under a clip at (dx, dy), so
					// sx and sy must be moved to where the part lands in the transformed image.
					// For bit 1 with imgW 100, sx 10 and sw 20, the part starts at x 70.
					int origX = sx;
					int origY = sy;
					switch(modifiers) {
					case 1:
						sx = imgW - sx - sw;
						break;
					case 2:
						sy = imgH - sy - sh;
						break;
					case 3:
						sx = imgW - sx - sw;
						sy = imgH - sy - sh;
						break;
					case 4:
						sx = imgH - origY - sh;
						sy = origX;
						break;
					case 5:
						sx = origY;
						sy = origX;
						break;
					case 6:
						sx = imgH - origY - sh;
						sy = imgW - origX - sw;
						break;
					case 7:
						sx = origY;
						sy = imgW - origX - sw;
						break;
					default:
						// Any other value is drawn untransformed.
						modifiers = 0;
					}

					// Parts wholly above or below the 320-pixel screen are skipped. One that
					// starts at dy -5 with height 20 gets a clip from y 0 with height 15.
					if(dy + drawH >= 0 && dy < 320) {
						if(dy < 0) {
							GameBase.graphics.setClip(dx, 0, drawW, drawH + dy);
							GameBase.graphics.clipRect(dx, 0, drawW, drawH + dy);
						} else if(dy + drawH > 320) {
							GameBase.graphics.setClip(dx, dy, drawW, 320 - dy);
							GameBase.graphics.clipRect(dx, dy, drawW, 320 - dy);
						} else {
							GameBase.graphics.setClip(dx, dy, drawW, drawH);
							GameBase.graphics.clipRect(dx, dy, drawW, drawH);
						}

						if(modifiers == 0) {
							GameBase.graphics.drawImage(this.image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
						} else {
							Draw.drawRotated(GameBase.graphics, this.image, dx - sx, dy - sy, modifiers);
						}
					}
				}
			}

		} catch (Exception e) {
			// The message includes spriteId so a bad sprite can be found; drawing stops at the
			// failing part.
			System.out.println("\u9519\u8bef ID = " + this.spriteId + e);
		}
	}
}
