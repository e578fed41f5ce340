package unnamed;

import java.util.Random;

/**
 * One shared random source for the game rules.
 */
public final class RandomUtil {
	private static final Random random = new Random();

	/**
	 * Returns a value from 0 to n - 1.
	 */
	public static int nextInt(int n) {
		return (random.nextInt() & 0x7fffffff) % n;
	}
}
