/**
 * Loads a level table from a resource and tracks the current chapter and stage within it. load
 * resets the position to 0/0, fills chapters (each a Group of StageData with Entry records), then
 * reads Rect text records keyed by 1-based chapter and stage. setPosition, advance and
 * previousChapterIndex move the position, and the other getters read data at it. The static
 * instance is built at class initialization, so Language.getText is called for chapterNames then.
 */
public final class LevelTable {
    public int chapterCount;
    public Group[] chapters;
    public int textCount;
    public Rect[] texts;

    public int chapter;
    public int stage;

    public String[] chapterNames = {
        Language.getText(71), Language.getText(72), Language.getText(73),
        Language.getText(74), Language.getText(75), Language.getText(76),
    };

    public static LevelTable instance = new LevelTable();

    /**
     * Only upper bounds are checked; on failure the position is left unchanged.
     */
    public final boolean setPosition(int chapter, int stage) {
        if (chapter >= chapterCount)
            return false;
        if (stage >= chapters[chapter].count)
            return false;
        this.chapter = chapter;
        this.stage = stage;
        return true;
    }

    public final int previousChapterIndex() {
        // Wraps around: chapter 0 gives chapterCount - 1, e.g. 5 with six chapters.
        int idx = chapter - 1;
        if (idx < 0) idx = chapterCount - 1;
        return idx;
    }

    public final Group currentChapter() {
        return chapters[chapter];
    }

    public final StageData currentStage() {
        return chapters[chapter].items[stage];
    }

    public final String currentChapterName() {
        // Each name covers three consecutive chapters: chapters 0-2 use name 0, chapters 3-5 name
        // 1.
        return chapterNames[chapter / 3];
    }

    public final String textFor(int kind) {
        for (int i = 0; i < textCount; i++) {
            // Stored chapter and stage are 1-based, hence the +1; the first match wins and its
            // label must parse as a number.
            if (texts[i].chapter == chapter + 1 && texts[i].stage == stage + 1 && texts[i].kind == kind) {
                return Language.getLocalized(Integer.parseInt(texts[i].label));
            }
        }
        return null;
    }

    /**
     * Returns 0 within a chapter, 1 on moving into the next chapter, and 2 when the last stage of
     * the last chapter wraps to chapter 0, stage 0.
     */
    public final int advance() {
        stage++;
        if (stage >= chapters[chapter].count) {
            stage = 0;
            chapter++;
            if (chapter >= chapterCount) {
                chapter = 0;
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    public final void load(String path) throws Exception {
        chapter = 0;
        stage = 0;
        byte[] data = ResourceLoader.readResource(path);
        if (data == null) return;

        // Starts at -1 because every read pre-increments it, so the first read is data[0].
        int offset = -1;
        chapterCount = data[++offset];
        chapters = new Group[chapterCount];

        for (int i = 0; i < chapterCount; i++) {
            Group chapter = chapters[i] = new Group();
            chapter.count = data[++offset];
            chapter.items = new StageData[chapter.count];
            // The enemy type mask is masked to keep the 16-bit value unsigned; the positions below stay
            // signed.
            chapter.enemyTypeMask = ResourceLoader.readShortBE(data[++offset], data[++offset]) & 0xFFFF;

            for (int j = 0; j < chapter.count; j++) {
                StageData scene = chapter.items[j] = new StageData();
                // A stage header is startX and endX (2 bytes each) and a 1-byte entry count; each
                // entry then takes 12 bytes.
                scene.startX = ResourceLoader.readShortBE(data[++offset], data[++offset]);
                scene.endX = ResourceLoader.readShortBE(data[++offset], data[++offset]);
                scene.entryCount = data[++offset];
                scene.entries = new Entry[scene.entryCount];

                for (int k = 0; k < scene.entryCount; k++) {
                    Entry entry = scene.entries[k] = new Entry();
                    entry.type = data[++offset];
                    entry.x = ResourceLoader.readShortBE(data[++offset], data[++offset]);
                    entry.y = ResourceLoader.readShortBE(data[++offset], data[++offset]);
                    entry.power = data[++offset];
                    entry.hp = ResourceLoader.readShortBE(data[++offset], data[++offset]);
                    entry.behavior = data[++offset];
                    entry.speed = data[++offset];
                    entry.reward = data[++offset];
                    entry.armor = data[++offset];
                }
            }
        }
        textCount = data[++offset];
        texts = new Rect[textCount];

        for (int i = 0; i < textCount; i++) {
            Rect txt = texts[i] = new Rect();
            txt.length = ResourceLoader.readShortBE(data[++offset], data[++offset]);
            txt.kind = data[++offset];
            txt.chapter = data[++offset];
            txt.stage = data[++offset];
            // length counts the kind, chapter and stage bytes plus the label, so with length 7 the
            // label is the 4 bytes after the stage byte, which offset then skips.
            txt.label = new String(data, offset + 1, txt.length - 3);
            offset += txt.length - 3;
        }
    }
}
