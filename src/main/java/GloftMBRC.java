/*
 * MIDlet entry point that builds one GameCanvas, shows it and runs it on its own thread, and calls
 * GameCanvas.persistSave before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftMBRC extends MIDlet {
    public static GloftMBRC instance;

    public static GameCanvas game = null;
    public static Display display = null;

    public void startApp() {
        initApp();

        if(display == null)
            display = Display.getDisplay(this);

        // Only the first start creates the canvas and its thread; a later startApp, as after a
        // pause, just shows it again, so no second game loop starts.
        if(game == null) {
            game = new GameCanvas();

            display.setCurrent(game);

            new Thread(game).start();
        } else
        {
            display.setCurrent(game);
        }

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if(game != null)
        {
            // Runs only when a canvas was started.
            GameCanvas.persistSave(true);
			game = null;
        }
		notifyDestroyed();
    }

    public void initApp() {
        System.gc();
        instance = this;
    }

}
