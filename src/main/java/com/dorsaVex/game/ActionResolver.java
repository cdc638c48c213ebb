/*
 * Declares the platform services the game calls, covering sign-in and its connection state, score
 * and achievement submission, leaderboard and achievement display, posting a message, and showing
 * or hiding ads.
 */
package com.dorsaVex.game;

public interface ActionResolver {
	public boolean isSignedInGPGS();
	public void loginGPGS();
	public void submitScoreGPGS(int score);
	public void unlockAchievementGPGS(String achievementId);
	public void getAchievementsGPGS();

	public void initGameHelper();

	public boolean isConnecting();

	public void tweet(String msg);

	public void showLeaderboardGPGS();

	public void showAd();
	public void hideAd();
}
