package com.dorsaVex.game;

import com.badlogic.gdx.math.MathUtils;

public class Utils {

	/**
	 * Random integer from min to max, both ends included.
	 */
	public static int randInt(int min, int max) {
		return MathUtils.random(min, max);
	}
}
