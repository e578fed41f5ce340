/*
 * Static state shared by every screen class that extends GameBase: input key masks, the current
 * Graphics, screen ids for transitions, flags for sound, pause and events, and the level's map,
 * actor and sprite tables. All fields but one are static, so every subclass reads and writes the
 * same values.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class GameBase 
{
    static int keyState = 0;
    static int keyPressed = 0;
    static int keyReleased = 0;
    static int keyRepeat = 0;
    static Graphics graphics;
    static boolean paused = false;
    static boolean loaded = false;
    static int nextScreen = 8;
    static int previousScreen = 8;
    static int sceneIndex;
    static int cameraTarget = 0;
    static boolean soundOn = false;
    static int level = 0;
    static int difficulty = 1;
    static int score = 0;
    public static int stageId = 301;
    static int selected = -1;
    static byte menuState = 0;
    static boolean soundEnabled = false;
    static boolean stateFlag = false;
    static boolean modeFlag = false;
    static boolean eventFlag;
    static short[] spriteIds;
    static byte gameMode = 11;
    static int scrollX = 0;
    static int scrollY = 0;
    static Actor[] actors;
    static short[] tileIds;
    static boolean[] tileFlags;
    static Actor[] enemies;
    /**
     * Created when the class loads, so player is non-null before any level data is read.
     */
    static Actor player = new Actor();
    static int playerCount;
    static Sprite[] sprites;
    static int[] spriteOffsets;
    static int[][] mapData;
    static int mapWidth;
    static int mapHeight;
    static int tileSize;
    static boolean eventRunning = false;
    static boolean aiEnabled = true;
    static boolean vibrate = false;
    static boolean pauseRequested = false;
    static short[][] levelData;
    static int levelIndex;
    static boolean loadingLevel = false;
    /**
     * The only instance field here, so each subclass object keeps its own startTime.
     */
    long startTime;
	static int tickCounter = 0;
}
