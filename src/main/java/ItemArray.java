/**
 * A fixed-size array of frames reached by index.
 */
public final class ItemArray
{
    public Frame[] items;
    
    public ItemArray(final int n) {
        this.items = new Frame[n];
    }
    
    public final Frame get(final int n) {
        return this.items[n];
    }
}
