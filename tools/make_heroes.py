"""Writes the hero data: /settings (Hero.loadLevelStats) and the five hero sprite packs and .cif
animation files loaded by each hero's loadAssets: one-colour placeholder frames.
Run from the repository root: python3 tools/make_heroes.py

settings: 33 bytes a hero (world 0..4 = Hero.unitId): stamina (cooldownMax), depth step (stepZ),
walk step (stepSize), then for levels 0..9: armor, MP cap (maxEnergy), hit damage (attackPower).

Animations (Hero, Battle): 0 idle, 1 walk (walkAnim), 2 hurt, 3 fall, 4 rise, 5 death, 6 dash
("~6~6", Hero.dash), 7 dash attack ("~6~6 ~5"), 8 the "~7" move, 9 the "~9 (50MP)" special,
10.. the "~5" combo, then each hero's skill groups (the int[] tables of its class).
Frame tags are knock type, damage scale, hit effect, MP: a first frame's MP is the cost (it gates
Battle.setAnimation and Hero.act takes it); a move started by a key begins on its frame 1 (the stage
updates before it acts), so those moves carry the cost on frame 1 too. A value above 100 on a
strike frame gives back value-100 MP per enemy hit. Strike frames carry a hit box (short box);
every frame a hero can be hit on carries a body box (byte box).
"""
from spritekit import cif, frame, pack, png, write

# settings: (stamina, depth step, walk step, [(armor, MP cap, damage) for levels 0..9])
def levels(armor, mp, power, mp_up, power_up):
    return [(armor + lv // 2, min(127, mp + lv * mp_up), power + lv * power_up) for lv in range(10)]


SETTINGS = [
    (12, 4, 7, levels(0, 70, 12, 4, 2)),    # 0 SkillTreeScreen
    (14, 3, 6, levels(1, 60, 14, 4, 2)),    # 1 PlayerCharacter
    (10, 5, 8, levels(0, 70, 11, 4, 2)),    # 2 CharacterSelect
    (13, 4, 7, levels(1, 65, 13, 4, 2)),    # 3 SkillMenu
    (11, 4, 7, levels(0, 80, 12, 4, 2)),    # 4 HeroScreen
]

COMBO = (1, 20, 1, 102)     # a "~5" hit: small push, plain damage, gives back 2 MP
LAST = (3, 26, 2, 102)      # the last combo hit pushes harder


def atk(cost=0, reach=36, tags=(2, 30, 2), windup=2, mx=0, key=False):
    return ("atk", cost, reach, tags, windup, mx, key)


# the "~9" special: 50 MP, 12 frames, wide strikes on frames 5, 7, 9 and 11 (the classes that
# call strikeNear on those frames hit the whole view; HeroScreen/CharacterSelect spawn sparks on 4..10)
SPECIAL = ("special", 50, 12, (5, 7, 9, 11), (21, 30, 5))

# (world, pack, cif, body images, effect images, width, height, colour, {anim: spec})
HEROES = [
    (0, "sprite/wv", "sprite/wv.cif", 26, 10, 30, 50, 0x3060c0, {
        8: ("cast", 20, 6), 24: ("pose", 0, 2),
        13: atk(5, 40), 17: atk(5, 44), 18: atk(5, 48), 19: atk(5, 52),
        14: atk(5, 40), 20: atk(5, 44), 21: atk(5, 48),
        15: atk(20, 60, (4, 36, 5)), 22: atk(20, 66, (4, 40, 5)), 23: atk(20, 72, (4, 44, 5)),
        16: ("dash", 5), 25: atk(30, 90, (21, 40, 5), 3), 26: atk(30, 100, (21, 44, 5), 3)}),
    (1, "sprite/cy", "sprite/cy.cif", 19, 21, 34, 52, 0xc03030, {
        8: atk(10, 44, (3, 30, 2), key=True), 13: ("pose", 4, 4), 14: ("pose", 4, 4), 15: ("pose", 1, 4),
        16: atk(10, 60, (20, 40, 5), 1, key=True), 17: atk(10, 70, (20, 48, 5), 1, key=True),
        18: atk(10, 80, (21, 56, 5), 1, key=True),
        19: atk(10, 44, (3, 30, 2), 1, 4),
        20: atk(10, 44, (10, 30, 2)), 21: atk(10, 48, (11, 34, 2)), 22: atk(10, 52, (12, 38, 2)),
        23: ("pose", 5, 2)}),
    (2, "sprite/st", "sprite/st.cif", 15, 27, 28, 46, 0x30a040, {
        8: ("pose", 4, 4),
        12: atk(10, 40, LAST[:3]), 13: atk(10, 44, LAST[:3]), 14: atk(10, 48, LAST[:3]),
        15: atk(10, 40, LAST[:3], 2, 4), 16: atk(10, 44, LAST[:3], 2, 4), 17: atk(10, 48, LAST[:3], 2, 4),
        18: atk(1, 36), 19: atk(1, 40), 20: atk(1, 44), 21: atk(1, 48),
        22: atk(1, 36), 23: atk(1, 40), 24: atk(1, 44), 25: atk(1, 48),
        26: atk(1, 36, mx=3), 27: atk(1, 40, mx=3), 28: atk(1, 44, mx=3), 29: atk(1, 48, mx=3),
        30: atk(10, 40, (4, 30, 2)), 31: atk(10, 44, (4, 34, 2)), 32: atk(10, 48, (4, 38, 2)),
        33: atk(10, 52, (4, 42, 5))}),
    (3, "sprite/jg", "sprite/jg.cif", 22, 20, 32, 50, 0xa07020, {
        8: ("cast", 15, 4),
        13: atk(5, 40, (10, 30, 2)), 14: atk(5, 44, (10, 34, 2)), 15: atk(5, 48, (11, 38, 2)),
        16: atk(5, 40, (3, 30, 2), 2, 4), 17: atk(5, 44, (3, 34, 2), 2, 4), 18: atk(5, 48, (3, 38, 2), 2, 4),
        19: atk(5, 40, (4, 30, 2)), 20: atk(5, 44, (4, 34, 2)), 21: atk(5, 48, (4, 38, 2)),
        22: ("dash", 5), 23: atk(15, 60, (21, 40, 5), 3, key=True)}),
    (4, "sprite/mg", "sprite/mg.cif", 15, 19, 30, 52, 0x8040a0, {
        8: atk(15, 40, (2, 30, 2), 3, key=True), 22: atk(15, 48, (2, 34, 2), 3, key=True),
        13: atk(0, 40, LAST), 14: atk(0, 44, LAST), 15: atk(0, 48, LAST),
        16: atk(5, 44, (3, 30, 2), key=True), 17: atk(5, 48, (3, 34, 2), key=True),
        18: atk(5, 52, (3, 38, 2), key=True), 19: atk(5, 44, (20, 30, 2), 2, 4, True),
        20: atk(5, 48, (20, 34, 2), 2, 4, True), 21: atk(5, 52, (20, 38, 2), 2, 4, True),
        23: atk(0, 60, (4, 30, 5), 1), 24: atk(0, 70, (4, 36, 5), 1),
        25: atk(10, 44, (3, 36, 2)), 26: atk(10, 48, (3, 40, 2)), 27: atk(10, 52, (21, 44, 5))}),
]


def make(world, pack_path, cif_path, bodies, effects, w, h, rgb, anims):
    # body images: 0 stand, 1 walk, 2 hurt, 3 down, 4 wind-up, 5 strike, 6 dash, the rest strikes
    sizes = [(w, h), (w, h), (w, h - 4), (w * 3 // 2, h // 3), (w, h), (w + 12, h), (w + 6, h - 8)]
    sizes += [(w + 12, h)] * (bodies - len(sizes))
    bx = w // 2
    body = (-w // 2 + 4, -h + 2, w // 2 - 4, -1)

    def seq(specs):
        """Frames from (image, mx, hittable, hit reach, tags, effect sub-image); the depth offset
        is kept so that every image stands on the actor's y."""
        out, prev = [], None
        for img, mx, hittable, reach, tags, sub in specs:
            by = sizes[img][1]
            dh = 0 if prev is None else prev - by
            prev = by
            rel = lambda b: (b[0] + bx, b[1] + by, b[2] + bx, b[3] + by)
            out.append(frame(body=img, bx=bx, by=by, mx=mx, my=dh,
                             boxes=[rel(body)] if hittable else (),
                             hits=[rel((0, -h * 3 // 4, reach, -6))] if reach else (), tags=tags,
                             subs=[(bx + 10, by - h // 2 - 8, sub, False)] if sub is not None else ()))
        return out

    def f(img, mx=0, hittable=True, reach=0, tags=(), sub=None):
        return (img, mx, hittable, reach, tags, sub)

    def attack(cost, reach, tags, windup, mx, key=False):
        pay = (0, 0, 0, cost) if cost else ()
        hit = tags if len(tags) == 4 else tuple(tags) + (cost if key and windup == 1 else 0,)
        frames = [f(4, mx, tags=pay)] + [f(4, mx, tags=pay if key and i == 0 else ()) for i in range(windup - 1)]
        return seq(frames + [f(5, mx, reach=reach, tags=hit), f(5), f(4)])

    def special():
        _, cost, n, hits, tags = SPECIAL
        return seq([f(4, tags=(0, 0, 0, cost))] + [f(5 if i in hits else 4, reach=120 if i in hits else 0,
                                                         tags=tags if i in hits else (0, 0, 0, cost) if i == 1 else (),
                                                         sub=0 if i in hits else None) for i in range(1, n)])

    table = {
        0: seq([f(0)] * 4),
        1: seq([f(1), f(0), f(1), f(0)]),
        2: seq([f(2, -2), f(2, -1), f(2)]),
        3: seq([f(2, -4), f(2, -4), f(3, -3, False), f(3, -1, False), f(3, 0, False), f(3, 0, False)]),
        4: seq([f(3, hittable=False), f(3, hittable=False), f(2), f(0)]),
        5: seq([f(2, -4, False), f(2, -3, False), f(3, -2, False)] + [f(3, 0, False)] * 8),
        6: seq([f(6, 8)] * 4),
        7: attack(0, 44, (3, 30, 2), 1, 6),
        9: special(),
        10: attack(0, 36, COMBO, 1, 0), 11: attack(0, 36, COMBO, 1, 2), 12: attack(0, 40, LAST, 1, 2),
    }
    for anim, spec in anims.items():
        kind = spec[0]
        if kind == "atk":
            table[anim] = attack(*spec[1:])
        elif kind == "pose":
            table[anim] = seq([f(spec[1])] * spec[2])
        elif kind == "dash":
            table[anim] = seq([f(6, 10)] * spec[1])
        elif kind == "cast":  # a spell started by a key: the cost on frames 0 and 1, no hit box
            pay = (0, 0, 0, spec[1])
            table[anim] = seq([f(4, tags=pay), f(5, tags=pay)] + [f(5)] * (spec[2] - 2))
    images = [png(sw, sh, rgb) for sw, sh in sizes] + [png(24, 16, 0xffffff)] * effects
    write(pack_path, pack(images, compressed=True))
    write(cif_path, cif([table[i] for i in range(max(table) + 1)]))


def main():
    data = b""
    for stamina, step_z, step, rows in SETTINGS:
        data += bytes([stamina, step_z, step]) + b"".join(bytes(r) for r in rows)
    assert len(data) == 165
    write("settings", data)
    for hero in HEROES:
        make(*hero)


if __name__ == "__main__":
    main()
