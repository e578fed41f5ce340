package main;

import javax.microedition.lcdui.Graphics;

import unnamed.Metrics;
import unnamed.TextDraw;

/**
 * The texts drawn over the stage: damage numbers rising from a map point, notice lines at the
 * bottom, a floating line over the player and a message box.
 */
public final class Dialog {
	static final int DAMAGE_TICKS = 12;
	static final int TEXT_TICKS = 50;
	// per number: map x, map y, value, ticks left
	final int[][] damage = new int[16][4];
	final String[] notices = new String[3];
	final int[] noticeTicks = new int[3];
	String floating;
	int floatingTicks;
	String message;
	int messageTicks;

	/**
	 * Takes the free entry, or the oldest one when all are showing.
	 */
	public void showDamage(int x, int y, int value) {
		int slot = 0;
		for(int i = 0; i < this.damage.length; ++i) {
			if(this.damage[i][3] < this.damage[slot][3]) {
				slot = i;
			}
		}

		this.damage[slot][0] = x;
		this.damage[slot][1] = y;
		this.damage[slot][2] = value;
		this.damage[slot][3] = DAMAGE_TICKS;
	}

	/**
	 * New lines push the older ones up; the oldest drops off.
	 */
	void showNotice(String text) {
		for(int i = this.notices.length - 1; i > 0; --i) {
			this.notices[i] = this.notices[i - 1];
			this.noticeTicks[i] = this.noticeTicks[i - 1];
		}

		this.notices[0] = text;
		this.noticeTicks[0] = TEXT_TICKS;
	}

	void clear() {
		for(int i = 0; i < this.damage.length; ++i) {
			this.damage[i][3] = 0;
		}

		for(int i = 0; i < this.notices.length; ++i) {
			this.noticeTicks[i] = 0;
		}

		this.floatingTicks = 0;
		this.messageTicks = 0;
	}

	/**
	 * Draws one frame and counts every timer down by one tick.
	 */
	void draw(Graphics g, Actor player) {
		for(int i = 0; i < this.damage.length; ++i) {
			int[] d = this.damage[i];
			if(d[3] > 0) {
				int rise = (DAMAGE_TICKS - d[3]) * 2;
				TextDraw.drawText(g, String.valueOf(d[2]), d[0] - GameBase.scrollX, d[1] - GameBase.scrollY - rise - Metrics.lineHeight, 0xffff00, 1, Graphics.TOP | Graphics.HCENTER);
				--d[3];
			}
		}

		for(int i = 0; i < this.notices.length; ++i) {
			if(this.noticeTicks[i] > 0) {
				TextDraw.drawText(g, this.notices[i], -1, 280 - (i + 1) * Metrics.lineHeight, 0xffffff, 1, 0);
				--this.noticeTicks[i];
			}
		}

		if(this.floatingTicks > 0) {
			int y = (player.posY >> 8) - GameBase.scrollY - 70 - (TEXT_TICKS - this.floatingTicks);
			TextDraw.drawText(g, this.floating, (player.posX >> 8) - GameBase.scrollX, y, 0x80ff80, 1, Graphics.TOP | Graphics.HCENTER);
			--this.floatingTicks;
		}

		if(this.messageTicks > 0) {
			int h = Metrics.lineHeight + 16;
			g.setColor(0x202060);
			g.fillRect(10, 120, 220, h);
			g.setColor(0xffffff);
			g.drawRect(10, 120, 219, h - 1);
			TextDraw.drawText(g, this.message, -1, 128, 0xffff80, 0, 0);
			--this.messageTicks;
		}
	}
}
