/**
 * Fixed-size array of Frame slots, null until filled, read by index.
 */
public final class ItemArray
{
    public Frame[] items;
    
    public ItemArray(final int size) {
        this.items = new Frame[size];
    }
    
    public final Frame get(final int index) {
        return this.items[index];
    }
}
