package com.dorsaVex.game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.dorsaVex.game.Paddle;

/**
 * Starts the game in a desktop window of a portrait phone shape.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Paddle");
		config.setWindowedMode(450, 800);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new Paddle(new DesktopActionResolver()), config);
	}
}
