/*
 * Runs the in-stage screen of a side-scrolling fighting game as a state machine driven one frame
 * per draw call. State 2 loads over many frames: opening bars and title, one-time effect setup,
 * heroes, each enemy type the chapter's bitmask allows, and finally the map at frame 33. State 1
 * prunes, updates, depth-sorts and paints the shared actors Vector, then layers the HUD, dialog,
 * level-up, game-over and area-clear overlays on top. State 3 tallies the world score and waits
 * for a key, and state 4 wipes between stages while loading the next one. Key handlers branch on
 * the same state field, and the public static instance and heroes are set while the screen is
 * built or loads.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StageScreen2
  extends Screen
{
  /**
   * The HUD draws these cached strings. Code that changes the GameState counters must call
   * updateHudStrings afterwards, or the HUD keeps showing the old values.
   */
  public static String comboText;
  public static String scoreText;
  public static String coinsText;
  public static String healthPotionText;
  public static String manaPotionText;
  /**
   * Set in the constructor. Methods here reach the live screen through it, for example
   * randomIndex's random and switchHero's effects.
   */
  public static StageScreen2 instance;
  /**
   * The constructor makes two slots. On the final stage, loading frame 10 replaces this with a
   * five-element array, and loadStage and onKeyPressed index up to 4.
   */
  public static Hero[] heroes;
  /**
   * The controlled hero. Outside the final stage it is heroes[heroIndex] once loading frame 17 has
   * run; switchHero moves both together.
   */
  public Hero hero;
  public int heroIndex;
  /**
   * Holds everything updated and painted this stage. drawScene reorders it by posY every frame, so
   * element order carries no meaning between frames.
   */
  public Vector actors = new Vector();
  public Random random = new Random();
  /**
   * One template per enemy type. loadStage takes stage enemies from each template's pool, loading
   * steps call setType only for types in the chapter mask, and clearStage releases all twelve.
   */
  public Enemy[] enemyTypes = new Enemy[12];
  public StatsScreen2 statsScreen = new StatsScreen2();
  public UpgradeMenu upgradeMenu = new UpgradeMenu();
  public MainMenu mainMenu = new MainMenu();
  public UpgradeMenu2 upgradeMenu2 = new UpgradeMenu2();
  /**
   * minX/maxX come from the stage data and top/bottom from the map layer. loadStage passes all
   * four to SpriteActor.setBounds.
   */
  public int minX;
  public int top;
  public int maxX;
  public int bottom;
  /**
   * scrollX is the world x of the left screen edge. While it is below targetScrollX, drawScene
   * pans 30 pixels per frame toward it.
   */
  public int scrollX;
  public int targetScrollX;
  public MapLayer mapLayer;
  /**
   * Screen-shake amplitude in pixels. drawScene uses it for a random offset and lowers it by one
   * each frame until it reaches 0.
   */
  public int shake;
  /**
   * Step counter for the loading, results and wipe states. It goes up by one per draw and is reset
   * to 0 before each sequence starts.
   */
  public int frame;
  /**
   * Stays 0 until the area has no targets left while the hero is active. It then counts frames,
   * showing the GO image on odd ones until the hero reaches maxX.
   */
  public int clearFrame;
  public Effect effects;
  public EffectSprite hitEffects = new EffectSprite();
  public TouchZone touchZone = new TouchZone();
  /**
   * The last battle passed to setTarget. The top HUD shows its name and hp for targetTimer frames.
   */
  public Battle target;
  /**
   * When non-null, the bottom HUD draws a boss hp bar above the panel, and drawDialog moves up 9
   * pixels when maxHp is positive.
   */
  public Battle boss;
  public int targetTimer;
  public int levelUpTimer;
  public int comboTimer;
  public int partnerLevelUpTimer;
  /**
   * Stays true until the first map load at loading frame 33. It decides whether frame 10 does the
   * one-time effect setup and which progress range is drawn.
   */
  public boolean firstStart = true;
  public boolean comboStepReady;
  /**
   * Typewriter count of dialog characters shown. nextDialogLine resets it to 1 and drawDialog adds
   * 4 per frame.
   */
  public int textLength;
  /**
   * dialogPos is where the next entry starts in dialog; lineEnd is the index of the '/' that ends
   * the current entry.
   */
  public int dialogPos;
  public int lineEnd;
  /**
   * The whole script for the current event, or null when no dialog runs. While it is non-null,
   * battle updates stay off.
   */
  public String dialog;
  public String speaker;
  public boolean heroSpeaking;
  /**
   * The current entry split at a backslash into at most two display lines. lines[1] stays null
   * when there is no split.
   */
  public String[] lines = new String[2];
  public int enemyCount;
  /**
   * Stays 0 until checkRoundEnd finds every hero down, then counts frames; at 40 the screen is
   * left.
   */
  public int gameOverTimer;
  public int stageIntroTimer;
  /**
   * At -1 or 0 the skill-points prompt draws steadily. A positive value makes drawBottomHud flash
   * it while counting down.
   */
  public int blinkTimer = -1;
  /**
   * When true, game over first tries to submit to the rank screen before falling back to the title
   * screen.
   */
  public boolean scored = false;
  public boolean blink;
  public boolean cheatMode;
  
  /**
   * Releases every hero's images, loads this hero's assets and appends it to actors. If loading
   * throws, the exception is swallowed and the hero is not added; a caller that wants a single
   * copy must first remove the hero, as switchHero does.
   */
  public final void enterActor(Hero hero)
  {
    try
    {
      // Every hero's images are released first so that only the hero passed in has its images
      // loaded after this call.
      for (int i = 0; i < heroes.length; i++) {
        heroes[i].releaseImages();
      }
      hero.loadAssets(true);
      addActor(hero);
      return;
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  public final void updateHudStrings()
  {
    // The counter is shown one higher than stored, so a combo of 2 reads "3". draw only shows it
    // while combo is above 0.
    comboText = String.valueOf(GameState.combo + 1);
    scoreText = String.valueOf(GameState.score);
    coinsText = String.valueOf(GameState.coins);
    healthPotionText = String.valueOf(GameState.healthPotions);
    manaPotionText = String.valueOf(GameState.manaPotions);
  }
  
  /**
   * The order matters: instance is set before anything reads it, and the enemy templates exist
   * before setStage and later loading use them. updateHudStrings runs last, so the HUD text
   * reflects GameState after the save is applied.
   */
  public StageScreen2(SaveSlot2 save)
  {
    MusicPlayer.stopAll();
    instance = this;
    heroes = new Hero[2];
    for (int i = 0; i < enemyTypes.length; i++) {
      enemyTypes[i] = new Enemy();
    }
    frame = 0;
    comboTimer = 0;
    // Seeding with the current time gives a different random sequence each session.
    random.setSeed(System.currentTimeMillis());
    // Starts the loading sequence at frame 0.
    state = 2;
    setStage(save.chapter, save.stage);
    save.applyToGame();
    updateHudStrings();
  }
  
  public final void setTarget(Battle battle)
  {
    this.target = battle;
    // The target panel stays up for 8 frames; drawTopHud counts this down.
    targetTimer = 8;
  }
  
  /**
   * nextInt may be negative, and Java's % keeps the dividend's sign, so abs maps the result into
   * 0..max-1: -17 % 5 is -2, giving 2. A max of 0 throws ArithmeticException.
   */
  public final int randomIndex(int max)
  {
    return Math.abs(instance.random.nextInt() % max);
  }
  
  /**
   * Only before the first map load does re-entering restart the loading state. Afterwards,
   * returning from a menu resumes whatever state was left.
   */
  public final void onEnter()
  {
    if (firstStart) {
      state = 2;
    }
  }
  
  public final void addActor(Battle actor)
  {
    actors.addElement(actor);
  }
  
  /**
   * The actor is released before it leaves the Vector; index must be within actors.
   */
  public final void removeActor(int index)
  {
    ((Battle)actors.elementAt(index)).release();
    actors.removeElementAt(index);
  }
  
  /**
   * Requires mapLayer to be set. Actors are only dropped from the Vector here, not released, while
   * every enemy template's images are released.
   */
  public final void clearStage()
  {
    mapLayer.releaseImages();
    actors.removeAllElements();
    for (int i = 0; i < enemyTypes.length; i++) {
      enemyTypes[i].releaseImages();
    }
  }
  
  /**
   * Called after the level table has moved on. Every third chapter, when chapter % 3 is 0, runs
   * the world results (state 3) with both heroes reset; other chapters go straight to the wipe
   * (state 4). frame is cleared first so either sequence starts at its first step.
   */
  public final void nextStage()
  {
    System.out.println("NEW STAGE " + LevelTable.instance.chapter);
    Enemy.bossCount = 0;
    frame = 0;
    clearStage();
    enterActor(hero);
    LayerSet.instance.next();
    if (LevelTable.instance.chapter % 3 == 0)
    {
      state = 3;
      instance.hero.reset();
      instance.nextHero().reset();
      if (GameState.musicOn)
      {
        MusicPlayer.play(9);
        return;
      }
    }
    else
    {
      state = 4;
    }
  }
  
  public final boolean isFinalStage()
  {
    if (LevelTable.instance.chapter == 15) {
      return true;
    }
    return false;
  }
  
  /**
   * Resets per-area state from the current StageData and spawns its entries. Battle updates stay
   * off until the intro or dialog turns them back on through startDialog or nextDialogLine.
   */
  public final void loadStage(boolean showIntro)
  {
    StageData stageData = LevelTable.instance.currentStage();
    this.shake = 0;
    clearFrame = 0;
    this.minX = stageData.startX;
    this.maxX = stageData.endX;
    this.top = mapLayer.tileY;
    this.bottom = mapLayer.baseY;
    dialog = null;
    this.enemyCount = 0;
    this.targetScrollX = this.minX;
    SpriteActor.setBounds(this.minX, this.top, this.maxX, this.bottom);
    Battle.setUpdatesEnabled(false);
    this.touchZone.active = false;
    // The final stage places its five heroes, faces the last two left, starts dialog 0 and spawns
    // no entries.
    if (isFinalStage())
    {
      heroes[0].setPosition(25, this.top + 35);
      heroes[1].setPosition(45, this.top + 20);
      heroes[2].setPosition(15, this.top + 20);
      heroes[3].setPosition(135, this.top + 20);
      heroes[3].direction = -1;
      heroes[4].setPosition(120, this.top + 35);
      heroes[4].direction = -1;
      this.scrollX = this.targetScrollX;
      startDialog(0);
      return;
    }
    hero.moveDirection = 0;
    hero.initState();
    for (int i = 0; i < stageData.entryCount; i++)
    {
      Entry entry;
      // Type 100 marks the touch zone, which is activated at the entry's spot, and the game is
      // saved through slot panel 0. Every other type indexes enemyTypes, so it must be 0 to 11.
      if ((entry = stageData.entries[i]).type == 100)
      {
        this.touchZone.activate(entry.x, entry.y + this.top);
        GameCanvas.instance.slotScreen.panels[0].saveGame();
      }
      else
      {
        Enemy enemy;
        (enemy = enemyTypes[entry.type].fromPool()).setPosition(entry.x, entry.y + this.top);
        enemy.direction = -1;
        enemy.maxHp = entry.hp;
        enemy.attackPower = entry.power;
        enemy.armor = entry.armor;
        enemy.speedLevel = entry.speed;
        enemy.reward = entry.reward;
        enemy.behavior = entry.behavior;
        enemy.init();
        addActor(enemy);
        // Counts spawns only. drawScene recounts enemyCount from isTarget every frame.
        this.enemyCount++;
      }
    }
    // With the intro, the stage label shows for 5 frames. When the timer reaches 0 in draw,
    // startDialog(0) runs.
    if (showIntro)
    {
      if (LevelTable.instance.stage == 0) {
        // In area 0 the hero starts at x 58, halfway between the map top and y 148; a top
        // of 60, for example, gives y 104.
        hero.setPosition(58, mapLayer.tileY + (148 - mapLayer.tileY >> 1));
      }
      this.scrollX = this.targetScrollX;
      hero.initState();
      this.stageIntroTimer = 5;
      if (GameState.musicOn) {
        MusicPlayer.play(8);
      }
      Battle.setUpdatesEnabled(false);
    }
  }
  
  /**
   * Releases every actor, the hero included, then re-adds the hero with its assets reloaded.
   * target and boss are cleared so the HUD no longer reads released actors.
   */
  public final void advanceArea()
  {
    for (int i = 0; i < actors.size(); i++) {
      ((Battle)actors.elementAt(i)).release();
    }
    actors.removeAllElements();
    enterActor(hero);
    this.target = null;
    this.boss = null;
    // advance returns 0 for another area in the same stage, which reloads without the intro; 1
    // and 2 both start the next stage.
    switch (LevelTable.instance.advance())
    {
    case 0: 
      loadStage(false);
      return;
    case 1: 
      nextStage();
      return;
    case 2: 
      nextStage();
      break;
    default: 
      break;
    }
  }
  
  public final void onExit() {}
  
  /**
   * Wraps past the end: with two heroes, index 1 gives 0.
   */
  public final int nextHeroIndex(int index)
  {
    index++;
    if (index >= heroes.length) {
      index = 0;
    }
    return index;
  }
  
  public final Hero nextHero()
  {
    return heroes[nextHeroIndex(this.heroIndex)];
  }
  
  /**
   * Wraps below zero: index 0 gives heroes.length - 1.
   */
  public final int previousHeroIndex(int index)
  {
    if (--index < 0) {
      index = heroes.length - 1;
    }
    return index;
  }
  
  /**
   * y is the top of the bottom band (178). blink flips on every call, so the prompt arrow drawn
   * from two rectangles bobs 2 pixels every other frame.
   */
  public final void drawBottomHud(Graphics graphics, int y)
  {
    graphics.setClip(0, 0, 176, 208);
    y += 1;
    if (this.touchZone.touching)
    {
      int iconY = y + 10;
      GameCanvas.instance.menuFont.drawString(graphics, Language.getText(29), 17, iconY, 1);
      graphics.setClip(0, 0, 176, 208);
      GameCanvas.drawImage(12, graphics, 3, iconY - 1, Graphics.TOP | Graphics.LEFT);
      if (blink = !blink) {
        iconY -= 2;
      }
      graphics.setColor(16777215);
      graphics.fillRect(7, iconY - 4, 3, 1);
      graphics.fillRect(8, iconY - 6, 1, 4);
    }
    if (this.boss != null)
    {
      y -= 10;
      graphics.setColor(8069376);
      graphics.fillRect(0, y, 176, 10);
      graphics.setColor(0);
      graphics.fillRect(2, y + 1, 172, 18);
      graphics.setColor(16711680);
      if (this.boss.maxHp > 0) {
        // The boss bar is up to 170 pixels: hp 50 of maxHp 200 gives 42.
        graphics.fillRect(3, y + 2, this.boss.hp * 170 / this.boss.maxHp, 7);
      }
      GameCanvas.instance.numberFont.drawStringAligned(graphics, this.boss.name + " / " + this.boss.hp, 88, y + 3, 1, 0, 1);
      y += 10;
    }
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(8069376);
    graphics.fillRect(0, y, 176, 1);
    // Each of the 13 rows starts one pixel further right from x 114, which cuts a diagonal edge
    // into the score panel.
    int lineX = 114;
    for (int i = 0; i < 13; i++)
    {
      y++;
      graphics.fillRect(lineX, y, 176 - lineX, 1);
      lineX++;
    }
    y -= 5;
    GameCanvas.instance.menuFont.drawString(graphics, Language.getText(57), 123, y - 7, 1);
    GameCanvas.instance.textFont.drawStringAligned(graphics, scoreText, 175, y, 1, 0, 2);
    if (state == 1) {
      // The skill-points prompt shows while either of the first two heroes is alive with points
      // above 0; blinkTimer makes it flash until it runs out.
      if ((heroes[0].active) && (heroes[0].points > 0) || (heroes[1].active) && (heroes[1].points > 0))
      {
        if (this.blinkTimer <= 0)
        {
          GameCanvas.instance.infoFont.drawStringAligned(graphics, Language.getText(171), 173, y + 8 + 1, 1, 0, 2);
          return;
        }
        this.blinkTimer -= 1;
        if (this.blinkTimer % 3 <= 1)
        {
          GameCanvas.instance.titleFont.drawStringAligned(graphics, Language.getText(171), 173, y + 8 + 1, 1, 0, 2);
          return;
        }
      }
      else
      {
        GameCanvas.instance.textFont.drawStringAligned(graphics, Language.getText(199), 173, y + 8 + 1, 1, 0, 2);
      }
    }
  }
  
  /**
   * y is 14 in state 1 and the wipe. The bars are 80 pixels, each made of two one-pixel rows in
   * two colours: hp 30 of maxHp 120 gives 20 pixels.
   */
  public final void drawTopHud(Graphics graphics, int y)
  {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);
    graphics.fillRect(28, y + 17, 80, 5);
    if (hero.active)
    {
      if (hero.maxHp > 0)
      {
        int width = hero.hp * 80 / hero.maxHp;
        graphics.setColor(16773020);
        graphics.fillRect(28, y + 17, width, 1);
        graphics.setColor(14064640);
        graphics.fillRect(28, y + 18, width, 1);
      }
      if (hero.maxEnergy > 0)
      {
        int width = hero.energy * 80 / hero.maxEnergy;
        graphics.setColor(4911103);
        graphics.fillRect(28, y + 20, width, 1);
        graphics.setColor(44477);
        graphics.fillRect(28, y + 21, width, 1);
      }
    }
    graphics.setClip(0, 0, 176, 208);
    GameCanvas.drawImage(8, graphics, 0, y + 4, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(14567936);
    graphics.fillRect(117, y + 13, 59, 1);
    graphics.setColor(8069376);
    graphics.fillRect(117, y + 15, 59, 1);
    // The reserve hero, which becomes the current hero on switchHero.
    Battle next = heroes[nextHeroIndex(this.heroIndex)];
    if (hero.active)
    {
      if (hero.maxHp > 0)
      {
        // The reserve hero's bars are 50 pixels and are scaled by the current hero's maxHp and
        // maxEnergy, not the reserve hero's own.
        int width = next.hp * 50 / hero.maxHp;
        graphics.setColor(14064640);
        graphics.fillRect(25, y + 24, width, 1);
      }
      if (hero.maxEnergy > 0)
      {
        int width = next.energy * 50 / hero.maxEnergy;
        graphics.setColor(44477);
        graphics.fillRect(23, y + 26, width, 1);
      }
    }
    GameCanvas.drawImage(14, graphics, 96, y, Graphics.TOP | Graphics.LEFT);
    GameCanvas.drawImage(13, graphics, 117, y, Graphics.TOP | Graphics.LEFT);
    GameCanvas.drawImage(16, graphics, 138, y, Graphics.TOP | Graphics.LEFT);
    // Counts of 5 or more are drawn in infoFont instead of textFont.
    if (5 > GameState.healthPotions) {
      GameCanvas.instance.textFont.drawString(graphics, healthPotionText, 107, y + 4, 1);
    } else {
      GameCanvas.instance.infoFont.drawString(graphics, healthPotionText, 107, y + 4, 1);
    }
    if (5 > GameState.manaPotions) {
      GameCanvas.instance.textFont.drawString(graphics, manaPotionText, 128, y + 4, 1);
    } else {
      GameCanvas.instance.infoFont.drawString(graphics, manaPotionText, 128, y + 4, 1);
    }
    GameCanvas.instance.textFont.drawString(graphics, coinsText, 154, y + 4, 1);
    GameCanvas.instance.textFont.drawString(graphics, hero.name, 31, y + 7, 1);
    // A partner level-up message takes priority; the target panel shows only while that timer is
    // 0.
    if (this.partnerLevelUpTimer > 0)
    {
      this.partnerLevelUpTimer -= 1;
      // For the first frames after the level-up the message stays on, then blinks on two of every
      // three frames.
      if ((this.partnerLevelUpTimer > 5) || (this.partnerLevelUpTimer % 3 > 0))
      {
        GameCanvas.instance.infoFont.drawStringAlignedColored(graphics, instance.nextHero().name + Language.getText(172), 5, y + 33, 1, 0, 0, 0);
        return;
      }
    }
    else if ((this.target != null) && (this.targetTimer > 0))
    {
      this.targetTimer -= 1;
      // A living target is drawn on every frame. A defeated one flickers, drawn only when the
      // timer is even.
      if ((this.target.hp > 0) || (this.targetTimer % 2 == 0))
      {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(4, y + 30, 42, 3);
        if (this.target.maxHp > 0)
        {
          int width = this.target.hp * 40 / this.target.maxHp;
          graphics.setColor(16711680);
          graphics.fillRect(5, y + 31, width, 1);
        }
        GameCanvas.instance.titleFont.drawStringAlignedColored(graphics, this.target.name, 5, y + 33 + 2, 1, 0, 0, 0);
      }
    }
  }
  
  /**
   * Starts the script for id only when none is running and textFor returns text. In every other
   * case, a dialog already running or no text for id, battle updates are switched on.
   */
  public final void startDialog(int id)
  {
    if (dialog == null)
    {
      dialog = LevelTable.instance.textFor(id);
      if (dialog != null)
      {
        Battle.setUpdatesEnabled(false);
        this.dialogPos = 0;
        nextDialogLine();
        return;
      }
    }
    Battle.setUpdatesEnabled(true);
  }
  
  /**
   * Entries have the form speaker:text/ with an optional backslash splitting two lines. For
   * "X:Go/" from position 0, lineEnd is 4, the colon is at 1, the speaker is "X", lines[0] is "Go"
   * and dialogPos becomes 5. The next call finds no '/' and ends the dialog. Each entry needs a
   * ':' or substring throws.
   */
  public final boolean nextDialogLine()
  {
    this.lineEnd = this.dialog.indexOf('/', this.dialogPos);
    if (this.lineEnd == -1)
    {
      // Ending the dialog turns battle updates back on. On the final stage it also opens the
      // credits.
      dialog = null;
      Battle.setUpdatesEnabled(true);
      if (isFinalStage()) {
        GameCanvas.instance.setScreen(new CreditsScreen());
      }
      return false;
    }
    this.textLength = 1;
    this.speaker = null;
    this.lines[0] = null;
    this.lines[1] = null;
    int start = this.dialogPos;
    int colon = this.dialog.indexOf(':', start);
    this.speaker = this.dialog.substring(start, colon);
    this.heroSpeaking = false;
    // "1" is the current hero, "2" the next one
    if ((!this.speaker.equals("1")) && (!this.speaker.equals("1 ")))
    {
      if ((this.speaker.equals("2")) || (this.speaker.equals("2 ")))
      {
        this.heroSpeaking = true;
        this.speaker = instance.nextHero().name;
      }
    }
    else
    {
      this.heroSpeaking = true;
      this.speaker = instance.hero.name;
    }
    int textStart = colon + 1;
    int lineBreak;
    if (((lineBreak = this.dialog.indexOf('\\', textStart)) == -1) || (lineBreak > this.lineEnd)) {
      lineBreak = this.lineEnd;
    }
    this.lines[0] = this.dialog.substring(textStart, lineBreak);
    if (lineBreak < this.lineEnd) {
      // The second line starts two characters past the backslash, skipping it and the character
      // after it.
      this.lines[1] = this.dialog.substring(lineBreak + 2, this.lineEnd);
    }
    this.dialogPos = (this.lineEnd + 1);
    return true;
  }
  
  /**
   * The speaker uses dialogFont for heroes and statFont for others. The text reveals textLength
   * characters, and line two starts only after line one is fully shown: with a 10-character first
   * line and textLength 13, three characters of line two appear.
   */
  public final void drawDialog(Graphics graphics, int y)
  {
    if ((this.boss != null) && (this.boss.maxHp > 0)) {
      y -= 9;
    }
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);
    Draw.drawSlantedBar(graphics, 0, y, 79, 7);
    graphics.fillRect(0, y + 7, 176, 18);
    if (this.heroSpeaking) {
      GameCanvas.instance.dialogFont.drawString(graphics, this.speaker, 5, y + 2, 1);
    } else {
      GameCanvas.instance.statFont.drawString(graphics, this.speaker, 5, y + 2, 1);
    }
    if ((this.lines[0] != null) && (this.textLength > 0))
    {
      GameCanvas.instance.textFont.drawStringAligned(graphics, this.lines[0], 2, y + 10, 1, this.textLength, 0);
      if ((this.lines[1] != null) && (this.textLength > this.lines[0].length())) {
        GameCanvas.instance.textFont.drawStringAligned(graphics, this.lines[1], 2, y + 18, 1, this.textLength - this.lines[0].length(), 0);
      }
      this.textLength += 4;
    }
    graphics.setClip(0, 0, 176, 208);
    GameCanvas.drawImage(12, graphics, 162, 17 + y, Graphics.TOP | Graphics.LEFT);
    if (blink = !blink) {
      y -= 2;
    }
    graphics.setColor(16777215);
    graphics.fillRect(165, 14 + y, 3, 1);
    graphics.fillRect(166, 12 + y, 1, 4);
  }
  
  /**
   * Runs the scene with its origin shifted down by y. The per-frame order is: prune, scroll,
   * shake, update, act, touch zone, background, shadows, depth sort, then paint and move.
   * SpriteActor.viewOffsetX and the translation are undone at the end so the HUD draws unshifted.
   */
  public final void drawScene(Graphics graphics, int y)
  {
    int heroCopies = 0;
    if (LevelTable.instance.chapter != 15) {
      // Dying actors other than the hero are dropped, as is any second reference to the hero. i
      // steps back after each removal because the next element shifts into i.
      for (int i = 0; i < actors.size(); i++)
      {
        Battle actor;
        if (((actor = (Battle)actors.elementAt(i)) != hero) && (actor.dying))
        {
          actors.removeElementAt(i);
          i--;
        }
        if ((actor == hero) && (++heroCopies > 1))
        {
          actors.removeElementAt(i);
          i--;
        }
      }
    }
    if (this.scrollX < this.targetScrollX)
    {
      this.scrollX += 30;
      if (this.scrollX >= this.targetScrollX)
      {
        this.scrollX = this.targetScrollX;
        startDialog(0);
      }
    }
    else
    {
      // Keeps the hero at least 58 pixels from either edge of the 176-pixel view. With scrollX
      // 100, a hero at 230 passes 218 and gives 112, clamped into minX..maxX-176. Results of 0 or
      // less leave the scroll unchanged.
      int newScroll = -1;
      if (hero.posX > this.scrollX + 176 - 58) {
        newScroll = hero.posX - 176 + 58;
      } else if (hero.posX < this.scrollX + 58) {
        newScroll = hero.posX - 58;
      }
      if (newScroll > 0)
      {
        if (newScroll < this.minX) {
          newScroll = this.minX;
        } else if (newScroll > this.maxX - 176) {
          newScroll = this.maxX - 176;
        }
        this.scrollX = newScroll;
        this.targetScrollX = newScroll;
      }
    }
    if (this.shake > 0)
    {
      // Because % keeps the sign, each axis jitters within -(shake-1)..shake-1; a shake of 3 gives
      // -2..2.
      graphics.translate(0 + random.nextInt() % this.shake, y + random.nextInt() % this.shake);
      this.shake -= 1;
    }
    else
    {
      graphics.translate(0, y);
    }
    SpriteActor.viewOffsetX = -this.scrollX;
    comboStepReady = true;
    // Size is captured first, so actors added during update or act wait until the next frame to be
    // updated.
    int size = actors.size();
    for (int i = 0; i < size; i++) {
      ((Battle)actors.elementAt(i)).update();
    }
    if (LevelTable.instance.chapter != 15) {
      for (int i = 0; i < size; i++) {
        ((Battle)actors.elementAt(i)).act();
      }
    }
    this.touchZone.updateTouch(hero);
    drawBackground(graphics);
    size = actors.size();
    try
    {
      // An exception while drawing shadows is swallowed so the rest of the frame still draws.
      for (int i = 0; i < size; i++) {
        ((Battle)actors.elementAt(i)).drawShadow(graphics, 0);
      }
    }
    catch (Exception exception) {}
    this.touchZone.draw(graphics);
    size = actors.size();
    // sort actors by depth before drawing
    for (int i = 0; i < size; i++) {
      for (int j = i + 1; j < size; j++)
      {
        SpriteActor first = (Battle)actors.elementAt(i);
        SpriteActor second = (Battle)actors.elementAt(j);
        if (first.posY > second.posY)
        {
          actors.setElementAt(second, i);
          actors.setElementAt(first, j);
        }
      }
    }
    this.enemyCount = 0;
    int i = 0;
    // i does not advance after removeActor because the next actor has shifted into index i.
    while (i < actors.size())
    {
      Battle actor;
      (actor = (Battle)actors.elementAt(i)).paint(graphics);
      if (LevelTable.instance.chapter != 15) {
        actor.moveByFrame();
      }
      if (!actor.active)
      {
        removeActor(i);
        continue;
      }
      i++;
      // Only targets still active after painting are counted. A count of 0 is what draw uses to
      // detect a cleared area.
      if (actor.isTarget) {
        this.enemyCount += 1;
      }
    }
    graphics.translate(0, -y);
    SpriteActor.viewOffsetX = 0;
  }
  
  /**
   * Runs one frame of the current state. Each state's own exceptions are swallowed, so a failure
   * costs only that frame.
   */
  public final void draw(Graphics graphics)
  {
    try
    {
      switch (state)
      {
      case 1: 
        if (this.comboTimer > 0)
        {
          this.comboTimer -= 1;
          // The combo ends when its timer runs out, and the HUD text is rebuilt.
          if (this.comboTimer == 0)
          {
            GameState.combo = 0;
            instance.updateHudStrings();
          }
        }
        // The scene is drawn at y 30; the bands 0-30 and 178-208 are blacked out afterwards for
        // the HUDs.
        drawScene(graphics, 30);
        if (GameState.combo > 0)
        {
          graphics.setClip(0, 0, 176, 208);
          GameCanvas.drawImage(11, graphics, 148, 33, Graphics.TOP | Graphics.LEFT);
          GameCanvas.instance.comboNumberFont.drawStringAligned(graphics, comboText, 146, 32, -3, 0, 2);
        }
        if (dialog != null) {
          drawDialog(graphics, 153);
        }
        if (this.stageIntroTimer > 0)
        {
          this.stageIntroTimer -= 1;
          // drawGlyph and drawCharColored return widths, so each piece starts where the last one
          // ended.
          int labelEnd = 55 + GameCanvas.instance.actionFont.drawGlyph(graphics, 55, 104, 0);
          // Character 49 is '1', so the stage label shows world chapter/3+1 and part
          // chapter%3+1; index 4, for example, shows 2-2.
          int worldEnd = labelEnd + GameCanvas.instance.comboNumberFont.drawCharColored(graphics, (char)(49 + LevelTable.instance.chapter / 3), labelEnd, 98, -1);
          int dashEnd = worldEnd + GameCanvas.instance.actionFont.drawGlyph(graphics, worldEnd, 99, 3);
          GameCanvas.instance.comboNumberFont.drawCharColored(graphics, (char)(49 + LevelTable.instance.chapter % 3), dashEnd, 98, -1);
          if (this.stageIntroTimer == 0) {
            startDialog(0);
          }
        }
        if (this.levelUpTimer > 0)
        {
          graphics.setClip(0, 0, 176, 208);
          // levelUpTimer counts down from 9. The bars widen over frames 9 to 7, the banner slides
          // in over 5 to 3, and the bars close again over 2 and 1.
          switch (this.levelUpTimer)
          {
          case 1: 
          case 9: 
            graphics.setColor(16770560);
            graphics.fillRect(0, 104, 176, 1);
            break;
          case 2: 
          case 8: 
            graphics.setColor(16770560);
            graphics.fillRect(0, 101, 176, 1);
            graphics.fillRect(0, 107, 176, 1);
            break;
          case 3: 
            graphics.setColor(16770560);
            graphics.fillRect(0, 98, 176, 1);
            graphics.fillRect(0, 110, 176, 1);
            GameCanvas.drawImage(9, graphics, 150, 100, Graphics.TOP | Graphics.LEFT);
            GameCanvas.drawImage(10, graphics, 179, 87, Graphics.TOP | Graphics.LEFT);
            GameCanvas.instance.numberFont.drawStringAligned(graphics, hero.name, 26, 102, 1, 0, 2);
            break;
          case 4: 
            graphics.setColor(16770560);
            graphics.fillRect(0, 98, 176, 1);
            graphics.fillRect(0, 110, 176, 1);
            GameCanvas.drawImage(9, graphics, 110, 100, Graphics.TOP | Graphics.LEFT);
            GameCanvas.drawImage(10, graphics, 139, 87, Graphics.TOP | Graphics.LEFT);
            GameCanvas.instance.numberFont.drawStringAligned(graphics, hero.name, 66, 102, 1, 0, 2);
            break;
          case 5: 
          case 6: 
          case 7: 
            graphics.setColor(16770560);
            graphics.fillRect(0, 98, 176, 1);
            graphics.fillRect(0, 110, 176, 1);
            GameCanvas.drawImage(9, graphics, 90, 100, Graphics.TOP | Graphics.LEFT);
            GameCanvas.drawImage(10, graphics, 119, 87, Graphics.TOP | Graphics.LEFT);
            GameCanvas.instance.numberFont.drawStringAligned(graphics, hero.name, 86, 102, 1, 0, 2);
            break;
          default: 
            break;
          }
          this.levelUpTimer -= 1;
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 30);
        graphics.fillRect(0, 178, 176, 30);
        drawTopHud(graphics, 14);
        drawBottomHud(graphics, 178);
        if (this.cheatMode) {
          GameCanvas.instance.textFont.drawString(graphics, Language.getText(176), 0, 7, 1);
        }
        if (this.gameOverTimer > 0)
        {
          graphics.setClip(0, 0, 176, 208);
          graphics.setColor(0);
          // The black band grows by one pixel on each side per frame up to 7, and the text appears
          // once the band is full. The return skips the area-clear checks while game over runs.
          int height = this.gameOverTimer < 7 ? this.gameOverTimer : 7;
          graphics.fillRect(0, 107 - height, 176, height + height);
          if (height == 7) {
            GameCanvas.instance.statFont.drawStringAligned(graphics, Language.getText(177), 88, 104, 1, 0, 1);
          }
          // At frame 40 the rank screen is shown only if scored is set and submitScore succeeds;
          // otherwise the title screen is shown.
          if (this.gameOverTimer >= 40) {
            if ((scored) && (GameCanvas.instance.rankScreen.submitScore())) {
              GameCanvas.instance.setScreen(GameCanvas.instance.rankScreen);
            } else {
              GameCanvas.instance.setScreen(GameCanvas.instance.titleScreen);
            }
          }
          this.gameOverTimer += 1;
          return;
        }
        // On the first frame with an active hero and no targets left, the clear dialog and music
        // start.
        if ((this.clearFrame == 0) && (hero.active) && (this.enemyCount == 0))
        {
          this.clearFrame = 1;
          startDialog(1);
          if (GameState.musicOn) {
            MusicPlayer.play(10);
          }
        }
        if (this.clearFrame > 0)
        {
          if ((this.clearFrame % 2 != 0) && (LevelTable.instance.chapter != 15))
          {
            graphics.setClip(0, 0, 176, 208);
            GameCanvas.drawImage(GameCanvas.IMG_GO, graphics, 136, 32, Graphics.TOP | Graphics.LEFT);
          }
          // The area advances only when the hero's x equals maxX exactly.
          if (hero.posX == this.maxX)
          {
            advanceArea();
            break;
          }
          this.clearFrame += 1;
        }
        return;
      // Loading steps, one per frame. Frames 0-3 grow a line from the centre, 4-5 widen the
      // slanted bar, and 6-8 slide the title in from titleX -99 and -39 to 6 before it rests at
      // 11.
      case 2: 
        GameCanvas.instance.fillBackground(graphics, 0);
        try
        {
          int barWidth = 119;
          int titleX = 11;
          switch (this.frame)
          {
          case 0: 
            graphics.setColor(14567936);
            graphics.fillRect(78, 104, 20, 1);
            break;
          case 1: 
            graphics.setColor(14567936);
            graphics.fillRect(48, 104, 81, 1);
            break;
          case 2: 
            graphics.setColor(14567936);
            graphics.fillRect(8, 104, 160, 1);
            break;
          case 3: 
            graphics.setColor(14567936);
            graphics.fillRect(0, 104, 176, 1);
            break;
          case 4: 
            barWidth = 20;
            break;
          case 5: 
            barWidth = 60;
            break;
          case 6: 
            titleX = -99;
            break;
          case 7: 
            titleX = -39;
            break;
          case 8: 
            titleX = 6;
            break;
          case 10: 
            // The final stage replaces the two-hero party with five fresh heroes and adds them to
            // actors. The one-time effect setup also runs here.
            if (isFinalStage())
            {
              heroes = null;
              hero = null;
              Hero[] finalHeroes = new Hero[5];
              for (int i = 0; i < finalHeroes.length; i++)
              {
                if (finalHeroes[i] == null) {
                  switch (i)
                  {
                  case 0: 
                    finalHeroes[i] = new SkillTreeScreen();
                    break;
                  case 1: 
                    finalHeroes[i] = new PlayerCharacter();
                    break;
                  case 2: 
                    finalHeroes[i] = new CharacterSelect();
                    break;
                  case 3: 
                    finalHeroes[i] = new SkillMenu();
                    break;
                  default: 
                    finalHeroes[i] = new HeroScreen();
                    break;
                  }
                }
                addActor(finalHeroes[i]);
              }
              heroes = finalHeroes;
              this.effects = GameCanvas.instance.effects;
              this.touchZone.createEffect();
              break;
            }
            if (this.firstStart)
            {
              this.effects = GameCanvas.instance.effects;
              this.hitEffects.loadImages();
              this.touchZone.createEffect();
              break;
            }
            // After the first start this skips the hero steps. The enemy-type step below runs in
            // this same call for frame 17, and the counter moves on to 18.
            this.frame = 17;
            break;
          case 11: 
          case 12: 
          case 13: 
          case 14: 
          case 15: 
          {
            int index;
            // Each frame from 11 handles hero frame - 11. Past the last hero, frame goes to 15 and
            // then increments to 16.
            if ((index = this.frame - 11) >= heroes.length)
            {
              this.frame = 15;
              break;
            }
            if (isFinalStage())
            {
              heroes[index].hp = 100;
              heroes[index].energy = 100;
              heroes[index].active = true;
            }
            break;
          }
          case 16: 
            this.frame = 17;
          // Falls through from 16 so the hero load runs in the same frame.
          case 17: 
            if (isFinalStage())
            {
              actors.removeAllElements();
              for (int i = 0; i < heroes.length; i++) {
                heroes[i].releaseImages();
              }
              for (int i = 0; i < heroes.length; i++)
              {
                heroes[i].loadAssets(false);
                addActor(heroes[i]);
              }
              hero = heroes[0];
            }
            else
            {
              // Outside the final stage, each hero reloads its level stats and only
              // heroes[heroIndex] is entered as hero.
              for (int i = 0; i < heroes.length; i++) {
                heroes[i].loadLevelStats();
              }
              actors.removeAllElements();
              hero = heroes[this.heroIndex];
              enterActor(hero);
            }
            break;
          case 33: 
            // The last loading step loads the map, lays out the stage with its intro and hands
            // over to play.
            this.mapLayer = LayerSet.instance.current();
            this.mapLayer.loadImages();
            loadStage(true);
            state = 1;
            this.firstStart = false;
            break;
          default: 
            break;
          }
          if (this.frame > 3)
          {
            graphics.setColor(14567936);
            graphics.fillRect(0, 104, 176, 1);
            graphics.setColor(6494464);
            Draw.drawSlantedBar(graphics, 0, 97, barWidth, 7);
          }
          if ((this.frame > 9) && (this.frame < 33))
          {
            if (this.frame > 16)
            {
              if (!isFinalStage())
              {
                // From frame 17, frame - 17 is the enemy type to load. Types missing from the
                // chapter mask are skipped by bumping frame, so at most one type loads per call.
                // With mask 0b101, frame 17 loads type 0 and the next call skips 18 and loads type
                // 2.
                int mask = LevelTable.instance.currentChapter().enemyTypeMask;
                for (;;)
                {
                  if (this.frame - 17 >= enemyTypes.length) {
                    break;
                  }
                  int type = this.frame - 17;
                  if ((mask & 1 << type) != 0)
                  {
                    enemyTypes[type].setType(type);
                    break;
                  }
                  this.frame += 1;
                }
              }
              else
              {
                // The final stage spawns no enemies, so it jumps to 32 and loads the map on the
                // next frame.
                this.frame = 32;
              }
            }
            // The progress bar gets the steps since frame 10 out of 22 on the first start, or
            // since frame 17 out of 16 later.
            if (this.firstStart) {
              Draw.drawProgress(graphics, 135, this.frame - 10, 22);
            } else {
              Draw.drawProgress(graphics, 135, this.frame - 17, 16);
            }
          }
          if (this.frame > 5)
          {
            int labelEnd = titleX + GameCanvas.instance.actionFont.drawGlyph(graphics, titleX, 93, 0);
            int worldEnd = labelEnd + GameCanvas.instance.comboNumberFont.drawCharColored(graphics, (char)(49 + LevelTable.instance.chapter / 3), labelEnd, 87, -1);
            GameCanvas.instance.actionFont.drawGlyph(graphics, worldEnd, 93, 2);
            GameCanvas.instance.numberFont.drawStringUntil(graphics, LevelTable.instance.currentChapterName(), '|', titleX, 111, 1, 2, 0);
          }
          this.frame += 1;
          return;
        }
        catch (Exception exception)
        {
          return;
        }
      // World results. The tally lines appear one per frame from 9 to 12, each frame past 8 sleeps
      // 200 ms to slow the tally, and after 12 a prompt blinks on odd frames until onKeyPressed
      // commits the total.
      case 3: 
        GameCanvas.instance.fillBackground(graphics, 0);
        try
        {
          int barWidth = 119;
          int titleX = 11;
          switch (this.frame)
          {
          case 0: 
            // The world total is score + 2000 per step of the best combo + 100 per coin; a best
            // combo of 3 and 12 coins on a score of 5000 give 12200.
            GameState.totalScore = GameState.score + GameState.bestCombo * 2000 + GameState.coins * 100;
            graphics.setColor(14567936);
            graphics.fillRect(78, 104, 20, 1);
            break;
          case 1: 
            graphics.setColor(14567936);
            graphics.fillRect(48, 104, 81, 1);
            break;
          case 2: 
            graphics.setColor(14567936);
            graphics.fillRect(8, 104, 160, 1);
            break;
          case 3: 
            graphics.setColor(14567936);
            graphics.fillRect(0, 104, 176, 1);
            break;
          case 4: 
            barWidth = 20;
            break;
          case 5: 
            barWidth = 60;
            break;
          case 6: 
            titleX = -99;
            break;
          case 7: 
            titleX = -39;
            break;
          case 8: 
            titleX = 6;
            break;
          default: 
            break;
          }
          if (this.frame > 3)
          {
            graphics.setColor(14567936);
            graphics.fillRect(0, 83, 176, 1);
            graphics.setColor(6494464);
            Draw.drawSlantedBar(graphics, 0, 76, barWidth, 7);
          }
          if (this.frame > 5)
          {
            int labelEnd = titleX + GameCanvas.instance.actionFont.drawGlyph(graphics, titleX, 72, 0);
            // Uses the previous chapter index because nextStage runs after the level table has
            // already advanced.
            int worldEnd = labelEnd + GameCanvas.instance.comboNumberFont.drawCharColored(graphics, (char)(49 + LevelTable.instance.previousChapterIndex() / 3), labelEnd, 66, -1);
            GameCanvas.instance.actionFont.drawGlyph(graphics, worldEnd, 72, 1);
          }
          if (this.frame > 8)
          {
            GameCanvas.instance.sleep(200L);
            GameCanvas.instance.numberFont.drawString(graphics, Language.getText(57), 8, 92, 1);
            GameCanvas.instance.dialogFont.drawStringAligned(graphics, scoreText, 168, 92, 1, 0, 2);
          }
          if (this.frame > 9)
          {
            int labelEnd = GameCanvas.instance.numberFont.drawString(graphics, Language.getText(173), 8, 100, 1);
            GameCanvas.instance.hudFont.drawString(graphics, "x 2000", labelEnd + 3, 100, 1);
            GameCanvas.instance.dialogFont.drawStringAligned(graphics, String.valueOf(GameState.bestCombo * 2000), 168, 100, 1, 0, 2);
          }
          if (this.frame > 10)
          {
            int labelEnd = GameCanvas.instance.numberFont.drawString(graphics, Language.getText(174), 8, 108, 1);
            GameCanvas.instance.hudFont.drawString(graphics, "x 100", labelEnd + 3, 108, 1);
            GameCanvas.instance.dialogFont.drawStringAligned(graphics, String.valueOf(GameState.coins * 100), 168, 108, 1, 0, 2);
          }
          if (this.frame > 11)
          {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(6494464);
            Draw.drawInset(graphics, 6, 121, 164, 11);
            GameCanvas.instance.dialogFont.drawString(graphics, Language.getText(175), 8, 124, 1);
            GameCanvas.instance.dialogFont.drawStringAligned(graphics, String.valueOf(GameState.totalScore), 168, 124, 1, 0, 2);
          }
          if ((this.frame > 12) && (this.frame % 2 == 1)) {
            GameCanvas.instance.labelFont.drawStringAligned(graphics, Language.getText(43), 88, 153, 1, 0, 1);
          }
          this.frame += 1;
          return;
        }
        catch (Exception exception)
        {
          return;
        }
      // Wipe between stages. For frames 0-5 the black edge sweeps right, 75 + 70 per frame from 75
      // to 425. From 22 it sweeps back, 425 - 70 per frame, so frame 24 gives 285; the screen
      // stays black in between.
      case 4: 
      {
        graphics.setClip(0, 0, 176, 208);
        int wipe = 0;
        if (this.frame <= 5) {
          wipe = 75 + this.frame * 70;
        } else if (this.frame >= 22) {
          wipe = 425 - (this.frame - 22) * 70;
        }
        try
        {
          switch (this.frame)
          {
          // The map and stage load at 23, so the scene is ready while the wipe opens, and play
          // resumes at 29.
          case 23: 
            this.mapLayer = LayerSet.instance.current();
            this.mapLayer.loadImages();
            loadStage(true);
            break;
          case 29: 
            state = 1;
            break;
          default: 
            break;
          }
          if ((this.frame > 5) && (this.frame < 23))
          {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 30, 176, 152);
          }
          else
          {
            if (this.frame >= 22) {
              drawScene(graphics, 30);
            }
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            // Rows are 10 pixels apart but 20 tall, and each starts 20 pixels further left, giving
            // a slanted edge. With wipe 75 the first row's left edge is -101, covering x 0 to 75.
            int rowY = 28;
            int rowX = wipe;
            while (rowY < 178)
            {
              int left;
              if ((left = rowX - 176) > 0) {
                left = 0;
              }
              graphics.fillRect(left, rowY, 176, 20);
              rowY += 10;
              rowX -= 20;
            }
          }
          if ((this.frame > 6) && (this.frame < 23))
          {
            int mask = LevelTable.instance.currentChapter().enemyTypeMask;
            // Frames 7-22 load at most one enemy type per frame, type frame - 7, skipping types
            // missing from the chapter mask as in loading.
            while (this.frame - 7 < enemyTypes.length)
            {
              int type = this.frame - 7;
              if ((mask & 1 << type) != 0)
              {
                enemyTypes[type].setType(type);
                break;
              }
              this.frame += 1;
            }
            Draw.drawProgress(graphics, 101, this.frame - 6, 16);
          }
          graphics.setClip(0, 0, 176, 208);
          graphics.setColor(0);
          graphics.fillRect(0, 0, 176, 30);
          graphics.fillRect(0, 178, 176, 30);
          drawTopHud(graphics, 14);
          drawBottomHud(graphics, 178);
          this.frame += 1;
          return;
        }
        catch (Exception exception)
        {
          return;
        }
      }
      default: 
        return;
      }
      return;
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  /**
   * In play, the key is checked in order: exit key, dialog advance, touch-zone menu, the '*' cheat
   * toggle, then hero input followed by the cheat or potion keys. Keys 1 and 3 therefore reach
   * hero.handleInput before their potion or cheat use.
   */
  public final void onKeyPressed(int key)
  {
    switch (state)
    {
    case 1: 
      if (GameCanvas.instance.isExitKey(key))
      {
        GameCanvas.instance.setScreen(instance.mainMenu);
        return;
      }
      if ((dialog != null) && (GameCanvas.instance.isFireKey(key)))
      {
        // On the final stage, confirming this particular line removes heroes 3 and 4 and spawns
        // effect 5 at each of their positions.
        if ((isFinalStage()) && (this.lines[0] != null) && (this.lines[0].equals(Language.getText(178))))
        {
          SpriteActor first = heroes[3];
          actors.removeElement(first);
          instance.addActor(instance.effects.spawn(5, first.posX, first.posY, 1));
          SpriteActor second = heroes[4];
          actors.removeElement(second);
          instance.addActor(instance.effects.spawn(5, second.posX, second.posY, 1));
        }
        nextDialogLine();
        return;
      }
      if ((this.touchZone.touching) && (GameCanvas.instance.isFireKey(key)))
      {
        GameCanvas.instance.setScreen(instance.upgradeMenu2);
        return;
      }
      // '*' toggles cheat mode, but only when the canvas has cheats enabled.
      if (key == Canvas.KEY_STAR)
      {
        if (GameCanvas.instance.cheat)
        {
          this.cheatMode = (!this.cheatMode);
          return;
        }
        break;
      }
      if ((hero.active) && (Battle.updatesEnabled)) {
        hero.handleInput(key);
      }
      if (this.cheatMode)
      {
        if (key == Canvas.KEY_NUM1)
        {
          cheatPowerUp();
          return;
        }
        if (key == Canvas.KEY_NUM3) {
          // This loops over areas until advance reports a new stage.
          for (;;)
          {
            switch (LevelTable.instance.advance())
            {
            case 1: 
              nextStage();
              return;
            case 2: 
              nextStage();
              return;
            default: 
              continue;
            }
          }
        }
        break;
      }
      if (key == Canvas.KEY_NUM1)
      {
        // A health potion adds 30 to hp through setHp. Without potions the key does nothing more.
        if (GameState.healthPotions > 0)
        {
          GameState.healthPotions -= 1;
          updateHudStrings();
          hero.setHp(hero.hp + 30);
          return;
        }
        break;
      }
      if ((key == Canvas.KEY_NUM3) && (GameState.manaPotions > 0))
      {
        GameState.manaPotions -= 1;
        updateHudStrings();
        hero.setEnergy(hero.energy + 30);
      }
      break;
    case 3: 
      // After the tally is fully shown, any key commits the total as the new score, clears
      // bestCombo and restarts loading at frame 0.
      if (this.frame > 12)
      {
        this.frame = 0;
        GameState.score = GameState.totalScore;
        GameState.bestCombo = 0;
        updateHudStrings();
        state = 2;
        return;
      }
      break;
    default: 
      break;
    }
  }
  
  public final void cheatPowerUp()
  {
    // Adds 500 experience to the current hero.
    hero.addExperience(500);
  }
  
  public final void onKeyReleased(int key)
  {
    switch (state)
    {
    case 1: 
      // Releases are forwarded under the same conditions as presses.
      if ((hero.active) && (Battle.updatesEnabled)) {
        hero.onKeyReleased(key);
      }
      break;
    default: 
      break;
    }
  }
  
  public final void drawBackground(Graphics graphics)
  {
    instance.clipScreen(graphics);
    // Draws the map shifted by -scrollX, passing the visible world range scrollX to scrollX + 176.
    this.mapLayer.draw(graphics, -this.scrollX, this.scrollX, this.scrollX + 176);
  }
  
  public final void clipScreen(Graphics graphics)
  {
    graphics.setClip(0, 0, 176, 208);
  }
  
  /**
   * Called when a hero falls. If none is active, game over starts; otherwise control passes to
   * another hero.
   */
  public final void checkRoundEnd()
  {
    if (allHeroesDown())
    {
      this.gameOverTimer = 1;
      if (GameState.musicOn)
      {
        MusicPlayer.play(6);
        return;
      }
    }
    else
    {
      switchHero();
    }
  }
  
  public final boolean allHeroesDown()
  {
    // An empty heroes array counts as all down.
    for (int i = 0; i < heroes.length; i++) {
      if (heroes[i].active) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Acts only while the current hero is in actors. heroIndex advances at most heroes.length times
   * to find an active hero other than the current one. With two heroes, index 0 and heroes[1]
   * inactive, it tries 1 and then 0 (the current hero), switches nothing, and ends back at 0.
   */
  public final void switchHero()
  {
    if (actors.contains(hero)) {
      for (int i = 0; i < heroes.length; i++)
      {
        this.heroIndex = ((this.heroIndex + 1) % heroes.length);
        Hero candidate;
        if (((candidate = heroes[this.heroIndex]).active) && (candidate != hero))
        {
          try
          {
            hero.release();
            actors.removeElement(hero);
            candidate.release();
            actors.removeElement(candidate);
            // The incoming hero takes the outgoing hero's spot. Failures are swallowed, but the
            // music and the swap effect still play.
            candidate.setPosition(hero.posX, hero.posY);
            enterActor(candidate);
            candidate.initState();
            hero = candidate;
          }
          catch (Exception exception) {}
          if (GameState.musicOn) {
            MusicPlayer.play(3);
          }
          addActor(instance.effects.spawn(5, hero.posX, hero.posY, 1));
          return;
        }
      }
    }
  }
  
  public final void defeatMinions()
  {
    // A fallen boss takes the minions it kept calling in with it: every other enemy still on the
    // stage is knocked down (knock type 4) with a blow that takes all its hp. Other bosses stay.
    for (int i = 0; i < actors.size(); i++)
    {
      Battle actor = (Battle)actors.elementAt(i);
      if ((actor.isTarget) && (!((Enemy)actor).boss)) {
        // The blow equals hp plus armor and is pushed away from the hero: +1 when the actor is to
        // the hero's right, otherwise -1. Any actor with isTarget set is cast to Enemy.
        actor.onHit(hero, actor.hp + actor.armor, 4, actor.posX - hero.posX > 0 ? 1 : -1, 20);
      }
    }
  }
  
  /**
   * The current hero gets the 9-frame banner in draw; the partner gets a 10-frame message in the
   * top HUD.
   */
  public final void showLevelUp(boolean isCurrentHero)
  {
    if (GameState.musicOn) {
      MusicPlayer.play(3);
    }
    if (isCurrentHero)
    {
      this.levelUpTimer = 9;
      return;
    }
    this.partnerLevelUpTimer = 10;
  }
  
  public final void setStage(int chapter, int stage)
  {
    // The map layer index is changed only when the level table accepts the chapter and stage; both
    // results are otherwise ignored.
    if (LevelTable.instance.setPosition(chapter, stage)) {
      if (LayerSet.instance.setIndex(chapter)) {
        return;
      }
    }
  }
}
