package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the WAV resources under /sound/ through MMAPI: looping music on one player, effects on
 * another.
 */
public final class SoundPlayer {
	private Player music;
	private Player effect;
	private int effectPriority;

	/**
	 * A looping sound replaces the music. Any other sound is an effect with priority n: it cuts a
	 * running effect only when n is at least that effect's priority.
	 */
	public void play(String name, boolean loop, int n) {
		if(!loop && this.effect != null && this.effect.getState() == Player.STARTED && n < this.effectPriority) {
			return;
		}

		try {
			InputStream in = this.getClass().getResourceAsStream("/sound/" + name + ".wav");
			Player player = Manager.createPlayer(in, "audio/x-wav");
			player.setLoopCount(loop ? -1 : 1);
			if(loop) {
				this.close(this.music);
				this.music = player;
			} else {
				this.close(this.effect);
				this.effect = player;
				this.effectPriority = n;
			}

			player.start();
		} catch (Exception e) {
			System.out.println("sound " + name + " = " + e);
		}
	}

	private void close(Player player) {
		if(player != null) {
			player.close();
		}
	}
}
