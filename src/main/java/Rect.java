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
    // Stage table text entries: label length, dialog kind and one-based chapter and stage.
    public int length;
    public int kind;
    public int chapter;
    public int stage;
}
