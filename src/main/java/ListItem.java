/**
 * A rectangular touch region of the canvas; id is what a tap inside it reports.
 */
final class ListItem
{
    int x;
    int y;
    int width;
    int height;
    int id;

    ListItem(GameCanvas canvas, int i1, int j1, int k1, int l1, int i2)
    {
        x = i1;
        y = j1;
        width = k1;
        height = l1;
        id = i2;
    }

    boolean contains(int i1, int j1)
    {
        return i1 >= x && i1 < x + width && j1 >= y && j1 < y + height;
    }
}
