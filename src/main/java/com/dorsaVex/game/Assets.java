/*
 * Holds the game's sound effects, music tracks and texture regions in one shared instance. init
 * queues every sound and both music tracks and blocks until they finish loading, then queues the
 * texture atlas without waiting for it. createTextures must run only after the atlas has finished
 * loading, because it fetches the atlas from the manager and looks up every sprite region.
 * setTileTheme needs that atlas too, and it fills the 18-slot tiles array whose indices Block
 * stores per grid cell. Load failures go to error, which logs them.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

public class Assets implements Disposable, AssetErrorListener {
	/**
	 * The constructor is private, so all other code reaches these assets through this one field.
	 */
	public static final Assets instance = new Assets();
	public AssetManager assetManager;
	public boolean assetsLoaded;
	public TextureRegion title;
	/**
	 * Height divided by width of the title region, filled in createTextures.
	 */
	public float titleRatio;
	public TextureRegion fn, fr, fl;
	public TextureRegion l1n, l1l, l1r;
	public TextureRegion l2n, l2l, l2r;
	public TextureRegion r1n, r1l, r1r;
	public TextureRegion r2n, r2l, r2r;
	public TextureRegion splashf1, splashf2, splashf3;
	public TextureRegion splashl1, splashl2, splashl3;
	public TextureRegion splashr1, splashr2, splashr3;
	public TextureRegion[] paddleSplash;
	public TextureRegion btnUp, btnDown, playBtnUp, playBtnDown, leaderboardBtnUp, leaderboardBtnDown, twitterBtnUp, twitterBtnDown;
	public TextureRegion instructions;
	public TextureRegion soundOn, soundOff;
	public TextureAtlas atlas;
	/**
	 * The slot order is fixed by setTileTheme: 0 land, 1 water, 2–5 the water edge variants, 6–9
	 * the corner variants, 10–13 the adjacent-corner variants, 14–17 the special land tiles. Block
	 * stores these indices, with -1 meaning draw nothing.
	 */
	public TextureRegion[] tiles = new TextureRegion[18];
	public TextureRegion landTexture, waterTexture, waterLeftTexture, waterTopTexture, waterRightTexture, waterBottomTexture;
	public TextureRegion waterTopLeftTexture, waterTopRightTexture, waterBottomLeftTexture, waterBottomRightTexture;
	public TextureRegion waterAdjTopLeftTexture, waterAdjTopRightTexture, waterAdjBottomLeftTexture, waterAdjBottomRightTexture;
	public TextureRegion[] specialTiles;
	/**
	 * Both are height-over-width ratios, taken from the play button and the leaderboard button
	 * regions.
	 */
	public float playBtnRatio, smallBtnRatio;
	public TextureRegion fnd;
	public TextureRegion l1nd;
	public TextureRegion r1nd;
	public TextureRegion medal0, medal1, medal2, medal3, medal4, medal5;

	private Assets() {
	}

	/**
	 * Sets assetsLoaded back to false, registers this object as the manager's error listener, and
	 * loads audio synchronously. The atlas is only queued, so the manager must be updated until it
	 * is loaded before createTextures is called.
	 */
	public void init(AssetManager _assetManager) {
		assetsLoaded = false;
		this.assetManager = _assetManager;
		_assetManager.setErrorListener(this);

		// Every path in Audio.SoundMap is loaded here as a Sound, so a new map entry is preloaded
		// without any change to this method.
		for (String path : Audio.SoundMap.values()) {
			_assetManager.load(path, Sound.class);
		}

		_assetManager.load("sound/music/home.ogg", Music.class);
		_assetManager.load("sound/music/game.ogg", Music.class);

		// Blocks until all sounds and both music tracks are loaded, so Audio.setMusic and
		// Audio.play can fetch them from the manager straight after init.
		_assetManager.finishLoading();

		// Queued only, not loaded; it finishes on later manager updates.
		_assetManager.load("images/textures.atlas", TextureAtlas.class);
	}

	/**
	 * Region names are built from the theme number, so theme 2 reads "theme_2/land",
	 * "theme_2/water" and so on. The atlas is null until createTextures has run.
	 * TextureAtlas.findRegion returns null for a name that is not present.
	 */
	public void setTileTheme(int theme) {
		// Each line stores the same region in its tiles slot and in its named field.
		tiles[0] = landTexture = atlas.findRegion("theme_" + theme + "/land");
		tiles[1] = waterTexture = atlas.findRegion("theme_" + theme + "/water");
		tiles[2] = waterLeftTexture = atlas.findRegion("theme_" + theme + "/water-left");
		tiles[3] = waterTopTexture = atlas.findRegion("theme_" + theme + "/water-top");
		tiles[4] = waterRightTexture = atlas.findRegion("theme_" + theme + "/water-right");
		tiles[5] = waterBottomTexture = atlas.findRegion("theme_" + theme + "/water-bottom");

		tiles[6] = waterTopLeftTexture = atlas.findRegion("theme_" + theme + "/water-top-left");
		tiles[7] = waterTopRightTexture = atlas.findRegion("theme_" + theme + "/water-top-right");
		tiles[8] = waterBottomLeftTexture = atlas.findRegion("theme_" + theme + "/water-bottom-left");
		tiles[9] = waterBottomRightTexture = atlas.findRegion("theme_" + theme + "/water-bottom-right");

		tiles[10] = waterAdjTopLeftTexture = atlas.findRegion("theme_" + theme + "/water-adjacent-top-left");
		tiles[11] = waterAdjTopRightTexture = atlas.findRegion("theme_" + theme + "/water-adjacent-top-right");
		tiles[12] = waterAdjBottomLeftTexture = atlas.findRegion("theme_" + theme + "/water-adjacent-bottom-left");
		tiles[13] = waterAdjBottomRightTexture = atlas.findRegion("theme_" + theme + "/water-adjacent-bottom-right");

		// Rebuilt on every call, so it always matches the current theme.
		specialTiles = new TextureRegion[] { atlas.findRegion("theme_" + theme + "/common"),
				atlas.findRegion("theme_" + theme + "/sp1"), atlas.findRegion("theme_" + theme + "/sp2"),
				atlas.findRegion("theme_" + theme + "/sp3") };

		// The specials are copied into slots 14–17 so that Block can reach them by plain tile
		// index.
		tiles[14] = specialTiles[0];
		tiles[15] = specialTiles[1];
		tiles[16] = specialTiles[2];
		tiles[17] = specialTiles[3];
	}

	public void createTextures() {
		// AssetManager.get throws if the atlas has not finished loading, so this method needs the
		// queued atlas from init to be complete.
		atlas = assetManager.get("images/textures.atlas");

		title = atlas.findRegion("title/title");
		// For example, a region 200 pixels wide and 50 high gives 50 / 200 = 0.25.
		titleRatio = (float) title.getRegionHeight() / title.getRegionWidth();

		fn = atlas.findRegion("kayak-front-n");
		// fnd refers to the same region object as fn, so the trim below changes fn as well. A
		// 40-pixel-high region becomes (int)(40 × 0.975) = 39. l1nd and r1nd work the same way
		// with l1n and r1n.
		fnd = fn;
		fnd.setRegionHeight((int) (fnd.getRegionHeight() * .975f));
		
		fl = atlas.findRegion("kayak-front-l");
		fr = atlas.findRegion("kayak-front-r");

		l1n = atlas.findRegion("kayak-left-1-n");
		l1nd = l1n;
		l1nd.setRegionHeight((int) (l1nd.getRegionHeight() * .975f));
		l1l = atlas.findRegion("kayak-left-1-l");
		l1r = atlas.findRegion("kayak-left-1-r");

		l2n = atlas.findRegion("kayak-left-2-n");
		l2l = atlas.findRegion("kayak-left-2-l");
		l2r = atlas.findRegion("kayak-left-2-r");

		r1n = atlas.findRegion("kayak-right-1-n");
		r1nd = r1n;
		r1nd.setRegionHeight((int) (r1nd.getRegionHeight() * .975f));
		r1l = atlas.findRegion("kayak-right-1-l");
		r1r = atlas.findRegion("kayak-right-1-r");

		r2n = atlas.findRegion("kayak-right-2-n");
		r2l = atlas.findRegion("kayak-right-2-l");
		r2r = atlas.findRegion("kayak-right-2-r");

		splashf1 = atlas.findRegion("splash-front-1");
		splashf2 = atlas.findRegion("splash-front-2");
		splashf3 = atlas.findRegion("splash-front-3");

		splashl1 = atlas.findRegion("splash-left-1");
		splashl2 = atlas.findRegion("splash-left-2");
		splashl3 = atlas.findRegion("splash-left-3");

		splashr1 = atlas.findRegion("splash-right-1");
		splashr2 = atlas.findRegion("splash-right-2");
		splashr3 = atlas.findRegion("splash-right-3");

		// The three frames of the paddle splash, in order.
		paddleSplash = new TextureRegion[] { atlas.findRegion("paddle-left-splash-1"), atlas.findRegion("paddle-left-splash-2"),
				atlas.findRegion("paddle-left-splash-3") };

		btnUp = atlas.findRegion("btn-up");
		btnDown = atlas.findRegion("btn-down");

		playBtnUp = atlas.findRegion("play-btn-up");
		playBtnDown = atlas.findRegion("play-btn-down");

		leaderboardBtnUp = atlas.findRegion("leaderboard-btn-up");
		leaderboardBtnDown = atlas.findRegion("leaderboard-btn-down");
		
		twitterBtnUp = atlas.findRegion("twitter-btn-up");
		twitterBtnDown = atlas.findRegion("twitter-btn-down");

		playBtnRatio = (float) playBtnUp.getRegionHeight() / playBtnUp.getRegionWidth();
		// The leaderboard button stands in for every small button when their height-to-width ratio
		// is needed.
		smallBtnRatio = (float) leaderboardBtnUp.getRegionHeight() / leaderboardBtnUp.getRegionWidth();

		instructions = atlas.findRegion("instructions");

		soundOn = atlas.findRegion("sound/sound-on");
		soundOff = atlas.findRegion("sound/sound-off");

		medal0 = atlas.findRegion("medals/medal-none");
		medal1 = atlas.findRegion("medals/medal-bronze");
		medal2 = atlas.findRegion("medals/medal-silver");
		medal3 = atlas.findRegion("medals/medal-gold");
		medal4 = atlas.findRegion("medals/medal-platinum");
		medal5 = atlas.findRegion("medals/medal-champion");
	}

	@Override
	public void dispose() {
		// Disposing the manager unloads everything loaded through it, including the atlas, sounds
		// and music.
		assetManager.dispose();
	}

	@Override
	public void error(AssetDescriptor asset, Throwable throwable) {
		// Only logs the failing file name and cause under the "Assets" tag; nothing is rethrown
		// here.
		Gdx.app.error("Assets", "Couldn't load asset '" + asset.fileName + "'", throwable);
	}

}
