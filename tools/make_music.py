"""Writes the 13 silent placeholder tracks of MusicPlayer.trackPaths: Standard MIDI files with one
track holding only a text event, padded so that each file is exactly the byte size
MusicPlayer.trackSizes reads for it. Run from the repository root: python3 tools/make_music.py"""
import struct
from spritekit import write

TRACKS = [("skill.mid", 98), ("efdecide.mid", 118), ("efitem.mid", 94), ("efsave.mid", 289),
          ("title.mid", 6614), ("boss.mid", 2335), ("gameover.mid", 1247), ("opening.mid", 3462),
          ("actstart.mid", 901), ("actclear.mid", 709), ("go.mid", 237), ("attack.mid", 125),
          ("attack2.mid", 138)]


def varlen(n):
    out = bytes([n & 127])
    while n > 127:
        n >>= 7
        out = bytes([n & 127 | 128]) + out
    return out


def midi(size):
    """A format-0 file, 96 ticks a beat: a text event of padding, then the end of the track one
    beat later."""
    head = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
    fixed = len(head) + 8 + 3 + 4          # track header, text event head, end of track
    n = size - fixed - 1
    while n + len(varlen(n)) > size - fixed:
        n -= 1
    events = b"\0\xff\x01" + varlen(n) + b" " * n + b"\x60\xff\x2f\0"
    return head + b"MTrk" + struct.pack(">I", len(events)) + events


def main():
    for name, size in TRACKS:
        data = midi(size)
        assert len(data) == size, name
        write(name, data)


if __name__ == "__main__":
    main()
