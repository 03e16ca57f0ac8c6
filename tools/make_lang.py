"""Writes the language files read by Language.loadLanguage (lang/<Name>_utf.txt, 236 strings)
and the list read by LanguageSelectScreen.readStringArray (lang_sel.txt, 6 strings), each string
as DataOutputStream.writeUTF writes it: a 2-byte big-endian length, then modified UTF-8.

Sources are tools/lang/<Name>.txt. Each entry starts with a line "@NNN" (the string index):
  @NNN text     the text itself (everything after the first space)
  @NNN          the lines below, joined with '|' (drawStringUntil's line break)
  @NNN wrap     the lines below are paragraphs, each wrapped to the width of that index
  @NNN dialog   the lines below are dialog records "speaker:text", each closed with '/'
Lines starting with '#' are comments. {N} stands for string N of the same language.
Run from the repository root: python3 tools/make_lang.py"""
import os
import re
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, "..", "src", "main", "resources")
# Order of Language.languageFiles: the list index is passed to loadLanguage.
LANGS = [("English", "English"), ("Czech", "Čeština"), ("French", "Français"),
         ("Italian", "Italiano"), ("Spanish", "Español"), ("German", "Deutsch")]
COUNT = 236

# Glyph advance widths from '!' (GameCanvas.onShow): the small font and the big font.
SMALL = [1, 3, 5, 4, 5, 5, 1, 2, 2, 6, 3, 2, 3, 1, 5, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 3, 3, 3, 4, 5, 4, 4, 3, 4, 3, 3, 4, 4, 3, 4,
         4, 3, 5, 4, 4, 4, 4, 4, 4, 3, 4, 4, 5, 4, 4, 3, 2, 5, 2, 3, 3, 3, 5, 5, 5, 5, 1, 5, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
         5, 1, 5, 5, 2, 5, 8, 6, 3, 3, 4, 3, 5, 5, 5, 5, 3, 5, 5, 5, 3, 3, 5]
BIG = [2, 0, 0, 0, 6, 0, 1, 0, 0, 0, 6, 0, 6, 2, 6, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6, 0, 0, 0, 0, 0, 6, 0, 6, 6, 6, 6, 6, 6, 6, 6, 4, 6, 6,
       6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2,
       6, 5, 2, 6, 8, 7, 3, 3, 5, 3, 6, 6, 6, 6, 6, 6, 6, 6, 4, 4, 6]
# Characters above 160 that BitmapFont.glyphIndex maps (its glyph code; the glyph is code - 30).
ACCENTS = dict(zip("¡©°º¿ÀÁÄÈèÉéÌÍíÎîÑñÓóÖÙùÚÜÝýßàáäçêïòôöúûüČčĎďĚěŘřŠšŮůŽž„",
                   [115, 120, 122, 123, 124, 97, 103, 94, 101, 101, 100, 100, 98, 118, 118, 135, 135, 119, 119, 102, 102,
                    96, 99, 99, 104, 95, 131, 131, 121, 109, 117, 106, 112, 111, 134, 116, 113, 107, 114, 136, 105, 126,
                    126, 132, 132, 128, 128, 127, 127, 133, 133, 129, 129, 130, 130, 125]))

# Strings drawn with the big font (numberFont and the four fields that share it).
BIG_USE = set([0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 37, 43, 46, 57, 60, 61, 62, 63, 64, 65, 66, 69, 70, 175, 177, 179, 192,
               193, 194, 195, 196] + list(range(19, 27)) + list(range(32, 37)) + list(range(47, 53)) + [54, 55, 56] + list(range(71, 77))
              + list(range(166, 171)) + [173, 174])
# Widest pixel line per index (small font unless in BIG_USE); tips and dialog lines are checked apart.
LIMITS = {6: 55, 7: 55, 8: 52, 9: 52, 17: 55, 18: 55, 28: 55, 53: 55, 197: 52, 198: 150, 27: 20, 30: 40, 31: 40,
          29: 95, 16: 150, 201: 150, 38: 150, 39: 150, 40: 150, 41: 150, 42: 90, 44: 50, 45: 50, 67: 45, 68: 60,
          57: 48, 58: 30, 59: 30, 60: 70, 10: 50, 171: 62, 199: 62, 176: 100, 172: 120, 178: 158,
          180: 166, 181: 166, 182: 166, 183: 166, 184: 166, 185: 166, 186: 160, 189: 160, 190: 160, 191: 155,
          19: 55, 20: 55, 21: 100, 22: 100, 23: 100, 24: 100, 25: 100, 26: 100, 54: 44, 55: 52, 56: 75,
          173: 75, 174: 75, 175: 100, 177: 170, 66: 170, 64: 170, 65: 170, 43: 170,
          0: 75, 1: 75, 2: 75, 3: 75, 4: 75, 5: 82, 11: 82, 12: 82, 13: 82, 15: 82, 37: 82, 46: 82, 61: 82,
          62: 82, 63: 82, 192: 82, 193: 82, 14: 126, 69: 126, 70: 126, 179: 126, 194: 126, 195: 126, 196: 126,
          32: 97, 33: 97, 34: 97, 35: 97, 36: 97, 47: 150, 48: 150, 49: 150, 50: 150, 51: 150, 52: 150,
          71: 165, 72: 165, 73: 165, 74: 165, 75: 165, 76: 165}
LIMITS.update((i, 120) for i in range(158, 171))
SKILL_NAMES = [range(77, 85), range(93, 101), range(109, 117), range(126, 134), range(142, 150)]
SKILL_TIPS = [range(85, 93), range(101, 109), range(117, 125), range(134, 142), range(150, 158)]
for r in SKILL_NAMES:
    LIMITS.update((i, 108) for i in r)
for r in SKILL_TIPS:
    LIMITS.update((i, 162) for i in r)
DIALOGS = range(202, 236)


def glyph(c, table):
    """Advance of one character as BitmapFont.charWidth gives it, or None if it has no glyph."""
    if c in " ~":
        return 2
    if 32 < ord(c) <= 126:
        i = ord(c) - 33 - (32 if "a" <= c <= "z" else 0)
        return table[i] or None
    if c in ACCENTS:
        return table[ACCENTS[c] - 30] or None
    return None


def width(text, table=SMALL):
    return sum((glyph(c, table) or 0) + 1 for c in text)


def wrap(paragraph, limit):
    lines, line = [], ""
    for word in paragraph.split():
        if line and width(line + " " + word) > limit:
            lines.append(line)
            line = word
        else:
            line = (line + " " + word).strip()
    return lines + [line]


def parse(path):
    entries, order = {}, []
    for raw in open(path, encoding="utf-8").read().split("\n"):
        if raw.startswith("#"):
            continue
        if raw.startswith("@"):
            num, _, rest = raw[1:].partition(" ")
            order.append(int(num))
            entries[int(num)] = [rest.rstrip()] if rest.rstrip() not in ("", "wrap", "dialog") else [rest.strip() or "join"]
        elif order:
            entries[order[-1]].append(raw.rstrip())
    return entries


def build(entries):
    strings = [None] * COUNT
    for n, (mode, *lines) in sorted(entries.items()):
        while lines and not lines[-1]:
            lines.pop()
        if mode == "join":
            strings[n] = "|".join(lines)
        elif mode == "wrap":
            strings[n] = "|".join(sum((wrap(p, LIMITS[n]) if p else [""] for p in lines), []))
        elif mode == "dialog":
            strings[n] = "".join(rec.strip() + "/" for rec in lines if rec.strip())
        else:
            strings[n] = mode
    for n in range(COUNT):
        assert strings[n] is not None, "string %d missing" % n
        strings[n] = re.sub(r"\{(\d+)\}", lambda m: strings[int(m.group(1))], strings[n])
    return strings


def check(name, strings):
    """Every character must have a glyph in its font, and lines must fit where they are drawn."""
    bad = []

    def need(ok, n, what):
        if not ok:
            bad.append("%s %d: %s" % (name, n, what))

    for n, s in enumerate(strings):
        table = BIG if n in BIG_USE else SMALL
        for c in s:
            need(c in "|\\/" or glyph(c, table), n, "no glyph for %r" % c)
        if n in LIMITS and n not in (64, 65):
            for line in s.split("|"):
                need(width(line, table) <= LIMITS[n], n, "%r is %d wide" % (line, width(line, table)))
        if any(n in r for r in SKILL_TIPS):
            need(s.count("|") <= 1, n, "tips hold two lines at most")
    # OptionsScreen moves both words left when the "off" word is longer than 5 characters.
    need(width(strings[56], BIG) <= 52 or len(strings[56]) > 5, 56, "too wide")
    for n in (64, 65):
        if name == "Spanish":   # MenuScreen draws index 4's footer from x 28, split at '|'
            need(all(width(line, BIG) <= 145 for line in strings[n].split("|")), n, "too wide")
        else:
            need("|" not in strings[n] and width(strings[n], BIG) <= 170, n, "too wide")
    for n in DIALOGS:
        for rec in strings[n].split("/")[:-1]:
            speaker, colon, text = rec.partition(":")
            need(colon and width(speaker, BIG) <= 75, n, "speaker %r" % speaker)
            for line in text.split("\\ "):
                need("\\" not in line and width(line) <= 158, n, "line %r is %d wide" % (line, width(line)))
    need(any(rec.split(":", 1)[1].split("\\")[0] == strings[178] for rec in strings[232].split("/")[:-1]), 232,
         "no line equal to string 178")
    assert not bad, "\n".join(bad)


def utf(s):
    """DataOutputStream.writeUTF: modified UTF-8 (NUL as two bytes) after a 2-byte length."""
    data = b"".join(c.encode("utf-8") if 0 < ord(c) < 0x10000 else b"\xc0\x80" for c in s)
    assert len(data) < 65536
    return struct.pack(">H", len(data)) + data


def read_utf(data, count):
    """DataInputStream.readUTF, count times; the whole data must be used."""
    out, pos = [], 0
    for _ in range(count):
        (n,), pos = struct.unpack(">H", data[pos:pos + 2]), pos + 2
        out.append(data[pos:pos + n].replace(b"\xc0\x80", b"\0").decode("utf-8"))
        pos += n
    assert pos == len(data)
    return out


def write(path, strings):
    data = b"".join(utf(s) for s in strings)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    assert read_utf(open(path, "rb").read(), len(strings)) == strings


def main():
    for name, _ in LANGS:
        strings = build(parse(os.path.join(HERE, "lang", name + ".txt")))
        check(name, strings)
        write(os.path.join(RES, "lang", name + "_utf.txt"), strings)
        print("lang/%s_utf.txt: %d strings" % (name, len(strings)))
    names = [label for _, label in LANGS]
    for label in names:
        assert all(glyph(c, BIG) for c in label), label
    write(os.path.join(RES, "lang_sel.txt"), names)
    print("lang_sel.txt: %d strings" % len(names))


if __name__ == "__main__":
    main()
