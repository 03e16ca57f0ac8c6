/**
 * A rectangle with edges and an optional label.
 */
public final class Rect
{
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String label;
}
