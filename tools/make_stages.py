"""Writes the stage tables (/stage/n_stage.xss, h_stage.xss, l_stage.xss, read by
LevelTable.load), the map layers (/map/map.poe, read by LayerSet.load) and the placeholder map
images named by MapLayer.imagePaths. Run from the repository root: python3 tools/make_stages.py"""
import struct
from spritekit import png, write

AREA = 352          # every area is two screens wide; the next one starts where it ends
SHOP = 100          # entry type that places the shop pad instead of an enemy

# Enemy.setType types 0..11 (7..11 are the bosses, whose hp starts above the top band of their
# AI in Enemy.planActions): hp, power, armor, speed, reward, at stage 0 on normal.
TYPES = [(60, 5, 0, 2, 5), (80, 6, 0, 3, 6), (90, 7, 1, 2, 7), (110, 8, 1, 2, 8),
         (130, 9, 2, 2, 9), (160, 11, 3, 1, 10), (200, 12, 3, 3, 12),
         (450, 14, 6, 2, 50), (1200, 16, 7, 2, 60), (1400, 18, 8, 2, 70), (1300, 20, 9, 3, 80),
         (3000, 24, 10, 3, 100)]

# The 16 stages: a list of areas, each a list of entry types. The first area of each stage holds
# the shop pad. Index 15 is the final scripted stage: one area, no entries.
STAGES = [
    [[SHOP, 0, 0], [0, 0, 0]],
    [[SHOP, 0, 1], [0, 1, 1], [1, 1, 0]],
    [[SHOP, 0, 1, 1], [7, 0, 1]],
    [[SHOP, 1, 2], [2, 2, 1]],
    [[SHOP, 2, 3], [3, 3, 2], [2, 3, 3]],
    [[SHOP, 3, 2, 3], [8, 3, 2]],
    [[SHOP, 3, 4], [4, 4, 3]],
    [[SHOP, 4, 5], [5, 4, 5], [4, 5, 5]],
    [[SHOP, 5, 4, 5], [9, 5, 4]],
    [[SHOP, 4, 5, 6], [6, 5, 6]],
    [[SHOP, 6, 6], [6, 5, 6], [6, 6, 4]],
    [[SHOP, 6, 6, 5], [10, 6, 6]],
    [[SHOP, 0, 1, 2], [7, 3], [8, 4]],
    [[SHOP, 5, 6], [9, 5], [10, 6]],
    [[SHOP, 6, 6, 5], [11, 6, 5]],
    [[]],
]

# Where entries stand in an area: x from the area's start, y below the walkable top.
SPOTS = [(150, 30), (230, 12), (300, 50), (330, 24)]
BOSS_SPOT = (280, 30)
SHOP_SPOT = (30, 20)

# Dialog text entries: (kind, stage, area) -> label, the n of Language.getLocalized(n).
# Kind 0 shows when an area starts, kind 1 when it is cleared.
TEXTS = {(0, 15, 0): 31, (1, 0, 0): 33, (0, 0, 1): 32}
for s in range(15):
    TEXTS[(0, s, 0)] = 1 + 2 * s
    TEXTS[(1, s, len(STAGES[s]) - 1)] = 2 + 2 * s
    for a, area in enumerate(STAGES[s]):
        if a > 0 and max(area) >= 7:
            TEXTS[(0, s, a)] = 34

# Hard and legend: the same stages with harder numbers.
LEVELS = {"n": (100, 100, 0, 0, 100), "h": (125, 130, 1, 0, 150), "l": (150, 160, 2, 1, 200)}


def entry(kind, x, y, stage, level):
    # Byte order as LevelTable.load reads it: type, x, y, power, hp, behavior, speed, reward, armor.
    if kind == SHOP:
        return struct.pack(">bhhbhbbbb", kind, x, y, 0, 0, 0, 0, 0, 0)
    hp, power, armor, speed, reward = TYPES[kind]
    hp_p, power_p, armor_add, speed_add, reward_p = level
    hp = (hp + stage * 10) * hp_p // 100
    power = (power + stage // 2) * power_p // 100
    armor = armor + stage // 5 + armor_add
    speed = min(3, speed + speed_add)
    reward = min(127, reward * reward_p // 100)
    behavior = 1 if kind < 7 and (x // 10 + stage) % 3 == 0 else 0
    return struct.pack(">bhhbhbbbb", kind, x, y, power, hp, behavior, speed, reward, armor)


def table(level):
    out = struct.pack(">b", len(STAGES))
    for s, areas in enumerate(STAGES):
        mask = 0
        for area in areas:
            for kind in area:
                if kind != SHOP:
                    mask |= 1 << kind
        out += struct.pack(">bH", len(areas), mask)
        for a, area in enumerate(areas):
            start = a * AREA
            out += struct.pack(">hhb", start, start + (176 if s == 15 else AREA), len(area))
            spots = iter(SPOTS)
            for kind in area:
                x, y = SHOP_SPOT if kind == SHOP else BOSS_SPOT if kind >= 7 else next(spots)
                out += entry(kind, start + x, y, s, level)
    out += struct.pack(">b", len(TEXTS))
    for (kind, s, a), label in sorted(TEXTS.items(), key=lambda t: (t[0][1], t[0][2], t[0][0])):
        text = str(label).encode()
        out += struct.pack(">hbbb", len(text) + 3, kind, s + 1, a + 1) + text
    return out


for name, level in LEVELS.items():
    write("/stage/%s_stage.xss" % name, table(level))

# Map images: index in MapLayer.imagePaths -> (width, height, colour). The scene is 148 pixels
# high; the background fills its top 80, the 64-pixel ground tile lies on BASE_Y.
BASE_Y = 144
IMAGES = {0: (176, 80, 0x4a6a9a), 1: (64, 64, 0x6a5030), 2: (24, 40, 0x3a7a3a),
          3: (40, 28, 0x5a5a5a), 4: (16, 56, 0x7a4a2a), 5: (64, 64, 0x505a60),
          6: (32, 36, 0x8a8a70), 7: (20, 48, 0x4a4a5a), 8: (24, 32, 0x6a3a6a),
          9: (24, 40, 0x6a3a6a), 10: (24, 48, 0x6a3a6a), 11: (24, 56, 0x6a3a6a),
          12: (32, 24, 0x3a5a6a), 13: (32, 32, 0x3a5a6a), 14: (32, 40, 0x3a5a6a),
          15: (176, 80, 0x2a2a4a), 16: (64, 64, 0x3a3a3a), 17: (64, 64, 0x7a7a6a),
          18: (28, 44, 0x5a6a4a), 19: (36, 30, 0x4a5a3a), 20: (64, 64, 0x5a3a2a),
          21: (30, 50, 0x8a3a2a), 22: (40, 40, 0x6a6a7a), 23: (26, 34, 0x9a5a3a),
          24: (18, 60, 0x5a6a7a), 25: (28, 20, 0x5a6a4a)}

# One layer per stage: background, ground tile and the objects standing on the horizon.
WORLDS = [(0, 1, [2, 3, 4]), (0, 5, [22, 7, 6, 24]), (15, 16, [8, 9, 10, 11, 12, 13, 14]),
          (0, 17, [18, 19, 25]), (0, 20, [21, 23]), (0, 1, [2, 4])]
HORIZON = BASE_Y - 64

out = struct.pack("<b", len(STAGES))
for s, areas in enumerate(STAGES):
    top, tile, objects = WORLDS[s // 3]
    used = [top, tile] + objects
    placed = []
    for i, x in enumerate(range(100, len(areas) * AREA, 130)):
        image = objects[(i + s) % len(objects)]
        placed.append((x, HORIZON - IMAGES[image][1], image))
    out += struct.pack("<bbhbbb", 0, 0, BASE_Y, top, tile, len(used)) + bytes(used)
    out += struct.pack("<h", len(placed)) + b"".join(struct.pack("<hhb", *p) for p in placed)
write("/map/map.poe", out)

PATHS = ["1_background", "1_ground", "1_object_0", "1_object_1", "1_object_2", "2_ground",
         "2_object_2", "2_object_1", "3_object_1_1", "3_object_1_2", "3_object_1_3",
         "3_object_1_4", "3_object_3_1", "3_object_3_2", "3_object_3_3", "3_pattern_back_1",
         "3_pattern_back_2", "4_ground", "4_object_1", "4_object_2", "5_ground", "5_object_1",
         "2_object_0", "5_object_3", "2_object_7", "4_object_1_1"]
for i, name in enumerate(PATHS):
    w, h, rgb = IMAGES[i]
    write("/map/" + name, png(w, h, rgb))
