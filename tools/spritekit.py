"""Writers for the game's binary data: one-colour placeholder PNGs, image packs (read by
PackFile) and .cif animation files (read by SpriteActor.loadSequences).

Used by the make_*.py scripts beside it; run those from the repository root."""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def png(width, height, rgb=0x808080):
    """A one-colour RGB PNG of the given size."""
    pixel = struct.pack(">BBB", rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255)
    raw = b"".join(b"\0" + pixel * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def pack(images, compressed=False):
    """An image pack: a big-endian short count, then an int length and the bytes of each PNG;
    a compressed pack leaves out each PNG's 8-byte signature."""
    out = struct.pack(">H", len(images))
    for data in images:
        if compressed:
            data = data[8:]
        out += struct.pack(">i", len(data)) + data
    return out


def frame(body=0, bx=0, by=0, mx=0, my=0, boxes=(), hits=(), subs=(), tags=(), body_alt=False, effect_alt=False):
    """One frame. body: body image index; (bx, by): the body offset byte pair (the image is drawn
    at -bx, -by from the actor); (mx, my): movement bytes; boxes: byte boxes (x1, y1, x2, y2),
    hits: short boxes (x1, y1, x2, y2), both relative to (-bx, -by); subs: (x, y, image, behind)
    effect sub-images; tags: tag bytes."""
    flags = (1 if subs else 0) | (2 if effect_alt else 0) | (4 if body_alt else 0) | \
            (8 if boxes else 0) | (16 if hits else 0) | (32 if tags else 0)
    out = struct.pack(">bbbbbb", flags, mx, my, body, bx, by)
    for group in (boxes, hits):
        if group:
            out += struct.pack(">b", len(group))
            for box in group:
                out += struct.pack("<hhhh", *box)
    if subs:
        sub_flags = len(subs)
        for k, sub in enumerate(subs):
            if sub[3]:
                sub_flags |= 128 >> k
        out += struct.pack(">B", sub_flags)
        for x, y, image, _ in subs:
            out += struct.pack("<hhb", x, y, image)
    if tags:
        out += struct.pack(">b", len(tags)) + bytes(t & 255 for t in tags)
    return out


def cif(sequences):
    """A .cif file: a sequence count, then each sequence as its frame count and its frames."""
    out = struct.pack(">b", len(sequences))
    for frames in sequences:
        out += struct.pack(">b", len(frames)) + b"".join(frames)
    return out


def write(path, data):
    """Writes data to src/main/resources/path."""
    full = os.path.join(RES, path.lstrip("/"))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)
