/**
 * One entry of an area: an enemy type with its position and numbers, or type 100 for the shop
 * pad.
 */
public final class Entry
{
    /**
     * Enemy type index into the stage's enemy types, or 100 for the shop pad.
     */
    public int type;
    public int x;
    /**
     * Measured from the stage's top; spawn in the tests subtracts st.top.
     */
    public int y;
    public int hp;
    public int power;
    public int armor;
    public int speed;
    public int reward;
    public int behavior;
}
