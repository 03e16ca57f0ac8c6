"""Writes the placeholder art of the start path, the menus and the stage HUD: one-colour PNGs of
the sizes the code draws them at, and the "font" pack of the two glyph strips read by
GameCanvas.onShow. Run from the repository root: python3 tools/make_art.py"""
from spritekit import pack, png, write

# GameCanvas.onShow: glyph advance widths from '!' of pack image 0 (numberFont and the fonts
# sharing it) and pack image 1 (textFont and the fonts sharing it). A strip is as wide as its
# widths add up to and 5 pixels high: texts sit 2 pixels inside 9-pixel boxes.
NUMBER_WIDTHS = [2, 0, 0, 0, 6, 0, 1, 0, 0, 0, 6, 0, 6, 2, 6, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6, 0, 0, 0,
                 0, 0, 6, 0, 6, 6, 6, 6, 6, 6, 6, 6, 4, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6,
                 6, 6, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
                 6, 2, 6, 5, 2, 6, 8, 7, 3, 3, 5, 3, 6, 6, 6, 6, 6, 6, 6, 6, 4, 4, 6]
TEXT_WIDTHS = [1, 3, 5, 4, 5, 5, 1, 2, 2, 6, 3, 2, 3, 1, 5, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 3, 3,
               3, 4, 5, 4, 4, 3, 4, 3, 3, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 4, 4, 3,
               2, 5, 2, 3, 3, 3, 5, 5, 5, 5, 1, 5, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 1, 5,
               5, 2, 5, 8, 6, 3, 3, 4, 3, 5, 5, 5, 5, 3, 5, 5, 5, 3, 3, 5]
FONT_HEIGHT = 5

# GameCanvas.initForState(4): the combo digits '0'..'9' stand 6 pixels taller than the
# "stage"/"clear" label strip, whose bottom meets the bar under the stage titles.
COMBO_WIDTHS = [16, 12, 17, 17, 16, 17, 15, 16, 16, 16]
ACT_WIDTHS = [30, 46, 5, 8]

# (path, width, height, colour)
IMAGES = [
    ("mf0", 176, 208, 0x202020),            # SplashCanvas background, drawn centred
    ("mf1", 150, 45, 0xde4a00),             # SplashCanvas bar: 35 rows of bar, 10 revealed below
    ("marvel", 100, 40, 0xc00000),          # SplashScreen logos, at y 35 and y 150
    ("activision", 100, 24, 0x2040c0),
    ("x_men_s60_title", 176, 208, 0x631900),  # SplashScreen title picture, full screen
    ("face_g_combo_num", sum(COMBO_WIDTHS), 17, 0xffe400),
    ("font_act_clear", sum(ACT_WIDTHS), 11, 0xffad00),
    # GameCanvas.imagePaths, in index order
    ("face_gradation", 40, 17, 0xb54200),   # menu header, right end of its band
    ("face_X", 41, 35, 0xde4a00),           # menu header, left of its band
    ("title", 166, 58, 0x631900),           # title menu picture above the separator
    ("face_skills_1", 7, 7, 0xffad00),      # skill level slots, 8 pixels apart
    ("face_skills_2", 7, 7, 0x631900),
    ("icon_main_x", 12, 11, 0xffad00),      # title menu cursor ends
    ("mark_mforma", 40, 12, 0x808080),      # title menu foot
    ("face_g_go", 36, 16, 0xffe400),        # "go" sign
    ("face_g_bar", 22, 24, 0x631900),       # top HUD, left of the bars
    ("face_g_lvup_2", 29, 9, 0xffe400),     # level-up band, image 3 stands 29 pixels right of it
    ("face_g_lvup_3", 20, 22, 0xffad00),
    ("face_g_combo", 26, 16, 0xffad00),     # right of the combo count
    ("icon_button", 11, 9, 0xde4a00),       # shop pad and dialog key icon
    ("item_mp", 9, 10, 0x0060ff),           # HUD and help page icons
    ("item_hp", 9, 10, 0xff2020),
    ("item_coin_2", 8, 8, 0xffe400),
    ("item_coin_1", 10, 10, 0xffe400),
    ("wv", 24, 30, 0x808080),               # hero icons, shown until a hero's sprites load
    ("cy", 24, 30, 0xc00000),
    ("st", 24, 30, 0xffffff),
    ("jg", 24, 30, 0xffe400),
    ("mg", 24, 30, 0x8000c0),
]


def main():
    write("font", pack([png(sum(NUMBER_WIDTHS), FONT_HEIGHT, 0xffe400),
                        png(sum(TEXT_WIDTHS), FONT_HEIGHT, 0xffffff)]))
    for path, width, height, rgb in IMAGES:
        write(path, png(width, height, rgb))


if __name__ == "__main__":
    main()
