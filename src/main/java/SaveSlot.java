/*
 * Moves one save record between a byte buffer, display strings and a drawn panel row. read
 * refreshes the strings itself, but after fields are set directly refreshTexts must be called
 * before the record is shown. drawSlot shows score, date and stage only for a record whose score
 * is above -1.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * One save record: score, chapter and save time, plus the display strings derived from them.
 */
public final class SaveSlot
{

    public int score;
    public byte chapter;
    public long timestamp;
    public String dateText;
    public String scoreText;
    public String stageText;

    public SaveSlot()
    {
        // -1 marks an empty slot; drawSlot checks score > -1 to choose the empty-slot text.
        score = -1;
    }

    /**
     * Writes 13 bytes at offset (4-byte score, 1-byte chapter, 8-byte timestamp) and returns the
     * offset after them; read must use the same order.
     */
    public final int write(byte buffer[], int offset)
    {
        offset += RecordStorage.writeInt(buffer, offset, score);
        buffer[offset++] = chapter;
        offset += RecordStorage.writeLong(buffer, offset, timestamp);
        return offset;
    }

    /**
     * Mirrors write, so reading from offset 26 consumes bytes 26 to 38 and returns 39, ready for
     * the next record.
     */
    public final int read(byte buffer[], int offset)
    {
        score = RecordStorage.readInt(buffer, offset);
        offset += 4;
        chapter = buffer[offset++];
        timestamp = RecordStorage.readLong(buffer, offset);
        offset += 8;
        refreshTexts();
        return offset;
    }

    public final void refreshTexts()
    {
        scoreText = String.valueOf(score);
        // Three substages per area: chapter 4 is shown as "2-2".
        stageText = (new StringBuffer()).append(chapter / 3 + 1).append("-").append(chapter % 3 + 1).toString();
        // The timestamp is milliseconds since the epoch, split into fields in the device's default
        // time zone.
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTime(new Date(timestamp));
        // The month is zero-based, so the text reads day-month-year with the month starting at 1.
        dateText = (new StringBuffer()).append(calendar.get(Calendar.DAY_OF_MONTH)).append("-").append(1 + calendar.get(Calendar.MONTH)).append("-").append(calendar.get(Calendar.YEAR)).toString();
    }

    /**
     * Returns the y below the header from drawHeader; the panel contents start one pixel under the
     * given y.
     */
    public final int drawSlot(Graphics g, int y, boolean selected, int slot)
    {
        g.setClip(0, 0, 176, 208);
        int nextY = Draw.drawHeader(g, y, false);
        y++;
        if (selected)
        {
            g.setColor(14567936);
            g.fillRect((27 + Draw.baseX) - 10, y + 1, 152, 22);
            g.setColor(16755968);
            Draw.drawFrame(g, (27 + Draw.baseX) - 10, y, 151, 23);
        }
        g.setColor(0);
        Draw.drawInset(g, (33 + Draw.baseX) - 10, y + 3, 10, 9);
        Draw.drawInset(g, (45 + Draw.baseX) - 10, y + 3, 127, 9);
        // Character 49 is '1', so slot 0 is labelled 1.
        GameCanvas.instance.bannerFont.drawCharColored(g, (char)(49 + slot), (35 + Draw.baseX) - 10, y + 5, -1);
        g.setClip(0, 0, 176, 208);
        if (score > -1)
        {
            Draw.drawInset(g, (45 + Draw.baseX) - 10, y + 13, 82, 9);
            Draw.drawInset(g, 119 + Draw.baseX, y + 13, 43, 9);
            GameCanvas.instance.menuFont.drawString(g, Language.getText(57), (47 + Draw.baseX) - 10, y + 5, 1);
            GameCanvas.instance.numberFont.drawStringAligned(g, scoreText, 150 + Draw.baseX + 10, y + 5, 1, 0, 2);
            int x = GameCanvas.instance.infoFont.drawString(g, Language.getText(58), (47 + Draw.baseX) - 10, y + 15, 1);
            GameCanvas.instance.textFont.drawString(g, dateText, x + 2 + 3, y + 15, 1);
            x = GameCanvas.instance.infoFont.drawString(g, Language.getText(59), 121 + Draw.baseX, y + 15, 1);
            GameCanvas.instance.textFont.drawString(g, stageText, x + 2, y + 15, 1);
        }
        else
        {
            GameCanvas.instance.bannerFont.drawString(g, Language.getText(60), Draw.baseX + 48 + 17, y + 5, 1);
        }
        return nextY;
    }
}
