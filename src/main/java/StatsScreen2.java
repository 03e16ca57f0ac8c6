/*
 * Shows one hero's stat sheet: portrait, level, experience percentage and six bars, with keys 4
 * and 6 cycling through the stage's heroes. onEnter takes the current hero and index from
 * StageScreen2 before the base entry, drawList reads everything from the hero field, and
 * onKeyPressed keeps hero in step with heroIndex. The fire key opens the upgrade menu and the exit
 * key returns to the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StatsScreen2 extends MenuScreen2
{

    public Hero hero;
    public int heroIndex;

    /**
     * The three soft-key labels are set once here and never change.
     */
    public StatsScreen2()
    {
        title = Language.getText(11);
        leftLabel = Language.getText(17);
        centerLabel = Language.getText(18);
        rightLabel = Language.getText(8);
    }

    public final void onEnter()
    {
        // Taken fresh on each entry, so the sheet opens on the hero in play.
        hero = StageScreen2.instance.hero;
        heroIndex = StageScreen2.instance.heroIndex;
        super.onEnter();
    }

    public final void draw(Graphics g)
    {
        GameCanvas.instance.fillBackground(g, 0);
        super.draw(g);
    }

    public final void drawList(Graphics g, int y)
    {
        // All positions add Draw.baseX or Draw.baseY to fixed coordinates for a 176 by 208 screen.
        int headerY = y + Draw.baseY;
        paintHeader(g, headerY);
        g.setClip(0, 0, 176, 208);
        g.setColor(6494464);
        g.fillRect(0, 50 + Draw.baseY, 176, 26);
        g.setColor(8069376);
        g.fillRect(0, 76 + Draw.baseY, 176, 30);
        g.setColor(16755968);
        g.fillRect(0, 51 + Draw.baseY, 176, 1);
        g.fillRect(0, 105 + Draw.baseY, 176, 1);
        GameCanvas.drawImage(hero.portraitId, g, 49 + Draw.baseX - 20 - 5, headerY + 57 - 39, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        Draw.drawInset(g, 109 + Draw.baseX + 20, 67 + Draw.baseY, 20, 8);
        Draw.drawInset(g, 109 + Draw.baseX + 20, 79 + Draw.baseY, 20, 8);
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(19), 107 + Draw.baseX + 20, 69 + Draw.baseY, 1, 0, 2);
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(20), 107 + Draw.baseX + 20, 81 + Draw.baseY, 1, 0, 2);
        // level is zero-based and also indexes levelUpExp, so it must stay within that table.
        GameCanvas.instance.numberFont.drawStringAligned(g, String.valueOf(hero.level + 1), 127 + Draw.baseX + 20, 69 + Draw.baseY, 1, 0, 2);
        // Integer percentage of progress to the next level: 45 exp of 120 needed shows 37.
        GameCanvas.instance.numberFont.drawStringAligned(g, String.valueOf((hero.exp * 100) / Hero.levelUpExp[hero.level]), 127 + Draw.baseX + 20, 81 + Draw.baseY, 1, 0, 2);
        GameCanvas.instance.numberFont.drawChar(g, '%', 130 + Draw.baseX + 20, 81 + Draw.baseY);
        int rowY = 116 + Draw.baseY;
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(21), 70 + Draw.baseX + 32 + 18, rowY, 1, 0, 2);
        // Health and energy scale against the hero's own maxima; the next three bars use fixed
        // maxima of 30, 30 and 10.
        drawBar(g, 72 + Draw.baseX + 32 + 18, rowY, hero.hp, hero.maxHp, 38);
        GameCanvas.instance.hudFont.drawStringAligned(g, String.valueOf(hero.hp), 147 + Draw.baseX + 32 - 5, rowY, 1, 0, 2);
        rowY += 12;
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(22), 70 + Draw.baseX + 32 + 18, rowY, 1, 0, 2);
        drawBar(g, 72 + Draw.baseX + 32 + 18, rowY, hero.energy, hero.maxEnergy, 38);
        GameCanvas.instance.hudFont.drawStringAligned(g, String.valueOf(hero.energy), 147 + Draw.baseX + 32 - 5, rowY, 1, 0, 2);
        rowY += 12;
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(23), 70 + Draw.baseX + 32 + 18, rowY, 1, 0, 2);
        drawBar(g, 72 + Draw.baseX + 32 + 18, rowY, hero.cooldownMax, 30, 38);
        GameCanvas.instance.hudFont.drawStringAligned(g, String.valueOf(hero.cooldownMax), 147 + Draw.baseX + 32 - 5, rowY, 1, 0, 2);
        rowY += 12;
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(24), 70 + Draw.baseX + 32 + 18, rowY, 1, 0, 2);
        drawBar(g, 72 + Draw.baseX + 32 + 18, rowY, hero.attackPower, 30, 38);
        GameCanvas.instance.hudFont.drawStringAligned(g, String.valueOf(hero.attackPower), 147 + Draw.baseX + 32 - 5, rowY, 1, 0, 2);
        rowY += 12;
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(25), 70 + Draw.baseX + 32 + 18, rowY, 1, 0, 2);
        drawBar(g, 72 + Draw.baseX + 32 + 18, rowY, hero.armor, 30, 38);
        GameCanvas.instance.hudFont.drawStringAligned(g, String.valueOf(hero.armor), 147 + Draw.baseX + 32 - 5, rowY, 1, 0, 2);
        rowY += 12;
        GameCanvas.instance.numberFont.drawStringAligned(g, Language.getText(26), 70 + Draw.baseX + 32 + 18, rowY, 1, 0, 2);
        drawBar(g, 72 + Draw.baseX + 32 + 18, rowY, hero.stepSize, 10, 38);
        GameCanvas.instance.hudFont.drawStringAligned(g, String.valueOf(hero.stepSize), 147 + Draw.baseX + 32 - 5, rowY, 1, 0, 2);
    }

    /**
     * Draws the 11-pixel band holding the hero's name and point count, resetting the clip first.
     */
    public final void paintHeader(Graphics g, int y)
    {
        g.setClip(0, 0, 176, 208);
        g.setColor(4868682);
        g.fillRect(0, y, 176, 11);
        g.setColor(9211020);
        g.fillRect(0, y, 176, 1);
        g.fillRect(0, y + 10, 176, 1);
        g.fillRect(26, y + 3, 3, 5);
        g.drawLine(116, y, 112, y + 10);
        g.drawLine(115, y, 111, y + 10);
        g.drawLine(149, y, 145, y + 10);
        g.drawLine(148, y, 144, y + 10);
        // small arrow markers at both ends of the header
        g.setColor(16770560);
        g.fillRect(4, y + 5, 1, 1);
        g.fillRect(5, y + 4, 1, 3);
        g.fillRect(6, y + 3, 1, 5);
        g.fillRect(7, y + 2, 1, 7);
        g.fillRect(171, y + 5, 1, 1);
        g.fillRect(170, y + 4, 1, 3);
        g.fillRect(169, y + 3, 1, 5);
        g.fillRect(168, y + 2, 1, 7);
        GameCanvas.instance.numberFont.drawString(g, hero.name, 31, y + 3, 1);
        GameCanvas.instance.textFont.drawString(g, (new StringBuffer()).append(Language.getText(27)).append(hero.points).toString(), 119, y + 3, 1);
    }

    /**
     * The filled length is value * (width - 4) / max, so max must not be zero: with width 38, a
     * value of 15 out of 30 fills 17 of 34 pixels.
     */
    public final void drawBar(Graphics g, int x, int y, int value, int max, int width)
    {
        g.setClip(0, 0, 176, 208);
        g.setColor(12434877);
        g.fillRect(x, y, width, 5);
        g.setColor(4868682);
        g.fillRect(x + 1, y + 1, width - 2, 3);
        g.setColor(0);
        g.fillRect(x + 2, y + 2, width - 4, 1);
        g.setColor(16770560);
        g.fillRect(x + 2, y + 2, (value * (width - 4)) / max, 1);
    }

    public final void onKeyPressed(int key)
    {
        if (GameCanvas.instance.isFireKey(key))
        {
            GameCanvas.instance.setScreen(StageScreen2.instance.upgradeMenu);
            // Set right after the switch so the upgrade menu runs from phase 4.
            StageScreen2.instance.upgradeMenu.transitionPhase = 4;
        }
        else
        if (GameCanvas.instance.isExitKey(key))
            setNextScreen(StageScreen2.instance.mainMenu);
        // Independent of the branch above; keys 4 and 6 step to the previous or next hero index as
        // StageScreen2 defines them.
        if (key == Canvas.KEY_NUM4)
            heroIndex = StageScreen2.instance.previousHeroIndex(heroIndex);
        else
        if (key == Canvas.KEY_NUM6)
            heroIndex = StageScreen2.instance.nextHeroIndex(heroIndex);
        // Re-read on every key so hero always matches heroIndex.
        hero = StageScreen2.heroes[heroIndex];
    }
}
