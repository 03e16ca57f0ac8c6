/*
 * Keeps six high-score slots in descending score order and draws them with the cursor row
 * highlighted. loadRanks reads every slot from the "rank" record once, and submitScore replaces
 * the lowest slot when GameState.score beats it, re-sorts, points cursor at the new slot and
 * writes all slots back.
 */
import java.util.Date;

import javax.microedition.lcdui.Graphics;

// High score leaderboard screen.
// Displays top scores in a fixed-size slot array, persisted via RMS.
public final class RankScreen extends MenuBase {
    public SaveSlot[] entries;
    public boolean loaded;

    public RankScreen() {
        entries = new SaveSlot[6];
        loaded = false;
        title = Language.getText(61);
        leftLabel = null;
        centerLabel = null;
        rightLabel = Language.getText(8);
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new SaveSlot();
        }
        cursor = 0;
    }

    public final void onEnter() {
        loadRanks();
        super.onEnter();
    }

    // Deserialize rank data from RMS. Skips if already loaded.
    public final void loadRanks() {
        // If reading throws, for instance when no record exists yet, loaded stays false and the
        // slots keep their defaults, so the next call tries again.
        if (loaded) return;
        try {
            byte[] data = RecordStorage.loadRecord("rank");
            int offset = 0;
            for (int i = 0; i < entries.length; i++) {
                // Each read returns the offset just past its slot, chaining the slots in array
                // order.
                offset = entries[i].read(data, offset);
            }
            loaded = true;
        } catch (Exception e) {
        }
    }

    public final void saveRanks() {
        try {
            byte[] buffer = new byte[78];
            int offset = 0;
            for (int i = 0; i < entries.length; i++) {
                offset = entries[i].write(buffer, offset);
            }
            // Only the offset bytes actually written are stored, not the whole 78-byte buffer.
            RecordStorage.saveRecord("rank", buffer, offset);
        } catch (Exception e) {
        }
    }

    // Submit current score if better than worst entry. Returns true on qualification.
    public final boolean submitScore() {
        loadRanks();

        SaveSlot lastSlot = entries[entries.length - 1];
        // Only the last slot is compared, which relies on the array being sorted descending; an
        // equal score does not qualify.
        if (lastSlot.score < GameState.score) {
            lastSlot.score = GameState.score;
            lastSlot.chapter = (byte) LevelTable.instance.chapter;
            lastSlot.timestamp = new Date().getTime();
            lastSlot.refreshTexts();

            int count = entries.length;
            int i, j;
            SaveSlot temp;

            // Sort descending by score
            for (i = 0; i < count; ++i) {
                for (j = i + 1; j < count; ++j) {
                    if (entries[i].score < entries[j].score) {
                        temp = entries[j];
                        entries[j] = entries[i];
                        entries[i] = temp;
                    }
                }
            }
            for (i = 0; i < count; ++i) {
                if (entries[i] == lastSlot) {
                    cursor = i;
                    break;
                }
            }
            saveRanks();
            return true;
        }
        return false;
    }

    public final void drawList(Graphics g, int y) {
        g.setClip(0, 0, 176, 208);
        Draw.drawSeparator(g, y);
        y += 6;

        for (int i = 0; i < entries.length; i++) {
            y = entries[i].drawSlot(g, y, cursor == i, i);
        }

        g.setClip(0, 0, 176, 208);
        Draw.drawSeparatorAlt(g, y);
    }
}
