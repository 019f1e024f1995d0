/*
 * Stand-in for the maker's online and bonus service, which is not part of this program and
 * cannot be had. It reports the service as present, so the bonus item shows; open and
 * openDefault hand an address to MIDlet.platformRequest; paint draws a blank page, and a key
 * ends it. The address is the JAD property DeviceUtil-URL.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class DeviceUtil
{
    private static MIDlet midlet;
    private static int width;
    private static int height;

    public static void init(MIDlet m, Display display, int w, int h)
    {
        midlet = m;
        width = w;
        height = h;
    }

    public static boolean isAvailable()
    {
        return midlet != null;
    }

    public static boolean hasBonusItem()
    {
        return isAvailable();
    }

    public static boolean isTouchDevice()
    {
        return true;
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
    {
        if(image != null)
        {
            g.drawImage(image, x, y, anchor);
        }
    }

    public static void open(String page, int value)
    {
        request(page + "?item=" + value);
    }

    public static void openDefault()
    {
        request("");
    }

    private static void request(String page)
    {
        try
        {
            midlet.platformRequest(midlet.getAppProperty("DeviceUtil-URL") + page);
        }
        catch(Exception exception) { }
    }

    /** Any key ends the page. */
    public static boolean handleKey(int key)
    {
        return key != 0;
    }

    public static void paint(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
    }
}
