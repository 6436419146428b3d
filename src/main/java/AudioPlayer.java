/*
 * Plays MIDI tracks from application resources through one Player owned by the instance. play
 * loads a track and remembers its name, so asking again for the same name does nothing. start then
 * plays it once or looping. stop halts playback and release closes the player. The playing flag
 * keeps start from restarting a track already running; stop and release clear it. play must come
 * before start, which returns at once without a player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Класс медиплеера. Предназначен для проигрывания медиафайлов из ресурсов.
 *
 */
public final class AudioPlayer {
    /**
     * Плеер.
     */
    private Player player = null;
    
    /**
     * Имя текущей дорожки.
     */
    private String currentResource = "xxx";
    
    /**
     * ПРоигрывается ли.
     */
    private boolean playing;

    /**
     * Конструктор. Установим параметры проигрывания.
     */
    public AudioPlayer() {
        this.player = null;
        this.currentResource = "xxx";
        this.playing = false;
    }
    
    public final   boolean play(String resource) {
        // звучит
        if (this.currentResource.compareTo(resource) == 0) return true;
        // запуск
        this.currentResource = resource;
        try {
            // The previous track is stopped and closed before a new player is created.
            stop();
            release();
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            if (this.player != null) {
                this.player.realize();
                VolumeControl vc;
                vc = (VolumeControl) this.player.getControl("\u0420\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u0438");
                // Without this control, neither the volume is set nor prefetch done.
                if (vc != null) {
                    vc.setLevel(40);
                    this.player.prefetch();
                }
            }
            return true;
        } catch (Exception ex) {
            // On failure the partly built player is closed and dropped, so start later returns at
            // once.
            if (this.player != null) {
                this.player.close();
            }
            this.player = null;
            return false;
        }
    }
    
    public final  void release() {
        if (this.player != null) {
            this.playing = false;
            this.player.close();
            this.player = null;
        }
    }
    
    public final   void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.playing = false;
            }
        } catch (MediaException ignored) {
        }
    }
    
    public final   void start(boolean loop) {
        if (this.playing) return;
        try {
            if (this.player == null) return;
            
            // In MMAPI, -1 loops without end and 1 plays once.
            if (loop) this.player.setLoopCount(-1);
            else this.player.setLoopCount(1);
            this.player.start();
            this.playing = true;
        } catch (MediaException ignored) {
        }
    }
}
