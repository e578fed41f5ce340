package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Draw;

/**
 * Holds one sprite's rectangle table, frame part lists and point lists, and draws a frame by
 * clipping the shared image to each part in turn.
 */
public final class Sprite {
	short[] sourceRects;
	short[] offsets;
	short[][] frameParts;
	short[][] pointTable;
	short[] pointCounts;
	short[] anchors;
	Image image;
	int frameId;
	int sequence;
	private int scratchA = 0;
	private int scratchB = 0;
	private int scratchC = 0;
	private boolean flagged = false;

	public Sprite() {
		int[][] sizes = new int[][]{new int[4], new int[4], new int[4], new int[4]};
		sizes[0][2] = 85;
		sizes[0][3] = 21;
		sizes[1][2] = 85;
		sizes[1][3] = 21;
		sizes[2][2] = 85;
		sizes[2][3] = 8;
		sizes[3][2] = 85;
		sizes[3][3] = 8;
		this.frameId = -1;
		this.sequence = -1;
	}

	public final void read(DataInputStream in, int id) throws IOException {
		// This short only advances the stream; the id passed by the caller replaces it on the next
		// line.
		this.frameId = in.readShort();
		this.frameId = id;
		// Each rectangle takes 4 shorts (x, y, width, height), so 3 rectangles give 12 entries.
		this.sourceRects = new short[in.readShort() << 2];

		int rectCount;
		for(rectCount = 0; rectCount < this.sourceRects.length; ++rectCount) {
			this.sourceRects[rectCount] = in.readShort();
		}

		rectCount = in.readShort();
		// Every frame stores 8 extra shorts here, at index frame * 8, read after its part list.
		this.offsets = new short[rectCount << 3];
		this.frameParts = new short[rectCount][];

		short size;
		int scalar;
		for(rectCount = 0; rectCount < this.frameParts.length; ++rectCount) {
			size = in.readShort();
			// Each part takes 4 shorts: rectangle index, transform bits, x offset and y offset
			// from the sprite's centre.
			this.frameParts[rectCount] = new short[size << 2];

			for(scalar = 0; scalar < this.frameParts[rectCount].length; ++scalar) {
				this.frameParts[rectCount][scalar] = in.readShort();
			}

			for(scalar = 0; scalar < 8; ++scalar) {
				this.offsets[(rectCount << 3) + scalar] = in.readShort();
			}
		}

		rectCount = in.readShort();
		this.pointCounts = new short[rectCount];
		this.pointTable = new short[rectCount][];
		this.anchors = new short[rectCount << 2];

		for(rectCount = 0; rectCount < this.pointCounts.length; ++rectCount) {
			size = in.readShort();
			this.pointCounts[rectCount] = size;
			// Points are stored as x,y pairs, so a list of 5 points takes 10 shorts; 4 anchor
			// shorts per list follow it in the stream.
			this.pointTable[rectCount] = new short[size << 1];

			for(scalar = 0; scalar < this.pointTable[rectCount].length; ++scalar) {
				this.pointTable[rectCount][scalar] = in.readShort();
			}

			for(scalar = 0; scalar < 4; ++scalar) {
				this.anchors[(rectCount << 2) + scalar] = in.readShort();
			}
		}

	}

	/**
	 * Several ids share one image slot, such as 36 to 41 using slot 36; any other id indexes
	 * monsterImages directly. Always returns true.
	 */
	final boolean loadImage() {
		if(this.frameId >= 36 && this.frameId <= 41) {
			this.image = MainGameCanvas.monsterImages[36];
		} else if(this.frameId >= 31 && this.frameId <= 33) {
			this.image = MainGameCanvas.monsterImages[31];
		} else if(this.frameId == 0 || this.frameId == 5 || this.frameId == 44 || this.frameId == 48 || this.frameId == 49 || this.frameId == 113 || this.frameId == 11) {
			this.image = MainGameCanvas.monsterImages[0];
		} else if(this.frameId != 1 && this.frameId != 6 && this.frameId != 7 && this.frameId != 8 && this.frameId != 9 && this.frameId != 10) {
			if(this.frameId != 20 && this.frameId != 22) {
				this.image = MainGameCanvas.monsterImages[this.frameId];
			} else {
				this.image = MainGameCanvas.monsterImages[22];
			}
		} else {
			this.image = MainGameCanvas.monsterImages[1];
		}

		return true;
	}

	/**
	 * Returns the x value of the point (its even slot), or -1 when either index is out of range.
	 */
	public final int getPoint(int frameIndex, int pointIndex) {
		if(frameIndex >= 0 && frameIndex < this.pointCounts.length) {
			if(pointIndex >= 0 && pointIndex < this.pointCounts[frameIndex]) {
				return this.pointTable[frameIndex][pointIndex << 1];
			}else{
				return -1;
			}
		}else{
			return -1;
		}
	}

	/**
	 * startIndex picks the frame; any exception, such as a bad index or a null image, is printed
	 * and the frame is skipped.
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
				srcIdx = parts[i] << 2;
				// transform bits: 1 mirrors horizontally, 2 mirrors vertically, 4 swaps the axes
				modifiers = parts[i + 1];
				int sx = this.sourceRects[srcIdx];
				int sy = this.sourceRects[srcIdx + 1];
				int sw = this.sourceRects[srcIdx + 2];
				int sh = this.sourceRects[srcIdx + 3];
				// Rectangles that run past the image edge are cut back; a part left with no width
				// or height is not drawn.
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
					// Flipping the whole sprite mirrors the part's offset and toggles the matching
					// mirror bit.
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

					// With the axes swapped the part is sh wide and sw high; for sw=10, sh=20 and
					// no horizontal mirror, dx moves left by 20.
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

					// The whole image is placed at (dx - sx, dy - sy) and the clip shows only the
					// part, so sx and sy are recomputed as the part's corner in the transformed
					// image.
					int tw = sx;
					int ty = sy;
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
						sx = imgH - ty - sh;
						sy = tw;
						break;
					case 5:
						sx = ty;
						sy = tw;
						break;
					case 6:
						sx = imgH - ty - sh;
						sy = imgW - tw - sw;
						break;
					case 7:
						sx = ty;
						sy = imgW - tw - sw;
						break;
					// Unknown transform values are drawn untransformed.
					default:
						modifiers = 0;
					}

					// Parts wholly above row 0 or below row 320 are skipped; the clip is trimmed
					// to those rows.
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
			System.out.println("\u9519\u8bef ID = " + this.frameId + e);
		}
	}
}
