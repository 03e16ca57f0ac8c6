import javax.microedition.lcdui.Graphics;

/**
 * Menu for spending coins on upgrades.
 */
public final class UpgradeMenu2 extends MenuScreen2 {

  public UpgradeMenu2() {
    items = new String[] {Language.getText(32), Language.getText(33),
         Language.getText(34), Language.getText(35),
         Language.getText(36)};
    disabled = new boolean[] {false, false, false, false, false};
    title = Language.getText(37);
    leftLabel = Language.getText(7);
    centerLabel = null;
    rightLabel = Language.getText(8);
  } // UpgradeMenu2

  /**
   * Draws a menu item at the given y position.
   * The first item shows its name centered; the others show an icon, their cost and their name.
   */
  public final void drawItem(Graphics graphics, int y, int index) {
    // Item 0 has no price and only opens the save screen, so it is drawn centered without an
    // icon.
    if (index == 0) {
      GameCanvas.instance.numberFont.drawStringAligned(graphics, items[index], 88, y, 1, 0, 1);
      return;
    }
    graphics.setClip(0, 0, 176, 208);
    GameCanvas.drawImage(15, graphics, 129, y - 1, Graphics.TOP | Graphics.LEFT);
    // Shown prices must match the coins checked in onKeyPressed: 3 for items 1 and 2, 6 for items
    // 3 and 4.
    if (index == 1 || index == 2) {
      GameCanvas.instance.infoFont.drawString(graphics, "3", 139, y, 1);
    } else {
      GameCanvas.instance.infoFont.drawString(graphics, "6", 139, y, 1);
    }
    GameCanvas.instance.numberFont.drawString(graphics, items[index], 30, y, 1);
  }

  /**
   * Called when the menu is entered.
   */
  public final void onEnter() {
    // Every item stays selectable; refusals are shown as message boxes, not greyed-out entries.
    enableAll();
    super.onEnter();
    // Set after super.onEnter() so that it overrides the phase that call sets.
    transitionPhase = 4;
  } // onEnter


  /**
   * Transitions to the given screen using the current canvas.
   */
  public final void setNextScreen(Screen nextScreen) {
    GameCanvas.instance.setScreen(nextScreen);
  } // setNextScreen


  /**
   * Renders the upgrade menu over the background and the actor panel.
   */
  public final void draw(Graphics graphics) {
    GameCanvas.instance.fillBackground(graphics, 0);
    StageScreen2.instance.drawTopHud(graphics, 0x0e);
    graphics.setClip(0, 0, 176, 208);
    super.draw(graphics);
  } // draw


  /** Handles key input for navigation and upgrade purchases. */
  public final void onKeyPressed(int key) {
    // While a message is visible it takes every key, so a purchase cannot happen behind it.
    if (MessageBox.instance.visible) {
      if (MessageBox.instance.handleKey(key) > 0) {
        MessageBox.instance.hide();
      }
      return;
    }
    this.handleFullRangeKey(key);

    if (this.confirmed) {
      switch (this.cursor) {
        case 0:
          GameCanvas.instance.slotScreen.setMode(0);
          GameCanvas.instance.slotScreen.previousScreen = this;
          GameCanvas.instance.setScreen(GameCanvas.instance.slotScreen);
          break;

        case 1:
          // Potions stop at 5; a refusal at the cap uses its own text, separate from the
          // not-enough-coins text.
          if (GameState.healthPotions < 5) {
            if (GameState.coins >= 3) {
              GameState.coins -= 3;
              GameState.healthPotions++;
              if (GameState.musicOn)
                MusicPlayer.play(2);
            } else {
              MessageBox.instance.show(Language.getText(38), false, true, 0);
            }
          } else {
            MessageBox.instance.show(Language.getText(39), false, true, 0);
          }
          break;

        case 2:
          if (GameState.manaPotions < 5) {
            if (GameState.coins >= 3) {
              GameState.coins -= 3;
              GameState.manaPotions++;
              if (GameState.musicOn)
                MusicPlayer.play(2);
            } else {
              MessageBox.instance.show(Language.getText(38), false, true, 0);
            }
          } else {
            MessageBox.instance.show(Language.getText(39), false, true, 0);
          }
          break;

        case 3: {
          // refill hp and mp of both actors

          if (StageScreen2.instance.hero.isFull()
              && StageScreen2.instance.nextHero().isFull()) {
            MessageBox.instance.show(Language.getText(41), false, true, 0);
          } else if (GameState.coins >= 6) {
            GameState.coins -= 6;
            StageScreen2.instance.hero.restoreIfSpawned();
            StageScreen2.instance.nextHero().restoreIfSpawned();
            if (GameState.musicOn)
              MusicPlayer.play(2);
          } else {
            MessageBox.instance.show(Language.getText(40), false, true, 0);
          }
          break;
        }

        case 4: {
          if (!StageScreen2.instance.nextHero().active) {
            if (GameState.coins >= 6) {
              GameState.coins -= 6;
              StageScreen2.instance.nextHero().reset();
              if (GameState.musicOn)
                MusicPlayer.play(2);
            } else {
              MessageBox.instance.show(Language.getText(40), false, true, 0);
            }
          } else {
            MessageBox.instance.show(Language.getText(41), false, true, 0);
          }
          break;
        }
      }
      // Runs after every confirmed choice, refused or not, so the status text shows the current
      // coin count.
      StageScreen2.instance.updateHudStrings();
    } // confirmed

    if (GameCanvas.instance.isExitKey(key)) {
      setNextScreen(StageScreen2.instance);
    }
  } // onKeyPressed
} // UpgradeMenu2
