package unnamed;

/**
 * Tile lookups on the loaded stage map: 3 is solid, 4 can be stood on but passed from below.
 */
public final class MapLoader {
	public static int tileWidth = 16;
	public static int tileHeight = 16;
	public static int[][] tiles;

	/**
	 * Outside the map every tile is solid.
	 */
	public static byte tileAt(int col, int row) {
		if(tiles == null || row < 0 || row >= tiles.length || col < 0 || col >= tiles[row].length) {
			return 3;
		}

		return (byte)tiles[row][col];
	}
}
