"""Writes the effect sprites: the "sprite/ef" pack (20 body and 6 effect images, compressed, read
by Effect.loadImages through SpriteActor.loadImages), its animations "sprite/ef.cif" and the hit
sparks "common/atef_*.png" of EffectSprite.loadImages. Run from the repository root:
python3 tools/make_sprites_ef.py"""
from spritekit import cif, frame, pack, png, write

# Body images, one per frame below: (width, height, colour). Each is drawn centred on the effect's
# x and standing on its y.
BODIES = [
    (16, 16, 0xffffff), (16, 16, 0xffe400),   # 0, 1: anim 0, sparks of a special move
    (12, 12, 0xffad00), (12, 12, 0xde4a00),   # 2, 3: anim 1
    (48, 10, 0x4080ff), (44, 10, 0x80c0ff),   # 4, 5: anim 2, ground effect under a hero
    (40, 10, 0x2040c0),                       # 6: anim 3, pad / card at rest
    (40, 10, 0xffad00),                       # 7: anim 4, pad / card lit
    (24, 48, 0xffffff), (32, 56, 0xc0e0ff), (24, 48, 0x80c0ff),  # 8-10: anim 5, hero leaves
    (32, 56, 0xffffff), (16, 40, 0xc0e0ff),   # 11, 12: anim 6, hero comes back
    (10, 10, 0xffe400), (10, 10, 0xffad00),   # 13, 14: anim 7, coin worth 1
    (14, 14, 0xffe400), (14, 14, 0xffffff),   # 15, 16: anim 8, coin worth 5
    (24, 12, 0xffffff), (32, 16, 0xccccd0), (24, 12, 0xffffff),  # 17-19: anim 9, bolt impact
]
# Effect (sub) images of the pack; no frame below uses them.
EFFECTS = [(8, 8, 0xffffff)] * 6


def body(index, **kw):
    """A frame showing body image index centred on the effect's position, feet on its y."""
    w, h, _ = BODIES[index]
    return frame(index, w // 2, h, **kw)


def coin(first, last):
    """Two frames; only the second has a hit box, so Effect.act collects a coin once: the animation
    restarts on its first frame in the update that ends the effect."""
    w, h, _ = BODIES[last]
    return [body(first), body(last, hits=[(-2, -2, w + 2, h + 2)])]


ANIMS = [
    [body(0), body(1)],                              # 0
    [body(2), body(3)],                              # 1
    [body(4), body(5), body(4)],                     # 2
    [body(6), body(6)],                              # 3
    [body(7), body(7)],                              # 4
    [body(8), body(9), body(10)],                    # 5, then 6 (Effect.onAnimEnd)
    [body(11), body(12)],                            # 6, then the hero is added back
    coin(13, 14),                                    # 7
    coin(15, 16),                                    # 8
    [body(17), body(18), body(19), body(18)],        # 9, Effect.paint draws the bolt on 0..2
]


def main():
    write("sprite/ef", pack([png(w, h, c) for w, h, c in BODIES + EFFECTS], compressed=True))
    write("sprite/ef.cif", cif(ANIMS))
    for name, w, h, c in [("2", 16, 16, 0xffffff), ("3", 20, 20, 0xffe400),
                          ("4_1", 16, 16, 0xffad00), ("4_2", 24, 24, 0xde4a00),
                          ("5_1", 12, 12, 0xffffff), ("5_2", 20, 20, 0xc0e0ff), ("5_3", 28, 28, 0x80c0ff),
                          ("6_1", 20, 20, 0xff2020), ("6_2", 28, 28, 0xffad00)]:
        write("common/atef_%s.png" % name, png(w, h, c))


if __name__ == "__main__":
    main()
