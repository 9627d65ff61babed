/*
 * Plays MIDI background music on its own thread. play stops any current player, loads the track
 * from /snd/ only when no player is held, sets playing and notifies; run then starts the player
 * and clears playing, waiting again until the next play. Both run and play synchronize on this
 * object.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Music player for game background music.
 */
public final class MusicPlayer extends Thread implements PlayerListener {
	
	public Thread thread;
	
	public Player player;
	
	public String[] musicList = {
			"0.mid",
	};
	
	public boolean playing;
	
	public MusicPlayer() {
		begin();
	}
	private void begin() {
		thread = new Thread(this);
		thread.start();
	}

	public final void playerUpdate(Player source, String event, Object data) {
	}

	private void load(int n) {
		InputStream is = null;

		if (n <= musicList.length+1) {
			if (player == null) {
				try {
					is = this.getClass().getResourceAsStream("/snd/" + musicList[n]);
					
					player = Manager.createPlayer(is, "audio/midi");
					player.realize();
					is.close();
				} catch (Exception ex) {
					
				}
			}
		}
	}

	public final void run() {
		while (true) {
			synchronized (this) {
				try {
					sleep(64);
					// The loop rechecks playing, so only a notify from play with playing set ends
					// the wait.
					while (playing != true) {
						wait();
					}

				} catch (Exception ioe) {
					
				}
			}
			try {
				synchronized (this) {
					player.start();
					playing = false;
				}
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * @param number index into the music list
	 * @param loop whether the music repeats endlessly
	 */
	public final synchronized void play(int number, boolean loop) {
		stop(true);
		load(number);
		playing = true;
		if (loop == true) {
			// A loop count of -1 repeats the track without end.
			player.setLoopCount(-1);
		}
		notify();
	}

	/**
	 * Stops and deallocates the current player.
	 */
	public final void stop(boolean unload) {
		try {
			playing = false;
			
			// Before any track is loaded there is nothing to stop.
			if (player == null) {
				return;
			}
			
			player.stop();
			player.deallocate();
		} catch (Exception e) {
			
		}
	}
}
