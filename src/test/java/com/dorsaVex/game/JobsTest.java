/*
 * Launches the desktop game afresh for each test and checks one job a player sees: loading, the
 * menu, playing and steering, crashing and the kept best, replay themes, pausing, sound, the
 * leaderboard, sharing, achievements and resizing. Game state is read through GameDriver's
 * reflection on private fields and through the log lines the desktop services write. Each step
 * that touches the game runs through onGame on the game's thread. Tests that need a restart call
 * stop and start themselves, and the stored preferences outlive that restart because only
 * startGame deletes them.
 */
package com.dorsaVex.game;

import static com.dorsaVex.game.GameDriver.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of the game, started through its desktop launcher with fresh
 * preferences.
 */
public class JobsTest {

	@Before
	public void startGame() throws Exception {
		// The LWJGL3 backend keeps the "preferences" store in this file under the home directory
		// by default. Deleting it before launch makes each test start with no stored best score
		// and with sound on.
		new File(System.getProperty("user.home"), ".prefs/preferences").delete();
		start();
	}

	@After
	public void stopGame() throws Exception {
		stop();
	}

	/**
	 * This is the store the game keeps "highscore" and "sound" in. Call it only inside onGame.
	 */
	private static Preferences prefs() {
		return Gdx.app.getPreferences("preferences");
	}

	private static String text(String label) throws Exception {
		return onGame(() -> ((Label) field(game, label)).getText().toString());
	}

	/** The last run's distance in whole metres, as the end screen shows it. */
	private static int distance() throws Exception {
		// The int cast drops the fraction, so 57.9 m reads as 57.
		return onGame(() -> (int) ((River) field(game, "river")).distanceM);
	}

	private static void setHighScore(int best) throws Exception {
		onGame(() -> {
			// flush writes the value to the file, so it also survives a restart.
			prefs().putInteger("highscore", best).flush();
			return null;
		});
	}

	@Test
	public void startLoadsTheAssetsAndBuildsTheMenu() throws Exception {
		onGame(() -> {
			assertSame(field(game, "uiStage"), Gdx.input.getInputProcessor());
			assertEquals(200, ((TextureRegion) field(game, "loadingSprite")).getTexture().getWidth());
			for(int i = 0; i < Assets.instance.tiles.length; i++) {
				assertNotNull(Assets.instance.tiles[i]);
			}
			assertSame(Assets.instance.atlas.findRegion("theme_1/land"), Assets.instance.tiles[0]);
			return null;
		});
	}

	@Test
	public void menuSlidesInWithMusicAndTheKayakAtMenuHeight() throws Exception {
		Stage ui = field(game, "uiStage");
		// The menu table is the stage's first actor. Once its actions end, it must be fully opaque
		// and at y 0.
		Actor table = ui.getActors().first();
		waitFor(() -> !table.hasActions());
		onGame(() -> {
			assertEquals(1, table.getColor().a, 0);
			assertEquals(0, table.getY(), 0);
			for(String name : Arrays.asList("title", "playBtn", "leaderboardBtn", "twitterBtn", "soundIcon")) {
				assertSame(ui, ((Actor) field(game, name)).getStage());
			}
			assertTrue(((Audio) field(game, "audio")).MUSIC_MENU.isPlaying());
			assertEquals(Kayak.KAYAK_START_BOTTOM_Y, ((Kayak) field(game, "kayak")).getY(), 0.5f);
			// Before play, each menu block has a 35-unit left bank and a right bank from 65, a
			// straight 30-unit channel.
			for(Block block : ((River) field(game, "river")).blocks) {
				assertEquals(35, block.leftBlock.width, 0);
				assertEquals(65, block.rightBlock.x, 0);
			}
			return null;
		});
	}

	@Test
	public void playRunsTheRiverFasterAndCountsTensOfMetres() throws Exception {
		click("playBtn");
		Audio audio = field(game, "audio");
		onGame(() -> {
			assertEquals("PLAYING", state());
			// During play the game itself is the input processor, not a stage.
			assertSame(game, Gdx.input.getInputProcessor());
			assertFalse(audio.MUSIC_MENU.isPlaying());
			assertTrue((Boolean) field(game, "showInstructions"));
			return null;
		});
		River river = field(game, "river");
		// Below ten metres the label reads "0m", so ten is the first distance that shows the count
		// moving.
		waitFor(() -> river.distanceM >= 10);
		onGame(() -> {
			assertTrue(river.riverSpeed > 60);
			// The label shows the distance floored to tens, so 17.3 m reads "10m".
			assertEquals((int) (river.distanceM / 10) * 10 + "m", ((Label) field(game, "score")).getText().toString());
			assertTrue(audio.MUSIC_GAME.isPlaying());
			assertEquals(Kayak.KAYAK_BOTTOM_Y, ((Kayak) field(game, "kayak")).getY(), 0.5f);
			return null;
		});
	}

	@Test
	public void tapsSteerTheKayakOnceTheIntroIsOver() throws Exception {
		click("playBtn");
		Kayak kayak = field(game, "kayak");
		float start = onGame(() -> kayak.getX());
		// A tap during the opening animation must neither move the kayak nor hide the
		// instructions.
		tap(0.75f);
		waitFor(() -> kayak.initalAnimTimer <= 0);
		assertEquals(start, onGame(() -> kayak.getX()), 0);
		assertTrue(onGame(() -> (Boolean) field(game, "showInstructions")));

		tap(0.25f);
		PaddleSplash splash = field(game, "paddleSplash");
		// A left tap starts the splash mirrored (flip set, timer running) and hides the
		// instructions.
		assertTrue(onGame(() -> (Boolean) field(splash, "flip") && (Float) field(splash, "frameTimer") > 0));
		assertFalse(onGame(() -> (Boolean) field(game, "showInstructions")));
		waitFor(() -> kayak.direction == Kayak.Direction.FRONT);
		float left = onGame(() -> kayak.getX());
		assertTrue(left < start);

		// at rest against the left bank: a right push makes no splash on that side
		tap(0.75f);
		// This is read straight after the tap, so a zero timer means no splash was started.
		assertEquals(0, onGame(() -> (Float) field(splash, "frameTimer")), 0);
		Thread.sleep(300);
		assertTrue(onGame(() -> kayak.getX()) > left);
	}

	@Test
	public void crashEndsTheRunAndKeepsTheBestAcrossStarts() throws Exception {
		click("playBtn");
		// Two seconds of play make this run longer than the second one below, which crashes at
		// once, so second < first can hold.
		Thread.sleep(2000);
		// crash returns the flash timer seen on the first GAME_END frame. A value above zero means
		// the crash flash has started.
		assertTrue(crash() > 0);
		int first = distance();
		assertEquals(first + "m", text("finalScore"));
		assertEquals("Best Score: " + first + "m", text("finalMsg"));
		assertTrue(log.contains("[Services] ad shown: true"));
		onGame(() -> {
			assertSame(field(game, "endStage"), Gdx.input.getInputProcessor());
			assertFalse(Gdx.input.isCatchBackKey());

			// each glyph of the message is drawn where the label's layout puts it, so the text is
			// evenly spaced
			Label message = field(game, "finalMsg");
			// libGDX stores 20 floats per glyph quad (4 vertices × x, y, colour, u, v), so index
			// quad is the x of each glyph's first vertex. origin is fixed from the first glyph, so
			// only the spacing is compared.
			float[] quads = ((BitmapFontCache) field(message, "cache")).getVertices();
			float scale = message.getStyle().font.getScaleX(), origin = quads[0];
			int quad = 0;
			for(GlyphRun run : message.getGlyphLayout().runs) {
				float pen = run.x;
				for(int i = 0; i < run.glyphs.size; i++, quad += 20) {
					// xAdvances has one more entry than glyphs. Entry 0 is the first glyph's
					// offset and each later entry is the step from the glyph before, so adding it
					// before glyph i gives glyph i's pen position.
					pen += run.xAdvances.get(i);
					float left = pen + run.glyphs.get(i).xoffset * scale;
					if(quad == 0) origin -= left;
					assertEquals(origin + left, quads[quad], 0.01f);
				}
			}
			return null;
		});

		// The restart keeps the preferences file, so after a shorter second run the first run's
		// distance must still be the best shown and stored.
		stop();
		start();
		click("playBtn");
		crash();
		int second = distance();
		assertTrue(second < first);
		assertEquals("Best Score: " + first + "m", text("finalMsg"));
		assertEquals(first, (int) onGame(() -> prefs().getInteger("highscore")));
	}

	@Test
	public void replayCyclesTheSixThemesAndStartsAtOnce() throws Exception {
		click("playBtn");
		for(int theme : new int[] {2, 3, 4, 5, 6, 1}) {
			crash();
			// Each replay advances the theme, 2 through 6 and then back to 1, hides the ad, and
			// starts playing at once from zero distance.
			click("resetBtn");
			assertEquals("[Services] ad shown: false", log.get(log.size() - 1));
			onGame(() -> {
				assertEquals("PLAYING", state());
				// tiles[0] is the land region of the current theme, as in the launch check.
				assertSame(Assets.instance.atlas.findRegion("theme_" + theme + "/land"), Assets.instance.tiles[0]);
				assertEquals(Kayak.KAYAK_BOTTOM_Y, ((Kayak) field(game, "kayak")).getY(), 0.5f);
				assertTrue(((River) field(game, "river")).distanceM < 1);
				return null;
			});
		}
	}

	@Test
	public void pauseFreezesTheMenuOrTheRunUntilResumedOrExited() throws Exception {
		Stage ui = field(game, "uiStage");
		float y = onGame(() -> {
			// pause is called on the game's thread as the backend would call it. The menu table
			// must then not move for 200 ms.
			game.pause();
			return ui.getActors().first().getY();
		});
		Thread.sleep(200);
		assertEquals(y, onGame(() -> ui.getActors().first().getY()), 0);
		assertEquals("START_MENU_PAUSED", state());
		onGame(() -> {
			game.resume();
			return null;
		});
		assertEquals("START_MENU", state());

		click("playBtn");
		Thread.sleep(800);
		River river = field(game, "river");
		Audio audio = field(game, "audio");
		float distance = onGame(() -> {
			// The key goes straight to the current input processor, which during play is the game
			// itself. The distance is read in the same step, so it is the value at the moment of
			// pausing.
			Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE);
			return river.distanceM;
		});
		Thread.sleep(200);
		onGame(() -> {
			assertEquals("PAUSE_MENU", state());
			assertEquals(distance, river.distanceM, 0);
			assertFalse(audio.MUSIC_GAME.isPlaying());
			return null;
		});
		click("resumeBtn");
		Thread.sleep(200);
		onGame(() -> {
			assertEquals("PLAYING", state());
			assertTrue(river.distanceM > distance);
			assertTrue(audio.MUSIC_GAME.isPlaying());
			// Pausing the app during a run opens the pause menu, the same as Escape.
			game.pause();
			return null;
		});
		assertEquals("PAUSE_MENU", state());
		click("exitBtn");
		// Exit ends the application and with it the launcher thread. stopGame then only joins,
		// since stop skips exit once the thread is dead.
		thread.join(10000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void soundIconTogglesAndTheChoiceSurvivesARestart() throws Exception {
		click("soundIcon");
		Thread.sleep(100);
		onGame(() -> {
			Audio audio = field(game, "audio");
			// One click turns sound off: it is stored as false, the menu music is silenced by
			// volume 0, and the icon shows soundOff.
			assertFalse(audio.on);
			assertFalse(prefs().getBoolean("sound"));
			assertEquals(0, audio.MUSIC_MENU.getVolume(), 0);
			TextureRegionDrawable icon = (TextureRegionDrawable) ((SoundIcon) field(game, "soundIcon")).getDrawable();
			assertSame(Assets.instance.soundOff, icon.getRegion());
			return null;
		});

		// The restart reads the stored choice, so sound starts off. Clicking again restores the
		// game music volume to 0.45.
		stop();
		start();
		Audio audio = field(game, "audio");
		assertFalse(audio.on);
		assertEquals(0, audio.MUSIC_GAME.getVolume(), 0);
		click("soundIcon");
		assertTrue(audio.on);
		assertEquals(0.45f, audio.MUSIC_GAME.getVolume(), 0);
	}

	@Test
	public void leaderboardSignsInThenShowsTheStoredBestOnce() throws Exception {
		setHighScore(450);
		click("leaderboardBtn");
		// The first click signs in and submits the stored 450, and unlocks the tiers that score
		// reaches: ACHIEVEMENT_ID_3 but not ACHIEVEMENT_ID_4.
		waitFor(() -> log.contains("[Services] leaderboard: best 450"));
		assertTrue(log.contains("[Services] signed in"));
		assertTrue(log.contains("[Services] achievement unlocked: ACHIEVEMENT_ID_3"));
		assertFalse(log.contains("[Services] achievement unlocked: ACHIEVEMENT_ID_4"));

		// Once signed in, a second click logs only the leaderboard line.
		log.clear();
		click("leaderboardBtn");
		Thread.sleep(100);
		assertEquals(Arrays.asList("[Services] leaderboard: best 450"), log);
	}

	@Test
	public void shareSendsTheMenuMessageThenTheLastDistance() throws Exception {
		click("twitterBtn");
		assertTrue(log.get(log.size() - 1).startsWith("[Services] share: "));
		// From the menu, the shared message carries no distance.
		assertFalse(log.get(log.size() - 1).contains("paddled"));

		click("playBtn");
		crash();
		int distance = distance();
		// The end screen's share button puts the last distance, in whole metres, into the message.
		click("twitterBtn2");
		assertTrue(log.get(log.size() - 1).startsWith("[Services] share: I just paddled " + distance + "m "));
	}

	@Test
	public void gameOverUnlocksTheTiersOfTheStoredBestWhenSignedIn() throws Exception {
		// The game signs in while the best is still 0. The best is raised to 2000 only afterwards,
		// so the unlocks at game over follow the stored best, not this short run.
		click("leaderboardBtn");
		waitFor(() -> log.contains("[Services] leaderboard: best 0"));
		setHighScore(2000);
		click("playBtn");
		crash();
		for(int i = 1; i <= 5; i++) {
			assertTrue(log.contains("[Services] achievement unlocked: ACHIEVEMENT_ID_" + i));
		}
	}

	@Test
	public void resizeRefitsTheWorldToTheWindow() throws Exception {
		// The new size arrives on a later frame, hence the wait. The viewport then keeps a world
		// 100 units wide and reports a 600 × 600 screen area.
		onGame(() -> Gdx.graphics.setWindowedMode(600, 400));
		waitFor(() -> Gdx.graphics.getWidth() == 600);
		onGame(() -> {
			Viewport viewport = field(game, "viewport");
			assertEquals(100, viewport.getWorldWidth(), 0);
			assertEquals(600, viewport.getScreenWidth());
			assertEquals(600, viewport.getScreenHeight());
			return null;
		});
	}
}
