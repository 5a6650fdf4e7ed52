/*
 * Loads every sound effect into a static map keyed by its enum name, and plays, stops and releases
 * them along with one looping music track. The music and sound switches start from stored
 * preferences and gate playMusic and playSound; the setters change only the in-memory flags.
 * getInstance builds the instance lazily, and each constructor call replaces it and reloads the
 * sounds.
 */
package it.brinolix.ball.blast.shooter.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import it.brinolix.ball.blast.shooter.ShootGame;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    private boolean soundEnabled=true;
    public boolean musicEnabled=true;
    private Music music;
    private static Map<String, Sound> sounds=new HashMap<String, Sound>();
    private static SoundManager instance;

    public SoundManager()
    {
        instance=this;
        load();
    }

    public static SoundManager getInstance() {
        if(instance==null)
            new SoundManager();
        return instance;
    }

    public  enum SoundEffect
    {
        CLICK("audio/sounds/click.ogg"),
        FAILURE("audio/sounds/failure.ogg"),
        GAMEIN("audio/sounds/gameIn.ogg"),
        SUCCESS("audio/sounds/winner2.ogg"),
        COINS("audio/sounds/coins.ogg"),
        BOUNC1("audio/sounds/bouncing1.ogg"),
        BOUNC2("audio/sounds/bouncing2.ogg"),
        BOUNC3("audio/sounds/bouncing3.ogg"),
        EXPLOSION("audio/sounds/explosion.ogg"),
        SHOOT("audio/sounds/shoot.ogg"),
        ;

        private String path;

        private  SoundEffect(String path)
        {
            this.path=path;
        }

        public String getPath()
        {
            return path;
        }

    }

    public void dispose()
    {
        // Looks up each enum constant by name, so load must have run first or the map lookup
        // returns null.
        for(int i=0;i<SoundEffect.values().length;i++)
        {
            sounds.get(SoundEffect.values()[i].name()).stop();
            sounds.get(SoundEffect.values()[i].name()).dispose();

        }
        if(music!=null)
            music.dispose();

    }
    public void load()
    {

        for(int i=0;i<SoundEffect.values().length;i++) {
            sounds.put(SoundEffect.values()[i].name(), Gdx.audio.newSound(Gdx.files.internal(SoundEffect.values()[i].getPath())));
        }
        // Needs ShootGame's instance to exist. Missing preference keys default to enabled.
        musicEnabled=ShootGame.getInstance().getPreferences().getBoolean("musicenabled",true);
        soundEnabled=ShootGame.getInstance().getPreferences().getBoolean("soundenabled",true);
    }

    public void playMusic()
    {
        if(musicEnabled)
        {
            // The first call creates the track, sets it to loop at volume 0.4 and starts it. Later
            // calls resume the existing track, e.g. after pauseMusic.
            if(musicEnabled&music==null) {
                music = Gdx.audio.newMusic(Gdx.files.internal("audio/music/music1.ogg"));
                music.setLooping(true);
                music.setVolume(0.4f);
                music.play();

            }
            else
                music.play();
        }
    }

   /**
    * soundName must be a SoundEffect name, since the map holds no other keys. intensity is passed
    * to Sound.play as the volume.
    */
   public  void playSound(String soundName, float intensity)
   {
       if(soundEnabled) {
           Sound s = sounds.get(soundName);
           s.play(intensity);
       }
   }

    public  void setMusicEnabled(boolean value)
    {
        musicEnabled =value;

        // Enabling alone does not start playback; playMusic must be called afterwards.
        if(!musicEnabled&music!=null) {
            music.dispose();
            // lets playMusic create a fresh instance when re-enabled
            music=null;

        }
    }

    public void setSoundEnabled(boolean value)
    {
        soundEnabled=value;
    }

    public void stopSound(String soundName) {
        sounds.get(soundName).stop();
    }

    public void pauseMusic() {
        if(music!=null&&music.isPlaying())
            music.pause();
    }
}
