/**
 * Raw pointer hooks, called before the canvas looks up its touch regions. In this version every
 * tap is handled through those regions, so the hooks have no work of their own.
 */
final class MenuRenderer
{
    static void onPressed(int i1, int j1)
    {
    }

    static void onReleased(int i1, int j1)
    {
    }

    static void onDragged(int i1, int j1)
    {
    }
}
