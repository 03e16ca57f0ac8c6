/**
 * Holds an item array together with its used count and the mask of enemy types its items use.
 */
public final class Group
{
    public int count;
    public int enemyTypeMask;
    public StageData[] items;
}
