/*
 * Plays the sound effects and the two looping music tracks, fetching all of them from the shared
 * asset manager, and keeps an on/off sound setting stored in preferences. SoundMap gives each
 * effect its file path. Assets.init loads every entry in it, so play and stop work only after
 * that. setMusic must also run after loading. With the setting off, music is set to volume 0 and
 * effects are skipped. The static forceMute flag blocks effects and the start of music without
 * changing the saved setting.
 */
package com.dorsaVex.game;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.Map;

public class Audio {
	/**
	 * Filled by the static block below; the same paths serve as asset-manager keys.
	 */
	public static final Map<Audio.SOUNDS, String> SoundMap = new HashMap<Audio.SOUNDS, String>();
	public static enum SOUNDS {
		SPLASH1, SPLASH2, SPLASH3, SPLASH4, HIT, BUTTON, SCORE
	};
	
	public Audio(Preferences _prefs) {
		loadPrefs(_prefs);
	}
	
	public void loadPrefs(Preferences _prefs) {
		this.prefs = _prefs ;
		// If the key is missing, sound defaults to on.
		on = prefs.getBoolean(Paddle.SOUND_SETTING, true);
	}
	
	public Music MUSIC_MENU, MUSIC_GAME;
	private Preferences prefs ;
	public boolean on;
	/**
	 * Only play and playMusic check this flag; resumeMusic does not.
	 */
	public static boolean forceMute = false ;
	
	private static final float MUSIC_VOL  = 0.45f ;

	
	static {
		SoundMap.put(SOUNDS.SPLASH1, "sound/splash_1.ogg");	
		SoundMap.put(SOUNDS.SPLASH2, "sound/splash_2.ogg");
		SoundMap.put(SOUNDS.SPLASH3, "sound/splash_3.ogg");
		SoundMap.put(SOUNDS.SPLASH4, "sound/splash_4.ogg");
		SoundMap.put(SOUNDS.HIT, "sound/hit.ogg");
		SoundMap.put(SOUNDS.BUTTON, "sound/button.ogg");
		SoundMap.put(SOUNDS.SCORE, "sound/score.ogg");
	}

	public void setMusic() {
		MUSIC_MENU = Assets.instance.assetManager.get("sound/music/home.ogg", Music.class);
		MUSIC_MENU.setLooping(true);
		
		MUSIC_GAME = Assets.instance.assetManager.get("sound/music/game.ogg", Music.class);
		MUSIC_GAME.setLooping(true);
		
		// Turning sound off mutes the tracks rather than stopping them, so they keep their
		// playback position.
		if(!on)
			setMusicVolume(0);
		else
			setMusicVolume(MUSIC_VOL);
	}
	
	private void setMusicVolume(float vol) {
		if(MUSIC_GAME!=null)
			MUSIC_GAME.setVolume(vol);
		if(MUSIC_MENU!=null)
			MUSIC_MENU.setVolume(vol);
	}
	
	public void stopMusic(Music music) {
		music.stop();
	}

	public void toggle(boolean _on) {
		on = _on ;
		// flush writes the setting at once, so it survives a restart.
		prefs.putBoolean(Paddle.SOUND_SETTING,on) ;
		prefs.flush() ;
		if(!on)
			setMusicVolume(0);
		else
			setMusicVolume(MUSIC_VOL);
	}

	public void play(SOUNDS sound) {
		if(on && !forceMute) {
			(Assets.instance.assetManager.get(SoundMap.get(sound), Sound.class)).play(1);
		}
	}
	
	public void stop(SOUNDS sound) {
		// Sound.stop stops every playing instance of this effect.
		Assets.instance.assetManager.get(SoundMap.get(sound), Sound.class).stop();
	}
	
	
	public void playMusic(Music music) {
		if(!forceMute)
			music.play() ;
	}
	
	public void pauseMusic(Music music) {
		if(music.isPlaying()) {
			music.pause() ;
		}
	}
	
	public void resumeMusic(Music music) {
		// Plays even when sound is off or forceMute is set, though with the setting off the volume
		// is still 0.
		music.play() ;
	}
	
	public void dispose() {
		if(MUSIC_GAME!=null)
			MUSIC_GAME.dispose();
		if(MUSIC_MENU!=null)
			MUSIC_MENU.dispose();
	}
}
