/**
 * Holds an item array together with its used count and capacity.
 */
public final class Group
{
    public int count;
    public int capacity;
    public StageData[] items;
}
