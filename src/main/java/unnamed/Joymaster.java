/*
 * MIDlet entry point that registers itself with BaseCanvas and maps the lifecycle to states 0, 1
 * and 2. A GameScreen2 is created only from state 0, so resuming after a pause keeps the current
 * screen.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class Joymaster
	extends MIDlet
{
	public void startApp()
	{
		if (BaseCanvas.getState() == 0)
		{
			try
			{
				BaseCanvas.setScreen(new GameScreen2());
			}
			catch (Exception e)
			{}

		}
		BaseCanvas.setState(1);
	}

	public void pauseApp()
  {
  	BaseCanvas.setState(2);
  }

	public void destroyApp(boolean unconditional)
	{
		BaseCanvas.setState(0); 
	}
	
	public Joymaster()
	{ BaseCanvas.setMidlet(this); }
}
