/*
 * Starts the game from startApp by creating a GameCanvas with this MIDlet and a RandomUtil.
 * Pausing reports the paused state to the platform, and quitApp reports destruction.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** MIDlet principal do jogo. */

public class SnoCrossMidlet extends MIDlet
{
	public SnoCrossMidlet()
	{
	}
	
	public final void startApp() throws MIDletStateChangeException 
	{
		new GameCanvas(this);
		new RandomUtil();
	}
	
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException 
	{
	}
	
	public final void pauseApp() 
	{
		this.notifyPaused();
	}
	
	public final void quitApp()
	{
		
		// Any exception from notifyDestroyed is caught and ignored, so quitApp never throws.
		try
		{
			this.notifyDestroyed();
		}
		catch(Exception e){}
		
	}

}
