package com.dorsaVex.game.desktop;

import com.badlogic.gdx.Gdx;
import com.dorsaVex.game.ActionResolver;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the phone platform's game services (sign-in, leaderboard, achievements), sharing
 * and ads, which are not rebuilt on the desktop. It keeps the sign-in state, the best submitted
 * score and the unlocked achievements, and logs what it is asked to show or send.
 */
public class DesktopActionResolver implements ActionResolver {
	private static final String TAG = "Services";

	private boolean signedIn = false;
	private int bestScore = 0;
	private Set<String> achievements = new TreeSet<String>();

	@Override
	public boolean isSignedInGPGS() {
		return signedIn;
	}

	@Override
	public void loginGPGS() {
		signedIn = true;
		Gdx.app.log(TAG, "signed in");
	}

	@Override
	public void submitScoreGPGS(int score) {
		bestScore = Math.max(bestScore, score);
	}

	@Override
	public void unlockAchievementGPGS(String achievementId) {
		if(achievements.add(achievementId)) {
			Gdx.app.log(TAG, "achievement unlocked: " + achievementId);
		}
	}

	@Override
	public void getAchievementsGPGS() {
		Gdx.app.log(TAG, "achievements: " + achievements);
	}

	@Override
	public void initGameHelper() {
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public void tweet(String msg) {
		Gdx.app.log(TAG, "share: " + msg);
	}

	@Override
	public void showLeaderboardGPGS() {
		Gdx.app.log(TAG, "leaderboard: best " + bestScore);
	}

	@Override
	public void showAd() {
		Gdx.app.log(TAG, "ad shown: true");
	}

	@Override
	public void hideAd() {
		Gdx.app.log(TAG, "ad shown: false");
	}
}
