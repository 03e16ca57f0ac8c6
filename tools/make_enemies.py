"""Writes the twelve enemy sprite packs and .cif animation files read by Enemy.setType
(SpriteActor.loadImages and loadSequences): one-colour placeholder frames of plausible sizes.
Run from the repository root: python3 tools/make_enemies.py

Animations, at the indices the code uses (Battle, Enemy):
  0 stand/walk (Enemy sets walkAnim = idleAnim, so units walk by moveDirection while it plays)
  1 walk, 2 hurt, 3 fall (then 4 rise, queued by Battle.onHit), 5 death (Enemy.onAnimEnd drops)
  6, 7 attacks of every type; 8 the bosses' third attack; type 8 has 9 vanish and 10 appear
  (Enemy.applyAction 51..57), type 11 a fourth attack at 9.
Body boxes (byte boxes) are on every frame that can be hit; an attack's strike frame carries one
hit box (short box) reaching as far as the AI starts that attack (Enemy.planActions windows) and
the tags knock type, damage scale (tenths of half the power) and hit effect (Enemy.act).
"""
from spritekit import cif, frame, pack, png, write

# (setType type, pack, .cif, body images, effect images, width, height, colour,
#  {attack anim: (x1, x2) hit span in front of the enemy, negative x1 reaches behind too})
TYPES = [
    (0, "sprite/en1", "sprite/en1_ant.cif", 6, 1, 36, 28, 0x8a5a20, {6: (0, 32), 7: (0, 125)}),
    (1, "sprite/en2", "sprite/en2_HellHound.cif", 9, 2, 44, 30, 0xb02818, {6: (0, 36), 7: (0, 88)}),
    (2, "sprite/en4", "sprite/en4_Probe.cif", 6, 3, 28, 28, 0x7090b0, {6: (0, 125), 7: (0, 36)}),
    (3, "sprite/en5", "sprite/en5_Infinite.cif", 8, 3, 30, 50, 0x404040, {6: (0, 36), 7: (0, 88)}),
    (4, "sprite/en6", "sprite/en6_trooper.cif", 9, 3, 30, 50, 0x4a6a30, {6: (0, 55), 7: (0, 125)}),
    (5, "sprite/en8", "sprite/en8_Sentinel.cif", 8, 6, 44, 64, 0x6a2a8a, {6: (0, 125), 7: (0, 80)}),
    (6, "sprite/en9", "sprite/en9_demon.cif", 10, 2, 34, 54, 0x8a1010, {6: (0, 40), 7: (0, 125)}),
    (7, "sprite/bs_1", "sprite/bs_1.cif", 11, 4, 44, 66, 0xc06010, {6: (0, 125), 7: (0, 88), 8: (0, 125)}),
    (8, "sprite/bs_2", "sprite/bs_2.cif", 10, 10, 40, 60, 0x2050c0, {6: (0, 45), 7: (0, 80), 8: (0, 125)}),
    (9, "sprite/bs_3", "sprite/bs_3.cif", 11, 7, 48, 68, 0x108060, {6: (0, 45), 7: (0, 78), 8: (-85, 85)}),
    (10, "sprite/bs_4", "sprite/bs_4.cif", 9, 11, 52, 70, 0xa0a010, {6: (0, 88), 7: (0, 88), 8: (0, 88)}),
    (11, "sprite/bs_5", "sprite/bs_5.cif", 10, 25, 60, 80, 0x600060,
     {6: (0, 45), 7: (0, 88), 8: (-85, 85), 9: (0, 125)}),
]

# knock type (Battle.onHit), damage scale, hit effect id, per attack animation
TAGS = {6: (1, 20, 1), 7: (1, 24, 2), 8: (4, 30, 5), 9: (4, 40, 5)}
BEAM = (24, 8)  # effect image 0: a beam segment, laid end to end along long hit boxes


def make(type_, pack_path, cif_path, bodies, effects, w, h, rgb, attacks):
    # body image sizes: 0 stand, 1 walk, 2 hurt, 3 down, 4 wind-up, 5 strike, the rest stand-sized
    sizes = [(w, h), (w, h), (w, h - 2), (w * 3 // 2, max(10, h // 3)), (w, h), (w + 8, h)]
    sizes += [(w, h)] * (bodies - len(sizes))
    body_box = (-w // 2 + 3, -h + 2, w // 2 - 3, -1)

    def f(img, mx=0, dh=0, hittable=True, hit=None, tags=(), subs=()):
        bx, by = sizes[img][0] // 2, sizes[img][1]

        def rel(box):
            return (box[0] + bx, box[1] + by, box[2] + bx, box[3] + by)
        return frame(body=img, bx=bx, by=by, mx=mx, my=dh,
                     boxes=[rel(body_box)] if hittable else (),
                     hits=[rel(hit)] if hit else (), tags=tags,
                     subs=[(x + bx, y + by, i, False) for x, y, i in subs])

    def attack(anim, windup, recover):
        x1, x2 = attacks[anim]
        hit = (x1, -h * 3 // 4, x2, -6)
        y = -h // 2 - BEAM[1] // 2
        # the beam covers the reach in front (and behind for a two-sided blow), at most 7 pieces
        xs = [x for x in range(max(x1, -x2), x2, BEAM[0])][:7] if x2 > 50 else [x2 - BEAM[0]]
        strike_img = min(5 + anim - 6, bodies - 1) if anim > 6 else 5
        return ([f(4)] * windup
                + [f(strike_img, hit=hit, tags=TAGS[anim], subs=[(x, y, 0) for x in xs])]
                + [f(5)] * (recover - 1) + [f(4)])

    seqs = [
        [f(0), f(0), f(1), f(1)],                                            # 0 stand/walk
        [f(1), f(0), f(1), f(0)],                                            # 1 walk
        [f(2, mx=-1), f(2, mx=-1), f(2)],                                    # 2 hurt
        [f(2, -3, -4, False), f(2, -3, -3, False), f(3, -2, 3, False), f(3, -1, 4, False),
         f(3, hittable=False), f(3, hittable=False)],                        # 3 fall
        [f(3, hittable=False), f(3, hittable=False), f(2), f(0)],            # 4 rise
        [f(2, -3, -4, False), f(2, -3, -3, False), f(3, 0, 3, False), f(3, 0, 4, False)]
        + [f(3, hittable=False)] * 6,                                        # 5 death
        attack(6, 4, 3),
        attack(7, 6, 4),
    ]
    if 8 in attacks:
        seqs.append(attack(8, 7, 4))
    if type_ == 8:
        seqs.append([f(4, hittable=False), f(3, hittable=False), f(3, hittable=False)])  # 9 vanish
        seqs.append([f(3, hittable=False), f(4, hittable=False), f(0)])                 # 10 appear
    if 9 in attacks:
        seqs.append(attack(9, 8, 4))

    images = [png(sw, sh, rgb) for sw, sh in sizes]
    images += [png(BEAM[0], BEAM[1], 0xffffff)] + [png(16, 16, 0xffffff)] * (effects - 1)
    write(pack_path, pack(images, compressed=True))
    write(cif_path, cif(seqs))


def main():
    for t in TYPES:
        make(*t)


if __name__ == "__main__":
    main()
