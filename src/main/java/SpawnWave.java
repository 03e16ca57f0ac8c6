/**
 * Holds three int values and an array of Entry items, with no behaviour of its own.
 */
public final class SpawnWave {
    public int count;
    public int interval;
    public int kind;
    public Entry[] items;
}
