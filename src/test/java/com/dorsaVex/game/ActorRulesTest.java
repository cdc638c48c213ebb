/*
 * Checks the kayak's pushes, the medal tiers and the audio setting against the real assets of a
 * game that is launched once for the whole class. Objects are built inside onGame, on the game's
 * thread, after start has waited for the start menu.
 */
package com.dorsaVex.game;

import static com.dorsaVex.game.GameDriver.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the kayak, the medal and the audio, on the assets of a running game.
 */
public class ActorRulesTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	@AfterClass
	public static void stopGame() throws Exception {
		stop();
	}

	@Test
	public void pushesAddUpAreClampedAndDecayToRest() throws Exception {
		Kayak kayak = onGame(() -> new Kayak());
		float x = kayak.getX();
		kayak.handleTouchX(25);
		kayak.handleTouchX(50);
		assertEquals(Kayak.Direction.LEFT1, kayak.direction);
		// Two pushes left: the first frame moves 2 × PUSH_X and the second only one PUSH_X more,
		// so pushes add up and then fade.
		kayak.act(0.01f);
		assertEquals(x - 2 * Kayak.PUSH_X, kayak.getX(), 1e-4f);
		kayak.act(0.01f);
		assertEquals(x - 3 * Kayak.PUSH_X, kayak.getX(), 1e-4f);
		for(int frame = 0; frame < 100; frame++) {
			kayak.act(0.01f);
		}
		float rest = kayak.getX();
		// After 100 more frames the kayak is at rest, so one more frame leaves x exactly
		// unchanged.
		kayak.act(0.01f);
		assertEquals(rest, kayak.getX(), 0);
		assertEquals(Kayak.Direction.FRONT, kayak.direction);

		kayak.handleTouchX(50.5f);
		kayak.act(0.01f);
		assertEquals(Kayak.Direction.RIGHT1, kayak.direction);
		assertEquals(rest + Kayak.PUSH_X, kayak.getX(), 1e-4f);
	}

	@Test
	public void medalIsTheHighestTierReached() throws Exception {
		Medal medal = onGame(() -> new Medal());
		Assets a = Assets.instance;
		// Each pair is the last score below a tier and then the tier itself: 199 still gives
		// medal1, while 200 gives medal2.
		int[] scores = {99, 100, 199, 200, 399, 400, 999, 1000, 1999, 2000};
		TextureRegion[] medals = {a.medal0, a.medal1, a.medal1, a.medal2, a.medal2, a.medal3, a.medal3, a.medal4, a.medal4, a.medal5};
		for(int i = 0; i < scores.length; i++) {
			medal.setMedalTexture(scores[i]);
			assertSame("score " + scores[i], medals[i], field(medal, "medalTexture"));
		}
	}

	@Test
	public void soundSettingIsStoredAndMutesWithoutStoppingMusic() throws Exception {
		onGame(() -> {
			// A separate store is used and cleared, so the setting starts unset and the game's own
			// stored choice is left as it was.
			Preferences prefs = Gdx.app.getPreferences("audio-rules");
			prefs.clear();
			Audio audio = new Audio(prefs);
			assertTrue(audio.on);
			audio.setMusic();
			// Off is stored, so a new Audio on the same store starts off. Music is silenced by
			// volume 0 and still plays.
			audio.toggle(false);
			assertFalse(new Audio(prefs).on);
			assertEquals(0, audio.MUSIC_GAME.getVolume(), 0);
			audio.playMusic(audio.MUSIC_GAME);
			assertTrue(audio.MUSIC_GAME.isPlaying());

			// sounds off never reach the asset manager; on, they ask it for the sound
			AssetManager loaded = Assets.instance.assetManager;
			// An empty AssetManager throws on any sound lookup. The first play, with sound off,
			// must not ask for a sound, and the second, with sound on, must. The finally block
			// puts the loaded manager back for the running game.
			Assets.instance.assetManager = new AssetManager();
			try {
				audio.play(Audio.SOUNDS.HIT);
				audio.toggle(true);
				assertEquals(0.45f, audio.MUSIC_MENU.getVolume(), 0);
				audio.play(Audio.SOUNDS.HIT);
				fail("played a sound that isn't loaded");
			} catch(GdxRuntimeException expected) {
			} finally {
				Assets.instance.assetManager = loaded;
			}

			// forceMute is static, so it is cleared before the assertion that might fail.
			Audio.forceMute = true;
			audio.stopMusic(audio.MUSIC_GAME);
			audio.playMusic(audio.MUSIC_GAME);
			Audio.forceMute = false;
			assertFalse(audio.MUSIC_GAME.isPlaying());
			return null;
		});
	}
}
