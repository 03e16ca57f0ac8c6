/*
 * Holds the shared image cache and fonts for the game and routes keys and screen changes. Images
 * load lazily from imagePaths the first time drawImage or drawMirroredImage needs them. Each
 * successful draw marks its slot in loaded, and unloadUnused drops every cached image left
 * unmarked. onShow loads the two font images from the font pack, reads settings and the music
 * option, then shows the language screen, while initForState builds screens and more fonts step by
 * step. Key codes are folded into numeric keys before reaching the base class, and setScreen stops
 * music before each switch and may restart it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameCanvas2 {
	/**
	 * Slots match imagePaths and loaded by index; a null slot is loaded again on its next draw.
	 */
	public static Image[] images = new Image[22];
	public static String[] imagePaths = {
		"/" + "face_gradation",
		"/" + "face_X",
		"/" + "title",
		"/" + "face_skills_1",
		"/" + "face_skills_2",
		"/" + "icon_main_x",
		"/" + "mark_mforma",
		"/" + "face_g_go",
		"/" + "face_g_bar",
		"/" + "face_g_lvup_2",
		"/" + "face_g_lvup_3",
		"/" + "face_g_combo",
		"/" + "icon_button",
		"/" + "item_mp",
		"/" + "item_hp",
		"/" + "item_coin_2",
		"/" + "item_coin_1",
		"/" + "wv",
		"/" + "cy",
		"/" + "st",
		"/" + "jg",
		"/" + "mg"
	};
	/**
	 * These are the indices of the last five entries in imagePaths.
	 */
	public static final int[] portraitIds =
	{
	17, 18, 19, 20, 21
	};

	static final int IMG_GO = 7;

	/**
	 * A slot is marked only when its draw finishes without an exception, so a failed load never
	 * counts as used.
	 */
	public static boolean[] loaded = new boolean[22];
	/**
	 * Set by the constructor; other classes, such as MenuScreen2, reach the fonts through it.
	 */
	public static GameCanvas instance;
	public BitmapFont textFont;
	public BitmapFont titleFont;
	public BitmapFont menuFont;
	public BitmapFont hudFont;
	public BitmapFont infoFont;
	public BitmapFont numberFont;
	public BitmapFont statFont;
	public BitmapFont bannerFont;
	public BitmapFont dialogFont;
	public BitmapFont labelFont;
	public BitmapFont comboNumberFont;
	public ImageFont actionFont;
	public TitleScreen titleScreen;
    public StageScreen stageScreen;
    public MenuScreen slotScreen;
    public RankScreen rankScreen;
    public OptionsScreen optionsScreen;
    public StatsScreen helpScreen;
	public Effect effects = new Effect();
	public boolean firstScreen = true;

	// Draws the image mirrored horizontally, one pixel column at a time
	public static final void drawMirroredImage(int imgIndex, Graphics g, int x, int y) {
		// If loading fails the slot stays null, the drawing below throws, and the method returns
		// without marking the slot.
		if (images[imgIndex] == null)
			try { images[imgIndex] = Image.createImage(imagePaths[imgIndex]); } catch(Exception e) {}
		try {
			g.setClip(0, 0, 176, 208);
			g.setColor(0xff);
			int imgWidth = images[imgIndex].getWidth();
			int imgHeight = images[imgIndex].getHeight();

			for (int i = 0; i < imgWidth; i++) {
				g.setClip(x + i, y, 1, imgHeight);
				// For column i the image is shifted so that its column w-1-i falls inside the
				// one-pixel clip at x+i. For example, with w = 10 and i = 0 the image is drawn at
				// x-9, so its column 9 appears at x.
				g.drawImage(images[imgIndex], x + i + i - imgWidth + 1, y, Graphics.TOP | Graphics.LEFT);
			}
			loaded[imgIndex] = true;
		} catch (Exception e) {
			return;
		}
	}

	public static final void drawImage(int imgIndex, Graphics g, int x, int y, int anchor) {
		if (images[imgIndex] == null)
			try { images[imgIndex] = Image.createImage(imagePaths[imgIndex]); } catch(Exception e) {}
		try {
			g.drawImage(images[imgIndex], x, y, anchor);
			loaded[imgIndex] = true;
		} catch (Exception e) {
			return;
		}
	}

	// Frees images not drawn since the last call, except the "go" image
	public static final void unloadUnused() {
		for (int i = 0; i < images.length; i++)
			if (images[i] != null)
				if (loaded[i] == false)
					if (i != IMG_GO)
						images[i] = null;
		// Fresh all-false marks mean the next call frees whatever is not drawn before it.
		loaded = new boolean[22];
	}

	public GameCanvas() {
		super(176, 208, 120);
		instance = this;
	}

	public final void onShow() {
		// Any exception in the steps below is swallowed here and skips the rest, including the
		// switch to the language screen.
		try{
			PackFile pack;
			(pack = new PackFile("font")).open(0);

			ByteImage fontImage = pack.getImage(1);
			short[] glyphWidths = new short[] {1, 3, 5, 4, 5, 5, 1, 2, 2, 6, 3, 2, 3, 1, 5, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 3, 3, 3, 4, 5, 4, 4, 3, 4, 3, 3, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 4, 4, 3, 2, 5, 2, 3, 3, 3, 5, 5, 5, 5, 1, 5, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 2, 5, 8, 6, 3, 3, 4, 3, 5, 5, 5, 5, 3, 5, 5, 5, 3, 3, 5};

			// All five fields refer to one BitmapFont, so loading textFont loads all of them; the
			// next group shares numberFont in the same way.
			this.infoFont =(this.hudFont =(this.menuFont =(this.titleFont =(this.textFont = new BitmapFont()))));
			// '!' is passed as the first character, with one width per glyph in the table.
			this.textFont.load(fontImage.toImage(), '!', glyphWidths);

			fontImage = pack.getImage(0);
			glyphWidths = new short[] {2, 0, 0, 0, 6, 0, 1, 0, 0, 0, 6, 0, 6, 2, 6, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6, 0, 0, 0, 0, 0, 6, 0, 6, 6, 6, 6, 6, 6, 6, 6, 4, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 6, 5, 2, 6, 8, 7, 3, 3, 5, 3, 6, 6, 6, 6, 6, 6, 6, 6, 4, 4, 6};
			this.bannerFont =(this.labelFont =(this.dialogFont =(this.statFont =(this.numberFont = new BitmapFont()))));
			this.numberFont.load(fontImage.toImage(), '!', glyphWidths);

			pack.close(0);
			ResourceLoader.loadSettings();
			// For example, a MIDlet-Version property of "1.0" gives "v.1.0".
			Language.versionText = new StringBuffer().append("v.").append(super.midlet.getAppProperty("MIDlet-Version")).toString();
			try {
				// A missing or short "option" record is caught, and musicOn keeps its current
				// value.
				byte record[] = RecordStorage.loadRecord("option");
				GameState.musicOn = (record[0] != 0);
			} catch(Exception e) { }

			setScreen(new LanguageSelectScreen());
		} catch (Exception e) {
		}
	}

	/**
	 * Only step 7 returns true. The other steps just create objects, and any load failure is
	 * thrown to the caller.
	 */
	public final boolean initForState(int step) throws Exception{
		// Steps other than 1, 4 and 7 do nothing and return false.
		switch (step) {
			case 1:
				this.titleScreen = new TitleScreen();
                this.stageScreen = new StageScreen();
                this.slotScreen = new MenuScreen();
                this.rankScreen = new RankScreen();
                this.optionsScreen = new OptionsScreen();
                this.helpScreen = new StatsScreen();
				break;
			case 4:
				this.comboNumberFont = new BitmapFont();
				// Ten widths are given, one for each digit from '0'.
				this.comboNumberFont.load(Image.createImage("/face_g_combo_num"), '0', new short[] { 16, 12, 17, 17, 16, 17, 15, 16, 16, 16 });

				this.actionFont = new ImageFont();
				this.actionFont.load(Image.createImage("/font_act_clear"), new short[] { 30, 46, 5, 8 });
				break;
			case 7:
				// The map loads after the effect sprites, and returning true marks this as the
				// final step.
				this.effects.loadSprites();

				LayerSet.instance.load("/map/map.poe");
				return true;
		}
		return false;
	}

	/**
	 * Raw code 6 also counts as fire, besides KEY_NUM5 and KEY_STAR.
	 */
	public final boolean isFireKey(int key) { return (key == KEY_NUM5 || key == 6 || key == KEY_STAR); }

	public final boolean isExitKey(int key) { return (key == 7 || key == KEY_POUND || key == 1000); }

	// Map directions and fire to the numeric key codes
	public final void keyPressed(int key) {
		try {
			// abs turns negative key codes positive. Directions then map to '2', '4', '6' and '8' and
			// fire to '5', whether they come from a game action or a raw code.
			key = Math.abs(key);
			int action = this.getGameAction(key);

			if (action == FIRE || key == 5)
				key = KEY_NUM5;
			else if (action == RIGHT || key == 4)
				key = KEY_NUM6;
			else if (action == LEFT || key == 3)
				key = KEY_NUM4;
			else if (action == UP || key == 1)
				key = KEY_NUM2;
			else if (action == DOWN || key == 2)
				key = KEY_NUM8;

			super.keyPressed(key);
		} catch (Exception e) {
		}
	}

	public final void keyReleased(int key) {
		// Unlike keyPressed, this takes no absolute value and remaps only raw code 5, so raw codes
		// 1 to 4 pass through unchanged.
		int action = this.getGameAction(key);

		 if (action == FIRE || key == 5)
			key = KEY_NUM5;
		else if (action == RIGHT)
			key = KEY_NUM6;
		else if (action == LEFT)
			key = KEY_NUM4;
		else if (action == UP)
			key = KEY_NUM2;
		else if (action == DOWN)
			key = KEY_NUM8;

		super.keyReleased(key);
	}

	public final void drawScreen(Graphics g) {
		// While the message box is visible, it replaces all screen drawing.
		if (MessageBox.instance.visible)
			MessageBox.instance.paint(g);
		else
			super.drawScreen(g);
	}

	public final void setScreen(Screen screen) {
		try {
			MusicPlayer.stopAll();
			MusicPlayer.stopAll();

			if (GameState.musicOn && (screen != LanguageSelectScreen.instance) && (screen != SplashScreen.instance)) {
				// With music on, the first screen after the language and splash screens is shown
				// in silence; from then on, each switch plays track 1.
				if (firstScreen) {
					firstScreen = false;
					super.setScreen(screen);
					return;
				}
				MusicPlayer.play(1);
			}
			super.setScreen(screen);
		} catch (Exception e) {
		}
	}

	public final void cleanup() {
		try {
			// When the stage screen is showing past its first start, it returns to its main menu
			// before the music stops.
			if ((this.screen == StageScreen2.instance) && !StageScreen2.instance.firstStart) {
				instance.setScreen(StageScreen2.instance.mainMenu);
			}
			MusicPlayer.stopAll();
			MusicPlayer.stopAll();
		} catch (Exception e) {
		}
	}
}
