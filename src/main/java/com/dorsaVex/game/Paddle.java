/*
 * Runs a libGDX kayak game whose `render` calls `update` each frame, with `gameState` choosing
 * which stages act, which draw and which object receives input. `create` prepares only the loading
 * screen, preferences, audio and the asset manager; `update` polls loading and, once it finishes,
 * builds the game actors and every UI stage and moves to the start menu. Input goes to `uiStage`
 * on the menu, to this class while playing, to `pauseStage` when paused and to `endStage` after a
 * collision. `endGame` saves the high score in Preferences and animates the end screen, and its
 * replay button advances the theme, rebuilds `gameStage` and starts again. An optional
 * `actionResolver` handles leaderboard, achievements, ads and posts, and every use of it is
 * null-checked.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Implements InputProcessor so the game itself can be set as the input processor while playing;
 * only `keyDown` and `touchDown` do anything.
 */
public class Paddle extends ApplicationAdapter
		implements InputProcessor {

	/**
	 * START_MENU_PAUSED matches no branch in `update`, so a lifecycle pause on the menu stops
	 * `gameStage` and `uiStage` acting until `resume` restores START_MENU.
	 */
	private enum GameState {LOADING, START_MENU, PLAYING, PAUSE_MENU, GAME_END, START_MENU_PAUSED};
	private GameState gameState;

	/**
	 * Left null by the no-argument constructor, in which case leaderboard, achievements, ads and
	 * posts do nothing.
	 */
	private ActionResolver actionResolver;

	public static final String SOUND_SETTING = "sound";

	/**
	 * Distances in metres, compared with the saved high score in `pushAchievements`; the order
	 * matches the index order of `achievementKeys`.
	 */
	public static final int MEDAL_1 = 100, MEDAL_2 = 200, MEDAL_3 = 400, MEDAL_4 = 1000, MEDAL_5 = 2000;

	/**
	 * Bottom padding of the score label's cell, in world units of the 100 by 100 viewport.
	 */
	static final float SCORE_Y_OFFSET = 65;
	private static final String PREF_NAME = "preferences"; //used to save game preferences
	/**
	 * ENABLE_LOADING gates `loadingBar.draw` in `render`; SHOW_ADS gates the ad shown in
	 * `endGame`.
	 */
	private static final boolean ENABLE_LOADING = false, SHOW_ADS = true; //enable ads and other effects
	/**
	 * `endGame` shows an ad when `gamesPlayed % AD_EVERY == 0`; with 3, that would be after the
	 * 3rd, 6th and later games, and with 1 it is every game.
	 */
	private static final int AD_EVERY = 1; //number of games played before showing an ad
	/**
	 * Indexed 0 to 4 in `pushAchievements`, one per medal threshold.
	 */
	private static String[] achievementKeys =					//GPGS achievements keys
			{
					"ACHIEVEMENT_ID_1", "ACHIEVEMENT_ID_2",
					"ACHIEVEMENT_ID_3", "ACHIEVEMENT_ID_4",
					"ACHIEVEMENT_ID_5"
			};

	/**
	 * FLASH_TIME is in seconds: after a crash `render` clears to white and draws nothing else
	 * until `flashTimer` runs out.
	 */
	private static float LOADING_SPRITE_WIDTH = 30f, FLASH_TIME = 0.1f;
	/**
	 * `setNextLevel` cycles `gameTheme` through 1 to NUM_THEMES.
	 */
	private static int NUM_THEMES = 6;
	/**
	 * Sizes in world units, where the world is 100 units wide.
	 */
	private static final float TITLE_WIDTH = 52, PLAY_BTN_WIDTH = 24, INSTRUCTION_WIDTH = 60, INSTRUCTION_Y = 12;
	/**
	 * Set in `endGame` and cleared in `play` and `resetGame`; `render` draws `endStage` only when
	 * this is set and the state is GAME_END.
	 */
	private boolean renderEndStage = false;

	Sprite loadingSprite;
	/**
	 * `gamesPlayed` at 0 selects the menu placement and intro animation; `tweetScore` holds the
	 * last game's distance for the end-screen post.
	 */
	private int gamesPlayed = 0, gameTheme = 1, tweetScore = 0;

	//used to open GPGS leaderboard after they log in
	private boolean showLeaderboard = false;

	private SpriteBatch batch;
	private OrthographicCamera camera;
	private Viewport viewport;

	/**
	 * All stages share one viewport. `gameStage` is made in `create`, the UI, score, pause and
	 * instruction stages after loading, and a new `endStage` on every `endGame`.
	 */
	private Stage gameStage, scoreStage, uiStage, pauseStage, instructionStage, endStage;

	private Image title;
	private Button playBtn, leaderboardBtn, leaderboardBtn2, twitterBtn, twitterBtn2, resetBtn;
	private Stack endStageStack;
	private Table endLabelTable, endTableBtn;
	private TextButton resumeBtn, exitBtn;
	/**
	 * Three icons are needed because adding an actor to another stage removes it from its previous
	 * parent; each sits on its own stage and all toggle the same `audio`.
	 */
	private SoundIcon soundIcon, soundIcon2, soundIcon3;
	private Label score, finalScore, finalMsg;

	/**
	 * True only during the first game, from `play` until the first touch accepted in `touchDown`
	 * or the end of the game.
	 */
	private boolean showInstructions;

	private Splash splash;
	private PaddleSplash paddleSplash;
	private Kayak kayak;
	private River river;
	private Medal medal;

	private ShapeRenderer shapeRenderer;
	private Audio audio;
	private LoadingBar loadingBar;

	/**
	 * Built in `generateFonts` once loading is done; `dispose` frees them only if the UI was
	 * built.
	 */
	private BitmapFont fontYellow, fontSmall, fontMedium, fontLarge;

	private Preferences prefs;

	//alternating soundbyte variables
	private int splashInt = 0;
	/**
	 * Counts down in `update`; while it is above zero, `render` returns right after clearing the
	 * screen.
	 */
	private float flashTimer;

	/**
	 * With no resolver, every platform feature is skipped.
	 */
	public Paddle() {
		super();
	}

	public Paddle(ActionResolver actionResolver) {
		super();
		this.actionResolver = actionResolver;
	}

	/**
	 * Sets up only what the loading screen needs; actors and UI wait for `update` to see the
	 * assets loaded. The FillViewport gives a 100 by 100 world that every stage reuses.
	 */
	@Override
	public void create() {

		flashTimer = 0f;

		//displays
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		camera = new OrthographicCamera();
		camera.update();
		viewport = new FillViewport(100, 100, camera);
		viewport.apply();
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		batch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);
		gameStage = new Stage(viewport); //create the main stage

		//retrieve settings
		prefs = Gdx.app.getPreferences(PREF_NAME);

		//loading bar
		createLoadingSprite();
		loadingBar = new LoadingBar();
		// `update` polls the asset manager each frame while in this state.
		gameState = GameState.LOADING;

		//create the audio handler
		audio = new Audio(prefs);

		//initialize GDX asset manager
		Assets.instance.init(new AssetManager());
	}

	/**
	 * Sizes the sprite to keep the texture's aspect ratio: a 60 by 20 texture becomes 30 by 10
	 * units. The position puts the sprite's centre 2 units above the world origin.
	 */
	private void createLoadingSprite() {
		Texture texture = new Texture(Gdx.files.internal("loading.png"));
		loadingSprite = new Sprite(texture);
		loadingSprite.setSize(LOADING_SPRITE_WIDTH, LOADING_SPRITE_WIDTH * texture.getHeight() / texture.getWidth());
		loadingSprite.setOrigin(loadingSprite.getWidth() / 2, loadingSprite.getHeight() / 2);
		loadingSprite.setPosition(-loadingSprite.getWidth() / 2, -loadingSprite.getHeight() / 2 + 2);
	}

	/**
	 * Actors are added in draw order: river at the bottom, then splash, kayak and paddle splash on
	 * top. Both splash actors get the kayak. Runs at load time and from `resetGame` on a fresh
	 * `gameStage`; the menu placement applies only before the first game, so replays start
	 * straight on the river.
	 */
	private void initGameActors(){

		//get the kayak
		kayak = new Kayak();

		splash = new Splash(kayak);
		paddleSplash = new PaddleSplash(kayak);
		river = new River();
		gameStage.addActor(river);
		gameStage.addActor(splash);
		gameStage.addActor(kayak);
		gameStage.addActor(paddleSplash);

		//set the intro animation for a new game
		if(gamesPlayed == 0) {
			kayak.setMenuScreenPosition();
		}
	}

	/**
	 * Order matters: fonts must exist before the score, pause and end labels, `buildButtons`
	 * before the tables that place those buttons, and every icon and button before
	 * `addGameListeners` attaches to them.
	 */
	private void initUI(){

		//get fonts
		generateFonts();

		//create action buttons
		buildButtons();

		//the UI table
		uiStage = new Stage(viewport);
		// `buildUITable` places the leaderboard and post buttons made by `buildButtons`.
		uiStage.addActor(buildUITable());
		// The second and third icons are placed later, on the pause stage and on each end stage.
		soundIcon = new SoundIcon(audio);
		soundIcon2 = new SoundIcon(audio);
		soundIcon3 = new SoundIcon(audio);
		uiStage.addActor(soundIcon);

		//the score table
		scoreStage = new Stage(viewport);
		scoreStage.addActor(buildScoreTable());

		//create pause stage
		pauseStage = buildPauseStage();

		//create instructions stage
		buildInstructions();
		showInstructions = false;

		//add listeners
		addGameListeners();

		//listen for start menu input
		Gdx.input.setInputProcessor(uiStage);

		//menu music
		audio.playMusic(audio.MUSIC_MENU);
	}

	/**
	 * Each font rasterises only the listed characters at size 80 and is then scaled into world
	 * units: 80 × 0.125 = 10 units for the score fonts, 80 × 0.0875 = 7 for the pause title and 80
	 * × 0.05 = 4 for small text. Text drawn with a font should use only its listed characters.
	 */
	private void generateFonts(){

		//fonts
		FreeTypeFontGenerator generatorRegular = new FreeTypeFontGenerator(Gdx.files.internal("fonts/DroidSans-Bold.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 80;
		parameter.color = Color.WHITE;
		parameter.borderColor = new Color(0.3f,0.3f, 0.3f, 1f);
		parameter.borderWidth = 4f;
		parameter.shadowColor = new Color(0,0,0,0.2f);
		parameter.shadowOffsetY = 3;
		parameter.minFilter = Texture.TextureFilter.Nearest;
		parameter.magFilter = Texture.TextureFilter.Linear;
		// The same parameter object is reused, so each later font keeps every setting not
		// reassigned after this point.
		parameter.characters = "0123456789m";
		fontLarge = generatorRegular.generateFont(parameter);
		fontLarge.getData().setScale(0.125f, 0.125f);
		// Glyph positions snapped to whole units would jump visibly in a world only 100 units
		// wide.
		fontLarge.setUseIntegerPositions(false);
		parameter.characters = "Paused";
		fontMedium = generatorRegular.generateFont(parameter);
		fontMedium.getData().setScale(0.0875f, 0.0875f);
		fontMedium.setUseIntegerPositions(false);
		parameter.characters = "BestScor:RumExi0123456789";
		fontSmall = generatorRegular.generateFont(parameter);
		fontSmall.getData().setScale(0.05f, 0.05f);
		fontSmall.setUseIntegerPositions(false);

		//yellow font
		parameter.color = new Color(252/255f,244/255f, 115/255f, 1f);
		parameter.borderColor = new Color(0.4f,97/255f, 17/255f, 1f);
		parameter.characters = "0123456789m";
		fontYellow = generatorRegular.generateFont(parameter);
		fontYellow.getData().setScale(0.125f, 0.125f);
		fontYellow.setUseIntegerPositions(false);
		// The generator is freed once all four fonts have been generated.
		generatorRegular.dispose();
	}

	/**
	 * Each button pair shares one style, with the second copy going on the end screen. The replay
	 * button reuses the play button images.
	 */
	private void buildButtons(){

		//build the leaderboard button
		Button.ButtonStyle leaderStyle = new TextButton.TextButtonStyle();
		leaderStyle.down = toDrawable(Assets.instance.leaderboardBtnDown);
		leaderStyle.up = toDrawable(Assets.instance.leaderboardBtnUp);
		leaderboardBtn = new Button(leaderStyle);
		leaderboardBtn2 = new Button(leaderStyle);

		//build the twitter button
		Button.ButtonStyle twitterStyle = new TextButton.TextButtonStyle();
		twitterStyle.down = toDrawable(Assets.instance.twitterBtnDown);
		twitterStyle.up = toDrawable(Assets.instance.twitterBtnUp);
		twitterBtn = new Button(twitterStyle);
		twitterBtn2 = new Button(twitterStyle);

		//build the reset level button
		Button.ButtonStyle resetStyle = new TextButton.TextButtonStyle();
		resetStyle.down = toDrawable(Assets.instance.playBtnDown);
		resetStyle.up = toDrawable(Assets.instance.playBtnUp);
		resetBtn = new Button(resetStyle);
	}

	/**
	 * Stacks the title, the play button and a row of two small buttons. Each small button is 24 /
	 * 2 − 0.6 = 11.4 units wide, and with the 0.6 padding on each inner side the row totals 24,
	 * matching the play button's width.
	 */
	private Table buildUITable(){

		//create UI table
		Table uiTable = new Table();

		//play button
		Button.ButtonStyle playStyle = new TextButton.TextButtonStyle();
		playStyle.down = toDrawable(Assets.instance.playBtnDown);
		playStyle.up = toDrawable(Assets.instance.playBtnUp);
		playBtn = new Button(playStyle);

		// create Title
		title = new Image(Assets.instance.title);

		// add elements to tables
		uiTable.setSize(100,100);
		uiTable.add(title)
				.width(TITLE_WIDTH)
				.height(TITLE_WIDTH * Assets.instance.titleRatio)
				.top()
				.padBottom(30)
				.padTop(5);
		uiTable.row();
		uiTable.add(playBtn)
				.width(PLAY_BTN_WIDTH)
				.height(PLAY_BTN_WIDTH * Assets.instance.playBtnRatio);
		uiTable.row();
		float btnPadding = 0.6f;

		Table smallBtnTable = new Table();

		smallBtnTable.row();
		smallBtnTable.add(leaderboardBtn)
				.width(PLAY_BTN_WIDTH / 2 - btnPadding)
				.height((PLAY_BTN_WIDTH / 2 - btnPadding) * Assets.instance.smallBtnRatio)
				.padBottom(5)
				.padRight(btnPadding);
		smallBtnTable.add(twitterBtn)
				.width(PLAY_BTN_WIDTH / 2 - btnPadding)
				.height((PLAY_BTN_WIDTH / 2 - btnPadding) * Assets.instance.smallBtnRatio)
				.padBottom(5)
				.padLeft(btnPadding);

		uiTable.add(smallBtnTable)
				.padBottom(5);

		// animate UI elements on launch
		uiTable.setColor(1,1,1,0);
		MoveToAction slideUp = new MoveToAction();
		slideUp.setDuration(1);
		slideUp.setPosition(0,0);
		slideUp.setInterpolation(Interpolation.pow3Out);
		uiTable.setPosition(0, -10);
		uiTable.addAction(Actions.parallel(Actions.fadeIn(1), slideUp));

		return uiTable;
	}

	/**
	 * The table fills the 100 by 100 world, and the bottom padding pushes the score label upward
	 * from the table's centre.
	 */
	private Table buildScoreTable(){
		//create score label
		Table scoreTable = new Table();
		Label.LabelStyle scoreStyle = new Label.LabelStyle();
		scoreStyle.font = fontLarge;
		score = new Label("0m", scoreStyle);
		score.setAlignment(Align.center);
		scoreTable.setSize(100,100);
		scoreTable.row().top().left();
		scoreTable.add(score).padBottom(SCORE_Y_OFFSET);

		return scoreTable;
	}

	/**
	 * Built anew on each game end. The third sound icon moves from the previous end stage onto
	 * this one.
	 */
	private Stage buildEndStage(){

		Stage newStage = new Stage(viewport);

		//add score label
		endStageStack = buildEndTable();
		newStage.addActor(endStageStack);

		newStage.addActor(soundIcon3);

		return newStage;
	}

	/**
	 * Overlays two full-size tables: labels with the medal, and buttons. It also replaces the
	 * `medal`, `finalScore` and `finalMsg` fields, so `endGame` updates the copies on the newest
	 * stage. Both tables start hidden and off screen, labels 150 units up and buttons 100 units
	 * down, for `endGame` to slide in.
	 */
	private Stack buildEndTable() {

		Stack endStack = new Stack();
		endStack.setSize(100, 100);
		endStack.setPosition(0, 0);

		//add medal image
		medal = new Medal();

		//labels
		endLabelTable = new Table();
		Label.LabelStyle scoreStyle = new Label.LabelStyle();
		scoreStyle.font = fontYellow;
		Label.LabelStyle messageStyle = new Label.LabelStyle();
		messageStyle.font = fontSmall;
		finalScore = new Label("", scoreStyle);
		finalScore.setAlignment(Align.center);
		finalScore.setHeight(5);
		finalMsg = new Label("", messageStyle);
		finalMsg.setAlignment(Align.center);
		endLabelTable.row().top();
		// A width of 100 spans the whole world, so the centred text stays centred on screen.
		endLabelTable.add(finalScore).width(100).height(5).padTop(8).padLeft(2.5f);
		endLabelTable.row().top();
		endLabelTable.add(finalMsg).width(100).height(14).padBottom(0).padLeft(2.5f);
		endLabelTable.row().top();
		endLabelTable.add(medal).width(Medal.MEDAL_WIDTH).align(Align.center).padTop(6).padBottom(40);

		//add table to stack
		endStack.addActor(endLabelTable);

		//buttons
		endTableBtn = new Table();
		endTableBtn.setSize(100, 100);
		endTableBtn.row().top();
		// The top padding of 54 puts the replay button below the medal area of the overlaid label
		// table.
		endTableBtn.add(resetBtn).width(PLAY_BTN_WIDTH).height(PLAY_BTN_WIDTH * Assets.instance.playBtnRatio).padTop(54);
		endTableBtn.row();
		float btnPadding = 0.6f;

		Table smallBtnTable = new Table();

		smallBtnTable.row();
		smallBtnTable.add(leaderboardBtn2)
				.width(PLAY_BTN_WIDTH / 2 - btnPadding)
				.height((PLAY_BTN_WIDTH / 2 - btnPadding) * Assets.instance.smallBtnRatio)
				.padTop(0)
				.padRight(btnPadding);
		smallBtnTable.add(twitterBtn2)
				.width(PLAY_BTN_WIDTH / 2 - btnPadding)
				.height((PLAY_BTN_WIDTH / 2 - btnPadding) * Assets.instance.smallBtnRatio)
				.padTop(0)
				.padLeft(btnPadding);

		endTableBtn.add(smallBtnTable)
				.padBottom(5);

		//add table to stack
		endStack.add(endTableBtn);

		//hide the end stage elements
		endLabelTable.setVisible(false);
		endTableBtn.setVisible(false);

		//move them off screen vertically
		endTableBtn.setPosition(0, -100);
		endLabelTable.setPosition(0, 100 + 50);

		return endStack;
	}

	/**
	 * Assigns the `pauseStage` field itself as well as returning it; `pauseGame` relies on the
	 * assignment, since `resumeGame` disposes the stage and each pause needs a new one.
	 */
	private Stage buildPauseStage() {

		pauseStage = new Stage(viewport);

		pauseStage.addActor(soundIcon2);

		//add buttons
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.font = fontSmall;
		buttonStyle.up = toDrawable(Assets.instance.btnUp);
		buttonStyle.down = toDrawable(Assets.instance.btnUp);
		resumeBtn = new TextButton(" Resume", buttonStyle);
		exitBtn = new TextButton(" Exit", buttonStyle);
		resumeBtn.getLabel().setAlignment(Align.center);
		exitBtn.getLabel().setAlignment(Align.center);

		//build table
		Table pauseTable = new Table();
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = fontMedium;
		Label pauseLabel = new Label(" Paused", labelStyle);
		pauseLabel.setAlignment(Align.center);
		pauseTable.add(pauseLabel).width(100).padBottom(10);
		pauseTable.row().center();
		pauseTable.add(resumeBtn).width(PLAY_BTN_WIDTH).height(PLAY_BTN_WIDTH * Assets.instance.playBtnRatio).padBottom(3).align(Align.center);
		pauseTable.row().center();
		pauseTable.add(exitBtn).width(PLAY_BTN_WIDTH).height(PLAY_BTN_WIDTH * Assets.instance.playBtnRatio).align(Align.center);

		pauseTable.setSize(100, 100);

		pauseStage.addActor(pauseTable);

		//button listeners

		final Paddle paddle = this;

		// `resumeGame` disposes this stage and sets PLAYING; input then returns to the game so
		// touches steer the kayak again.
		resumeBtn.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						resumeGame();
						audio.play(Audio.SOUNDS.BUTTON);
						Gdx.input.setInputProcessor(paddle);
					}
				}
		);

		exitBtn.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Gdx.app.exit();
					}
				}
		);

		return pauseStage;
	}

	/**
	 * Keeps the image's aspect ratio at 60 units wide and centres it horizontally at x = (100 −
	 * 60) / 2 = 20, 12 units up. It is drawn only while playing with `showInstructions` set.
	 */
	private void buildInstructions(){

		//intialize the stage
		instructionStage = new Stage(viewport);

		//create instructions
		Image instructions = new Image(Assets.instance.instructions);
		instructions.setSize(INSTRUCTION_WIDTH, instructions.getHeight() * INSTRUCTION_WIDTH / instructions.getWidth());
		instructions.setOrigin(instructions.getWidth()/2, instructions.getHeight()/2);
		instructions.setPosition((100 - INSTRUCTION_WIDTH) / 2, INSTRUCTION_Y);
		instructionStage.addActor(instructions);

	}

	/**
	 * Needs every button and sound icon to exist already, so it runs last in `initUI`.
	 */
	private void addGameListeners(){

		soundIcon.addListener(generateSoundListener());

		soundIcon2.addListener(generateSoundListener());

		soundIcon3.addListener(generateSoundListener());

		final Paddle paddle = this;

		//play button
		playBtn.addListener(
				new ChangeListener() {
					// Input moves from `uiStage` to the game before `play`, so the next touches
					// steer the kayak instead of reaching the menu.
					@Override
					public void changed(ChangeEvent event, Actor actor) {

						// regain focus as input processor
						Gdx.input.setInputProcessor(paddle);

						// play button sound
						audio.play(Audio.SOUNDS.BUTTON);

						// stop menu music
						audio.stopMusic(audio.MUSIC_MENU);

						// start the game
						play();
					}
				}
		);

		//leaderboard button
		leaderboardBtn.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {

						openLeaderboard();
						audio.play(Audio.SOUNDS.BUTTON);
					}
				}
		);

		leaderboardBtn2.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {

						openLeaderboard();
						audio.play(Audio.SOUNDS.BUTTON);
					}
				}
		);

		//tweet button
		twitterBtn.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {

						tweet();
						audio.play(Audio.SOUNDS.BUTTON);
					}
				});

		// Posts the distance of the game just ended, while the menu's post button sends a general
		// message.
		twitterBtn2.addListener(
				new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {

						tweet(tweetScore);
					}
				});

		//replay button
		resetBtn.addListener(
				new ChangeListener() {
					// The theme advances before `resetGame` builds the new actors.
					@Override
					public void changed(ChangeEvent event, Actor actor) {

						// next level!
						setNextLevel();

						resetGame();

						// play button sound
						audio.play(Audio.SOUNDS.BUTTON);

						// regain focus as input processor
						Gdx.input.setInputProcessor(paddle);

					}
				}
		);
	}

	/**
	 * `touchDown` returns true so scene2d delivers the matching `touchUp` to this listener, which
	 * flips sound on release. Each icon gets its own listener.
	 */
	private InputListener generateSoundListener(){

		return new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				audio.toggle(!audio.on);
			}
		};
	}

	/**
	 * If signed in, the high score and achievements are pushed before the board opens. Otherwise
	 * the request is remembered and a login starts, and `checkShowLeaderboard` opens the board on
	 * a later frame once signed in.
	 */
	private void openLeaderboard(){
		if(actionResolver != null) {
			if(actionResolver.isSignedInGPGS()) {
				pushAchievements();
				actionResolver.showLeaderboardGPGS();
			} else {
				showLeaderboard = true;
				actionResolver.loginGPGS();
			}
		}
	}

	/**
	 * Called every frame from `update`; the flag is cleared before showing, so one request opens
	 * the board once.
	 */
	private void checkShowLeaderboard(){

		if(actionResolver != null && actionResolver.isSignedInGPGS()) {
			if(showLeaderboard == true) {
				showLeaderboard = false;
				pushAchievements();
				actionResolver.showLeaderboardGPGS();
			}
		}
	}

	/**
	 * Wraps within 1 to NUM_THEMES: theme 3 becomes 4, and theme 6 becomes 6 % 6 + 1 = 1.
	 */
	private void setNextLevel(){
		gameTheme = (gameTheme % NUM_THEMES) + 1;
		Assets.instance.setTileTheme(gameTheme);
	}

	/**
	 * Wraps the region in a new drawable on each call.
	 */
	public static Drawable toDrawable(TextureRegion region) {
		return new TextureRegionDrawable(region);
	}

	/**
	 * Called from `update` on the first collision while playing. Setting GAME_END stops collision
	 * checks, so it runs once per game.
	 */
	private void endGame() {

		//render end stage labels
		endStage = buildEndStage();

		//set flash background
		flashTimer = FLASH_TIME;

		// retrieve, update and save new highscore
		int lastHighScore = prefs.getInteger("highscore", 0);
		// Only a better run replaces the record: with 350 saved and a distance of 212.7, the cast
		// gives 212 and 350 stays. `flush` writes it out.
		int newHighScore = Math.max(lastHighScore, (int) river.distanceM);
		prefs.putInteger("highscore", newHighScore);
		prefs.flush();

		// tweet score
		tweetScore = (int) river.distanceM;

		//update labels
		finalScore.setText((int) river.distanceM + "m");
		// Both labels are on the stage just built, because `buildEndTable` replaced the fields.
		finalMsg.setText("Best Score: " + newHighScore + "m");

		//change input processor to display stage
		Gdx.input.setInputProcessor(endStage);

		//update the medal
		medal.setMedalTexture(0);
		// The medal starts from texture 0 and switches to the one for this distance after 0.25
		// seconds.
		Timer.schedule(new Timer.Task(){
			@Override
			public void run() {
				medal.setMedalTexture((int)river.distanceM);
			}
		}, 0.25f);

		//position the elements off-screen
		endTableBtn.setPosition(0, -100);
		// Labels start 150 units up and buttons 100 down; each fades in while sliding to (0, 0)
		// over 1.5 seconds.
		endLabelTable.setPosition(0, 100 + 50);

		//animate UI elements
		MoveToAction slideDown = new MoveToAction();
		slideDown.setDuration(1.5f);
		slideDown.setPosition(0, 0);
		slideDown.setInterpolation(Interpolation.pow3Out);
		endLabelTable.setColor(new Color(1,1,1,0));
		// Clears any actions left on the table before the new animation starts.
		endLabelTable.clearActions();
		endLabelTable.addAction(Actions.parallel(Actions.fadeIn(1.5f), slideDown));
		endLabelTable.setVisible(true);
		MoveToAction slideUp = new MoveToAction();
		slideUp.setDuration(1.5f);
		slideUp.setPosition(0,0);
		slideUp.setInterpolation(Interpolation.pow3Out);
		endTableBtn.setColor(new Color(1,1,1,0));
		endTableBtn.setPosition(0, -100);
		endTableBtn.clearActions();
		endTableBtn.addAction(Actions.parallel(Actions.fadeIn(1.5f), slideUp));
		endTableBtn.setVisible(true);
		endStageStack.clearActions();
		endStageStack.addAction(Actions.fadeIn(1.5f));

		//disable controls
		gameState = GameState.GAME_END;
		// Hides the first-game instructions if the game ends before any touch.
		showInstructions = false;

		//push achievements to GPGS
		pushAchievements();

		//let the system handle the back key again
		Gdx.input.setCatchBackKey(false);

		//stop game music
		audio.stopMusic(audio.MUSIC_GAME);

		//play hit sound
		audio.play(Audio.SOUNDS.HIT);

		//play score sound after a short delay
		Timer.schedule(new Timer.Task(){
			@Override
			public void run() {
				// Skipped if the state has left GAME_END within 1.2 seconds, for example after a
				// quick replay; `resetGame` also stops the score sound.
				if(gameState == GameState.GAME_END) {
					audio.play(Audio.SOUNDS.SCORE);
				}
			}
		}, 1.2f);

		//set the stage render flag
		renderEndStage = true;

		//display ad
		if((gamesPlayed % AD_EVERY == 0) && SHOW_ADS && actionResolver != null) {
			// `play` has already counted this game, so after the first game `gamesPlayed` is 1 and
			// 1 % 1 = 0 shows an ad.
			actionResolver.showAd();
		}
	}

	private void tweet() {
		if(actionResolver != null) {
			actionResolver.tweet("Check out this addicting game called Paddle Paddle! #dorsavex");
		}
	}

	private void tweet(int score) {
		if(actionResolver != null) {
			actionResolver.tweet("I just paddled " + score + "m in Paddle Paddle! #dorsavex");
		}
	}

	/**
	 * Submits the saved high score, not the last run, and unlocks every threshold it reaches: a
	 * high score of 450 unlocks indices 0, 1 and 2. It repeats these calls on every game end and
	 * leaderboard open.
	 */
	private void pushAchievements() {

		if(actionResolver != null && actionResolver.isSignedInGPGS()) {
			int highScore = prefs.getInteger("highscore", 0);

			// submit score!
			actionResolver.submitScoreGPGS(highScore);

			if(highScore >= MEDAL_1) {
				actionResolver.unlockAchievementGPGS(achievementKeys[0]);
			}
			if(highScore >= MEDAL_2) {
				actionResolver.unlockAchievementGPGS(achievementKeys[1]);
			}
			if(highScore >= MEDAL_3) {
				actionResolver.unlockAchievementGPGS(achievementKeys[2]);
			}
			if(highScore >= MEDAL_4) {
				actionResolver.unlockAchievementGPGS(achievementKeys[3]);
			}
			if(highScore >= MEDAL_5) {
				actionResolver.unlockAchievementGPGS(achievementKeys[4]);
			}
		}
	}

	/**
	 * Reached from the menu's play button and from `resetGame`. The intro animation and
	 * instructions happen only for the first game. Catching the back key makes it pause instead of
	 * exit, and `endGame` releases it. Game music starts after half a second.
	 */
	private void play(){

		//remove ad
		if(actionResolver != null) {
			actionResolver.hideAd();
		}

		//remove the stage from rendering
		renderEndStage = false;

		//start river running
		river.started = true;

		//set gameState playing
		gameState = GameState.PLAYING;


		//set the kayak intro animation
		if(gamesPlayed == 0) {
			kayak.animateStartPosition();
			showInstructions = true;
		}

		//increment game played
		gamesPlayed++;

		//listen for android back instead of exit
		Gdx.input.setCatchBackKey(true);

		//play music after splash
		Timer.schedule(new Timer.Task(){
			@Override
			public void run() {
				audio.playMusic(audio.MUSIC_GAME);
			}
		}, 0.5f);
	}

	/**
	 * Needs an `endStage` from `endGame`, which the replay button on that stage guarantees. The
	 * whole `gameStage` is disposed and rebuilt, so every river, kayak and splash actor starts
	 * fresh; with `gamesPlayed` above zero, the kayak skips the menu placement.
	 */
	private void resetGame() {

		//dispose end stage object
		endStage.dispose();

		//disable its render flag
		renderEndStage = false;

		//destroy the entire stage
		gameStage.dispose();

		//recreate the main stage
		gameStage = new Stage(viewport);
		initGameActors();

		//stop playing score sound
		audio.stop(Audio.SOUNDS.SCORE);

		//skip menu screen
		play();
	}

	/**
	 * The stage is rebuilt because `resumeGame` disposes it; the rebuild also moves the second
	 * sound icon onto the new stage.
	 */
	private void pauseGame(){
		gameState = GameState.PAUSE_MENU;
		audio.pauseMusic(audio.MUSIC_GAME); //pause game music
		buildPauseStage(); //rebuild the pause stage
		Gdx.input.setInputProcessor(pauseStage);
	}

	/**
	 * Callers restore the input processor themselves; the resume button hands input back to the
	 * game.
	 */
	private void resumeGame(){
		gameState = GameState.PLAYING;
		if(pauseStage != null) {
			pauseStage.dispose();
		}
		audio.resumeMusic(audio.MUSIC_GAME);
	}

	/**
	 * Delta time is capped at 1/60 s, so a 0.2 s stall advances the game by only about 0.017 s and
	 * the river slows rather than jumping forward.
	 */
	private void update () {

		//check if GPGS needs to open leaderboard
		checkShowLeaderboard();

		// get updated delta time
		float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 1f/60f);

		// Game is LOADING
		if(gameState == GameState.LOADING) {
			// Returning early keeps everything below from touching assets that are not loaded yet.
			if(!Assets.instance.assetManager.update()) {

				// don't attempt to update everything else until the assets are loaded
				return;
			} else {
				// game is loaded - set up the game
				Assets.instance.createTextures();
				// Theme 1 matches the initial `gameTheme`, so `setNextLevel` continues from there.
				Assets.instance.setTileTheme(1);
				audio.setMusic();
				initGameActors();
				initUI();

				// The menu's first actions run on this same frame through the checks below.
				gameState = GameState.START_MENU;
			}
		}

		// first menu
		if(gameState == GameState.START_MENU || gameState == GameState.PLAYING) {
			gameStage.act(deltaTime);
		}

		if(gameState == GameState.PLAYING) {
			// Update the distance
			river.updateDistanceM(deltaTime);

			// Update the score
			updateShowDistance();

			//check for collisions
			if(river.checkCollision(kayak.bounds)) {
				// Distance and label are updated before the collision check, so the final score
				// includes this frame.
				endGame();
			}
		}

		if(gameState == GameState.START_MENU) {
			uiStage.act(deltaTime);
		}

		if(gameState == GameState.GAME_END) {
			endStage.act(deltaTime);
		}

		if(gameState == GameState.PAUSE_MENU) {
			pauseStage.act(deltaTime);
		}
		// Clamped at zero so the flash ends exactly instead of going negative.
		if(flashTimer > 0) {
			flashTimer = Math.max(flashTimer - deltaTime, 0f);
		}

	}

	/**
	 * Rounds down to a multiple of ten: 137.4 − (137.4 % 10) = 130, shown as "130m".
	 */
	private void updateShowDistance() {
		//update the label, rounded down to a multiple of ten
		int showDistance = (int)(river.distanceM - (river.distanceM % 10f));
		score.setText(showDistance + "m");
	}

	/**
	 * Clears to white every frame; during the flash it returns at once, so a plain white frame
	 * marks the crash.
	 */
	@Override
	public void render () {
		update();
		//clear background
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if(flashTimer > 0) {
			return;
		}

		//draw loading screen
		if (gameState == GameState.LOADING) {

			batch.begin();

			loadingSprite.draw(batch);

			batch.end();

			if(ENABLE_LOADING) {
				// The loading bar is drawn only when ENABLE_LOADING is set.
				loadingBar.draw(shapeRenderer);
			}

		} else {

			//draw main stage and log objects
			batch.begin();

			// `gameStage` is always drawn first, and the other stages draw on top of it by state.
			gameStage.draw();

			//draw start menu
			if(gameState == GameState.START_MENU) {
				uiStage.draw();
			}
			//draw score
			if(gameState == GameState.PLAYING) {
				scoreStage.draw();
			}
			//draw game over stage
			if(gameState == GameState.GAME_END && renderEndStage) {
				endStage.draw();
			}

			//draw instructions
			if(gameState == GameState.PLAYING && showInstructions) {
				instructionStage.draw();
			}

			//draw paused stage
			if(gameState == GameState.PAUSE_MENU) {
				pauseStage.draw();
			}

			batch.end();
		}
	}

	@Override
	public void dispose () {
		gameStage.dispose();
		batch.dispose();
		shapeRenderer.dispose();
		loadingSprite.getTexture().dispose();
		audio.dispose();
		Assets.instance.assetManager.dispose();
		// The menu, score and instruction stages and the fonts are built once loading is done.
		if(uiStage != null) {
			uiStage.dispose();
			scoreStage.dispose();
			instructionStage.dispose();
			fontLarge.dispose();
			fontMedium.dispose();
			fontSmall.dispose();
			fontYellow.dispose();
		}
		// resumeGame and resetGame dispose the pause and end stages they leave, so only the open
		// one is left.
		if(gameState == GameState.PAUSE_MENU) {
			pauseStage.dispose();
		} else if(gameState == GameState.GAME_END) {
			endStage.dispose();
		}
	}

	@Override
	public void resize(int width, int height) {
		// `gameStage` holds the same viewport, so the second call updates the shared viewport
		// again and centres its camera for every stage.
		viewport.update(width, height);
		gameStage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
		// A lifecycle pause during play opens the pause menu; on the start menu it only freezes
		// the menu; other states are left unchanged.
		if(gameState == GameState.PLAYING) {
			pauseGame();
		} else if(gameState == GameState.START_MENU) {
			gameState = GameState.START_MENU_PAUSED;
		}
	}

	@Override
	public void resume() {
		// Only the menu freeze is undone; a game paused here stays on the pause menu until the
		// player resumes it.
		if(gameState == GameState.START_MENU_PAUSED) {
			gameState = GameState.START_MENU;
		}
		super.resume();
	}

	@Override
	public boolean keyDown(int keycode) {

		// Escape and the Android back key exit from the start menu, resume from the pause menu and
		// pause in any other state. Returning false leaves the event unconsumed.
		if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {

			//exit on back on pressed from start menu
			if(gameState == GameState.START_MENU) {
				Gdx.app.exit();
			} else if(gameState == GameState.PAUSE_MENU) {
				resumeGame();
			}else {//any other state pauses the game
				pauseGame();
			}

		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touches count only while playing, and only after the kayak's intro timer has run out.
		if(gameState == GameState.PLAYING) {
			if(kayak.initalAnimTimer <= 0) {
				showInstructions = false;
				// Maps screen x to world x: a touch at pixel 810 on a 1080-pixel-wide screen gives
				// 75, the right half, so the splash goes on the left.
				float worldX = ((float)screenX / Gdx.graphics.getWidth()) * 100;
				kayak.handleTouchX(worldX);

				// splash on the opposite side unless that side is blocked
				if(worldX < 50) {
					if(!river.checkCollisionRight(kayak.outerBounds)) {
						paddleSplash.splashRight();
					}
				} else {
					if(!river.checkCollisionLeft(kayak.outerBounds)) {
						paddleSplash.splashLeft();
					}
				}

				// Alternate splash sounds
				splashInt = (splashInt + 1) % 4;
				switch(splashInt) {
					case 0: audio.play(Audio.SOUNDS.SPLASH1);break;
					case 1: audio.play(Audio.SOUNDS.SPLASH2);break;
					case 2: audio.play(Audio.SOUNDS.SPLASH3);break;
					case 3: audio.play(Audio.SOUNDS.SPLASH4);break;
				}
			}
		}
		return false;
	}

	/**
	 * The remaining input callbacks return false and do nothing.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
