import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AxeMIDlet extends MIDlet {
	
	private GameCanvas mainScreen;
	
	public AxeMIDlet(){
		super();
		
		//*** Code for game canvas ***
		//create the canvas object
		mainScreen = new GameCanvas(this);
		//establish the canvas as the current screen
		Display.getDisplay(this).setCurrent(mainScreen);
		//start game thread
		mainScreen.startThread();
		//***************************
	}
	
	/**
	 * Pausing leaves the game thread running.
	 */
	public void pauseApp(){
	}
	
	/**
	 * The game thread starts once in the constructor, so startApp starts nothing new on resume.
	 */
	public void startApp(){
	}
	
	public void destroyApp(boolean unconditional){
		//stop game thread
		mainScreen.stopGame();
		//notify application manager of completed destruction
		notifyDestroyed();
	}

}
