/*
 * One save slot, stored in RecordStorage as a record named after its slot number. loadSlot reads
 * only the 12-byte header through readFrom, which is enough for draw to show characters, levels,
 * score, difficulty and stage. startGame then reads the rest through readExtra, loads the stage
 * table for the difficulty and opens a StageScreen2 on this slot. saveGame gathers GameState, the
 * hero position and both heroes into the fields and writes them with writeTo. applyToGame pushes
 * the fields back into GameState and rebuilds both heroes.
 */
import javax.microedition.lcdui.Graphics;

public final class SaveSlot2
{
    public byte energy1;
    public int exp1;
    public byte points2;
    /**
     * Per-skill levels and lock flags of each hero, eight entries after reset, stored as one byte
     * each.
     */
    public byte[] skillLevels2;
    public byte hp1;
    public byte manaPotions;
    public byte difficulty;
    public byte healthPotions;
    public byte[] skillLevels1;
    public byte energy2;
    public byte hp2;
    /**
     * True once a header's first byte is nonzero or after writeTo; readExtra and startGame do
     * nothing while it is false.
     */
    public boolean loaded;
    public short bestCombo;
    public byte stage;
    public int score;
    public byte heroIndex;
    public int posX;
    public int posY;
    public byte characterId2;
    public byte level1;
    public byte characterId1;
    public String statusText;
    public short coins;
    /**
     * Counted from 0; refreshTexts splits it into groups of three for display.
     */
    public byte chapter;
    public String scoreText;
    public String difficultyText;
    public String stageText;
    /**
     * Slot number, used both in the record name and, through slotChar, as the letter drawn on the
     * slot.
     */
    public int slot;
    public char slotChar;
    public boolean[] skillLocked2;
    public byte level2;
    public int exp2;
    public byte points1;
    public boolean[] skillLocked1;
    
    public SaveSlot2(final int slot) {
        this.slot = slot;
        if (slot == 0) {
            this.slotChar = 'A';
        }
        else {
            // Slot 0 shows as 'A'; any other slot shows its digit, since 48 is the code of '0', so
            // slot 2 becomes '2'.
            this.slotChar = (char)(48 + this.slot);
        }
        this.reset();
    }
    
    /**
     * Maps character ids 0 to 4 to the two-letter tags in the status text; any other id gives
     * "??".
     */
    public final String characterName(final int characterId) {
        switch (characterId) {
            case 0: {
                return "WV";
            }
            case 1: {
                return "CY";
            }
            case 2: {
                return "ST";
            }
            case 3: {
                return "JG";
            }
            case 4: {
                return "MG";
            }
            default: {
                return "??";
            }
        }
    }
    
    public final void refreshTexts() {
        // Example: level1 5 with id 1 and level2 3 with id 4 gives "LV5 CY/LV3 MG".
        this.statusText = "LV" + this.level1 + " " + this.characterName(this.characterId1) + "/" + "LV" + this.level2 + " " + this.characterName(this.characterId2);
        this.scoreText = String.valueOf(this.score);
        // chapter counts from 0 in groups of three, so 4 shows as "2-2".
        this.stageText = new StringBuffer().append(this.chapter / 3 + 1).append("-").append(this.chapter % 3 + 1).toString();
        // Difficulties 0 and 1 have their own labels; every other value, negative ones included,
        // shows text 196.
        if (this.difficulty == 0) {
            this.difficultyText = Language.getText(194);
        }
        else if (this.difficulty == 1) {
            this.difficultyText = Language.getText(195);
        }
        else {
            this.difficultyText = Language.getText(196);
        }
    }
    
    /**
     * Gives each skill field a new eight-entry array, so arrays shared with a hero by saveGame or
     * applyToGame stop being shared.
     */
    public final void reset() {
        this.loaded = false;
        this.characterId1 = 0;
        this.level1 = 0;
        this.characterId2 = 0;
        this.level2 = 0;
        this.score = 0;
        this.chapter = 0;
        this.stage = 0;
        this.difficulty = 0;
        this.coins = 0;
        this.bestCombo = 0;
        this.healthPotions = 0;
        this.manaPotions = 0;
        this.heroIndex = 0;
        this.posX = 0;
        this.posY = 0;
        this.exp1 = 0;
        this.hp1 = 0;
        this.energy1 = 0;
        this.skillLevels1 = new byte[8];
        this.skillLocked1 = new boolean[8];
        this.points1 = 0;
        this.exp2 = 0;
        this.hp2 = 0;
        this.energy2 = 0;
        this.skillLevels2 = new byte[8];
        this.skillLocked2 = new boolean[8];
        this.points2 = 0;
        this.refreshTexts();
    }
    
    // Reads the slot header (bytes 0..11).
    public final void readFrom(final byte[] buffer) {
        // A zero in byte 0 marks an empty slot, and the other fields then keep their current
        // values.
        this.loaded = (buffer[0] != 0);
        if (!this.loaded) {
            return;
        }
        this.characterId1 = buffer[1];
        this.level1 = buffer[2];
        this.characterId2 = buffer[3];
        this.level2 = buffer[4];
        this.score = RecordStorage.readInt(buffer, 5);
        this.chapter = buffer[9];
        this.stage = buffer[10];
        this.difficulty = buffer[11];
        this.refreshTexts();
    }
    
    // Reads the rest of the slot, starting at byte 12.
    public final void readExtra(final byte[] buffer) {
        // Must follow readFrom on the same record, since loaded comes from its header.
        if (!this.loaded) {
            return;
        }
        // Layout from byte 12: coins at 12-13, best combo at 14-15, potions at 16 and 17, hero
        // index at 18, position at 19-26, first hero exp at 27-30, hp at 31, energy at 32 and
        // skills at 33-40.
        this.coins = RecordStorage.readShort(buffer, 12);
        this.bestCombo = RecordStorage.readShort(buffer, 14);
        this.healthPotions = buffer[16];
        this.manaPotions = buffer[17];
        this.heroIndex = buffer[18];
        this.posX = RecordStorage.readInt(buffer, 19);
        this.posY = RecordStorage.readInt(buffer, 23);
        this.exp1 = RecordStorage.readInt(buffer, 27);
        this.hp1 = buffer[31];
        this.energy1 = buffer[32];
        // copyBytes returns the count copied, so offset lands at 41, the first of the eight
        // skill-lock flags.
        int offset = 33 + RecordStorage.copyBytes(this.skillLevels1, 0, buffer, 33, 8);
        for (int i = 0; i < this.skillLocked1.length; ++i) {
            this.skillLocked1[i] = (buffer[offset++] != 0);
        }
        // After the lock flags at 41-48, offset is 49: points at 49, second exp at 50-53, hp at
        // 54, energy at 55, skills at 56-63, locks at 64-71 and points at 72.
        this.points1 = buffer[offset++];
        this.exp2 = RecordStorage.readInt(buffer, offset);
        offset += 4;
        this.hp2 = buffer[offset++];
        this.energy2 = buffer[offset++];
        offset += RecordStorage.copyBytes(this.skillLevels2, 0, buffer, offset, 8);
        for (int j = 0; j < this.skillLocked2.length; ++j) {
            this.skillLocked2[j] = (buffer[offset++] != 0);
        }
        // Last field, at 72; offset is not advanced past it.
        this.points2 = buffer[offset];
    }
    
    /**
     * Writes the full slot and returns its length: 12 header bytes, then 21 up to hp/energy, 8
     * skill levels, 8 lock flags, 1, 4, 2, 8, 8, 1, which is 73 bytes in all.
     */
    public final int writeTo(final byte[] buffer) {
        this.loaded = true;
        // Byte 0 is written as 1 so that readFrom sees the slot as used.
        buffer[0] = 1;
        buffer[1] = this.characterId1;
        buffer[2] = this.level1;
        buffer[3] = this.characterId2;
        buffer[4] = this.level2;
        // writeInt's returned count moves offset to 9, where chapter, stage and difficulty follow,
        // matching readFrom's header.
        int offset = 5 + RecordStorage.writeInt(buffer, 5, this.score);
        buffer[offset++] = this.chapter;
        buffer[offset++] = this.stage;
        buffer[offset++] = this.difficulty;
        offset += RecordStorage.writeShort(buffer, offset, this.coins);
        offset += RecordStorage.writeShort(buffer, offset, this.bestCombo);
        buffer[offset++] = this.healthPotions;
        buffer[offset++] = this.manaPotions;
        buffer[offset++] = this.heroIndex;
        offset += RecordStorage.writeInt(buffer, offset, this.posX);
        offset += RecordStorage.writeInt(buffer, offset, this.posY);
        offset += RecordStorage.writeInt(buffer, offset, this.exp1);
        buffer[offset++] = this.hp1;
        buffer[offset++] = this.energy1;
        offset += RecordStorage.copyBytes(buffer, offset, this.skillLevels1, 0, 8);
        for (int i = 0; i < this.skillLocked1.length; ++i) {
            buffer[offset++] = (byte)(this.skillLocked1[i] ? 1 : 0);
        }
        buffer[offset++] = this.points1;
        offset += RecordStorage.writeInt(buffer, offset, this.exp2);
        buffer[offset++] = this.hp2;
        buffer[offset++] = this.energy2;
        offset += RecordStorage.copyBytes(buffer, offset, this.skillLevels2, 0, 8);
        for (int k = 0; k < this.skillLocked2.length; ++k) {
            buffer[offset++] = (byte)(this.skillLocked2[k] ? 1 : 0);
        }
        buffer[offset++] = this.points2;
        // Rebuilt here so the slot's labels show the values just written.
        this.refreshTexts();
        return offset;
    }
    
    /**
     * Returns the y given by drawHeader; selected marks the slot as highlighted and disabled picks
     * the font set.
     */
    public final int draw(final Graphics graphics, final int y, final boolean selected, final boolean disabled) {
        // setClip replaces any clip the caller set with the full 176 by 208 area.
        graphics.setClip(0, 0, 176, 208);
        final int nextY = Draw.drawHeader(graphics, y, disabled);
        final int rowY = y + 1;
        // The highlight is filled before any text, so the text sits on top of it.
        if (selected) {
            graphics.setColor(14567936);
            graphics.fillRect(2, rowY + 1, 172, 22);
            graphics.setColor(16755968);
            Draw.drawFrame(graphics, 2, rowY, 171, 23);
        }
        if (this.loaded) {
            graphics.setColor(0);
            Draw.drawInset(graphics, 13, rowY + 3, 10, 9);
            Draw.drawInset(graphics, 24, rowY + 3, 140, 9);
            Draw.drawInset(graphics, 24, rowY + 13, 82, 9);
            Draw.drawInset(graphics, 108, rowY + 13, 56, 9);
            // disabled wins over selected. selected shows the difficulty text in place of label 57
            // and leaves out the score. A slot that is neither uses the banner and menu fonts.
            if (disabled) {
                GameCanvas.instance.numberFont.drawString(graphics, this.statusText, 48, rowY + 5, 1);
                GameCanvas.instance.textFont.drawString(graphics, Language.getText(57), 26, rowY + 15, 1);
                GameCanvas.instance.textFont.drawString(graphics, Language.getText(59), 101, rowY + 15, 1);
                GameCanvas.instance.numberFont.drawCharColored(graphics, this.slotChar, 15, rowY + 5, -1);
                GameCanvas.instance.textFont.drawString(graphics, this.scoreText, 79, rowY + 15, 1);
            }
            else if (selected) {
                GameCanvas.instance.numberFont.drawString(graphics, this.statusText, 48, rowY + 5, 1);
                GameCanvas.instance.hudFont.drawStringAligned(graphics, this.difficultyText, 58, rowY + 15, 1, 0, 1);
                GameCanvas.instance.hudFont.drawString(graphics, Language.getText(59), 111, rowY + 15, 1);
                GameCanvas.instance.numberFont.drawCharColored(graphics, this.slotChar, 15, rowY + 5, -1);
            }
            else {
                GameCanvas.instance.bannerFont.drawString(graphics, this.statusText, 48, rowY + 5, 1);
                GameCanvas.instance.menuFont.drawString(graphics, Language.getText(57), 26, rowY + 15, 1);
                GameCanvas.instance.menuFont.drawString(graphics, Language.getText(59), 111, rowY + 15, 1);
                GameCanvas.instance.bannerFont.drawCharColored(graphics, this.slotChar, 15, rowY + 5, -1);
                GameCanvas.instance.textFont.drawString(graphics, this.scoreText, 79, rowY + 15, 1);
            }
            // The stage text is drawn in every state of a used slot.
            GameCanvas.instance.textFont.drawString(graphics, this.stageText, 148, rowY + 15, 1);
        }
        else {
            // An empty slot shows only its letter and text 60, shifted right and with no lower
            // row.
            graphics.setColor(0);
            Draw.drawInset(graphics, 23, rowY + 3, 10, 9);
            Draw.drawInset(graphics, 36, rowY + 3, 99, 9);
            GameCanvas.instance.bannerFont.drawString(graphics, Language.getText(60), 55, rowY + 5, 1);
            GameCanvas.instance.bannerFont.drawCharColored(graphics, this.slotChar, 25, rowY + 5, -1);
        }
        return nextY;
    }
    
    public final void loadFromGame() {
        // Copies only the GameState counters; saveGame fills the hero and position fields itself.
        this.score = GameState.score;
        this.coins = GameState.coins;
        this.bestCombo = GameState.bestCombo;
        this.healthPotions = GameState.healthPotions;
        this.manaPotions = GameState.manaPotions;
        this.difficulty = GameState.difficulty;
    }
    
    public final void saveGame() {
        this.loadFromGame();
        this.heroIndex = (byte)StageScreen2.instance.heroIndex;
        this.chapter = (byte)LevelTable.instance.chapter;
        this.stage = (byte)LevelTable.instance.stage;
        // Only the active hero's position is saved; applyToGame puts it back on heroes[heroIndex].
        this.posX = StageScreen2.instance.hero.posX;
        this.posY = StageScreen2.instance.hero.posY;
        final Hero hero = StageScreen2.heroes[0];
        this.characterId1 = (byte)hero.unitId;
        this.level1 = (byte)hero.level;
        this.exp1 = hero.exp;
        // These byte casts keep only the low eight bits, so hp, energy and levels must stay within
        // -128..127 to read back unchanged; a value of 200 would come back as -56.
        this.hp1 = (byte)hero.hp;
        this.energy1 = (byte)hero.energy;
        // These are references, not copies: the slot and the hero share the same arrays until
        // reset replaces the slot's.
        this.skillLevels1 = hero.skillLevels;
        this.skillLocked1 = hero.skillLocked;
        this.points1 = hero.points;
        final Hero hero2 = StageScreen2.heroes[1];
        this.characterId2 = (byte)hero2.unitId;
        this.level2 = (byte)hero2.level;
        this.exp2 = hero2.exp;
        this.hp2 = (byte)hero2.hp;
        this.energy2 = (byte)hero2.energy;
        this.skillLevels2 = hero2.skillLevels;
        this.skillLocked2 = hero2.skillLocked;
        this.points2 = hero2.points;
        try {
            // 76 bytes leave room for the 73 that writeTo fills.
            final byte[] buffer = new byte[76];
            final int length = this.writeTo(buffer);
            // Each slot has its own record, named "xms" plus the slot number; after a failed save
            // the slot shows what its record still holds.
            RecordStorage.saveRecord(new StringBuffer().append("xms").append(this.slot).toString(), buffer, length);
        }
        catch (Exception ex) {
            this.loaded = false;
            this.loadSlot();
        }
    }
    
    public final void applyToGame() {
        GameState.score = this.score;
        GameState.coins = this.coins;
        GameState.bestCombo = this.bestCombo;
        GameState.healthPotions = this.healthPotions;
        GameState.manaPotions = this.manaPotions;
        GameState.difficulty = this.difficulty;
        StageScreen2.instance.heroIndex = this.heroIndex;
        Hero hero;
        // characterId1 picks the hero class; any value above 3 gets HeroScreen.
        switch (this.characterId1) {
            case 0: {
                hero = new SkillTreeScreen();
                break;
            }
            case 1: {
                hero = new PlayerCharacter();
                break;
            }
            case 2: {
                hero = new CharacterSelect();
                break;
            }
            case 3: {
                hero = new SkillMenu();
                break;
            }
            default: {
                hero = new HeroScreen();
                break;
            }
        }
        // Set after construction, so the saved values replace any that the constructor put there.
        hero.unitId = this.characterId1;
        hero.level = this.level1;
        hero.exp = this.exp1;
        hero.hp = this.hp1;
        hero.energy = this.energy1;
        if (this.skillLevels1 != null) {
            hero.skillLevels = this.skillLevels1;
        }
        if (this.skillLocked1 != null) {
            hero.skillLocked = this.skillLocked1;
        }
        hero.points = this.points1;
        // A hero saved with hp 0 or below comes back inactive.
        hero.active = (hero.hp > 0);
        // portraitIds is indexed by character id, so an id outside its range throws here.
        hero.portraitId = GameCanvas.portraitIds[this.characterId1];
        StageScreen2.heroes[0] = hero;
        Hero hero2;
        // Same id-to-class mapping as for the first hero.
        switch (this.characterId2) {
            case 0: {
                hero2 = new SkillTreeScreen();
                break;
            }
            case 1: {
                hero2 = new PlayerCharacter();
                break;
            }
            case 2: {
                hero2 = new CharacterSelect();
                break;
            }
            case 3: {
                hero2 = new SkillMenu();
                break;
            }
            default: {
                hero2 = new HeroScreen();
                break;
            }
        }
        hero2.unitId = this.characterId2;
        hero2.level = this.level2;
        hero2.exp = this.exp2;
        hero2.hp = this.hp2;
        hero2.energy = this.energy2;
        if (this.skillLevels2 != null) {
            hero2.skillLevels = this.skillLevels2;
        }
        if (this.skillLocked2 != null) {
            hero2.skillLocked = this.skillLocked2;
        }
        hero2.points = this.points2;
        hero2.active = (hero2.hp > 0);
        hero2.portraitId = GameCanvas.portraitIds[this.characterId2];
        StageScreen2.heroes[1] = hero2;
        // heroIndex must be 0 or 1, since only two actors are filled in.
        StageScreen2.heroes[this.heroIndex].setPosition(this.posX, this.posY);
    }
    
    public final void loadSlot() {
        try {
            // Reads only the header; if loading the record throws, the slot keeps its current
            // values.
            this.readFrom(RecordStorage.loadRecord(new StringBuffer().append("xms").append(this.slot).toString()));
        }
        catch (Exception ex) {}
    }
    
    public final void startGame() {
        // Empty slots are ignored, so loadSlot or writeTo must have set loaded.
        if (!this.loaded) {
            return;
        }
        try {
            this.readExtra(RecordStorage.loadRecord(new StringBuffer().append("xms").append(this.slot).toString()));
            // Difficulties 0, 1 and 2 pick n_stage, h_stage and l_stage; any other value loads no
            // file, and the stage table keeps what it had.
            switch (this.difficulty) {
                case 0: {
                    LevelTable.instance.load("/stage/n_stage.xss");
                    break;
                }
                case 1: {
                    LevelTable.instance.load("/stage/h_stage.xss");
                    break;
                }
                case 2: {
                    LevelTable.instance.load("/stage/l_stage.xss");
                    break;
                }
                default: {
                    break;
                }
            }
            // An exception at any earlier step skips the screen change, leaving the current screen
            // up.
            GameCanvas.instance.setScreen(new StageScreen2(this));
        }
        catch (Exception ex) {}
    }
}
