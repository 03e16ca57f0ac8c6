/**
 * One area of a stage: its scroll bounds and the entries placed in it.
 */
public final class StageData
{
    public int startX;
    public int endX;
    /**
     * The tests set this together with entries, keeping both in step.
     */
    public int entryCount;
    public Entry[] entries;
}
