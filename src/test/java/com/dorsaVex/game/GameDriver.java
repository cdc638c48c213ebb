package com.dorsaVex.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dorsaVex.game.desktop.DesktopLauncher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game the way a player does, through DesktopLauncher, and runs test steps on the
 * game's thread between frames. Needs a display (xvfb-run).
 */
class GameDriver {
	/** What the game logged since it started, as "[tag] message". */
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	static Paddle game;
	static Thread thread;

	static void start() throws Exception {
		Application previous = Gdx.app;
		log.clear();
		thread = new Thread(() -> DesktopLauncher.main(new String[0]));
		thread.start();
		while(Gdx.app == previous) {
			if(!thread.isAlive()) {
				throw new AssertionError("the game did not start");
			}
			Thread.sleep(10);
		}
		game = onGame(() -> {
			Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
				@Override
				public void log(String tag, String message) {
					log.add("[" + tag + "] " + message);
					super.log(tag, message);
				}
			});
			return (Paddle) Gdx.app.getApplicationListener();
		});
		waitFor(() -> state().equals("START_MENU"));
	}

	static void stop() throws Exception {
		if(thread.isAlive()) {
			onGame(() -> {
				Gdx.app.exit();
				return null;
			});
		}
		thread.join(10000);
	}

	/** Runs a step on the game's thread before its next frame and returns its result. */
	static <T> T onGame(Callable<T> step) throws Exception {
		FutureTask<T> task = new FutureTask<T>(step);
		Gdx.app.postRunnable(task);
		try {
			return task.get(20, TimeUnit.SECONDS);
		} catch(ExecutionException e) {
			if(e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while(!onGame(condition)) {
			if(System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	static String state() throws Exception {
		return field(game, "gameState").toString();
	}

	/** Clicks the middle of one of the game's actors through the input processor it has set. */
	static void click(String actorName) throws Exception {
		onGame(() -> {
			Actor actor = field(game, actorName);
			Stage stage = (Stage) Gdx.input.getInputProcessor();
			Vector2 point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
			stage.touchDown((int) point.x, (int) point.y, 0, 0);
			stage.touchUp((int) point.x, (int) point.y, 0, 0);
			return null;
		});
	}

	/** Taps at a fraction of the window's width, halfway down. */
	static void tap(float across) throws Exception {
		onGame(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			return input.touchDown((int) (Gdx.graphics.getWidth() * across), Gdx.graphics.getHeight() / 2, 0, 0);
		});
	}

	/**
	 * Paddles left until the kayak touches a bank and waits for the end screen to settle; returns
	 * the flash time seen at the crash.
	 */
	static float crash() throws Exception {
		for(int frame = 0; !state().equals("GAME_END"); frame++) {
			if(frame % 6 == 0) {
				tap(0.1f);
			}
			if(frame > 600) {
				throw new AssertionError("no crash");
			}
		}
		float flash = onGame(() -> (Float) field(game, "flashTimer"));
		waitFor(() -> !((Actor) field(game, "endTableBtn")).hasActions());
		return flash;
	}
}
