#!/usr/bin/env python3
# Writes blank placeholder resources into src/main/resources, because the game's own art, text
# and sound are not in the repository. Pack names, offsets and sizes are taken from the tables in
# GameCanvas.loadResource; each pack is written at its full length with every slice at its offset.
# Sprites are blank (one transparent 1x1 module), strings hold their own index, sounds are empty
# MIDI files and the level table holds the same plain values for every game.
import os, re, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, '..', 'src', 'main', 'java', 'GameCanvas.java')
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
LEVEL_TABLE_ID = 17  # object slot 1 of the load list, parsed as u16 words by loadStep
STRING_COUNT = 757   # highest index used is 756
SPECIAL_STRINGS = {212: 'x.x.x', 641: '%1'}


def read_table():
    text = open(SRC).read()
    text = text[text.index('public static byte[] loadResource(int i1, boolean flag)'):]
    table, pending = {}, []
    for m in re.finditer(r'case (\d+):|(\w+) = (\d+|"\w+");|break;', text):
        if m.group(1):
            pending.append(int(m.group(1)))
        elif m.group(2):
            for i in pending:
                table.setdefault(i, {})[m.group(2)] = m.group(3).strip('"')
        else:
            pending = []
    # j1 pack number, i2 offset, k2 size, s pack file name
    return {i: (v['s'], int(v['i2']), int(v['k2'])) for i, v in table.items()}


def sprite(size):
    # Layout read by BitmapFont.parse, little-endian. 16 palettes of one transparent ARGB4444
    # entry, 8 bits per pixel; every frame, animation frame and animation points at index 0.
    for fm, af, an in ((32, 32, 32), (26, 16, 16), (4, 4, 4)):
        rest = 6 + 4 + 2 + 4 * fm + 2 + 2 + 5 * af + 2 + 4 * an + 4 + 2 * 16 + 2 + 3
        fr = min(192, (size - rest) // 8)
        if fr == 192 or (fm == 26 and fr >= 64) or fm == 4:
            break
    b = struct.pack('<HIH', 0, 0, 1) + bytes([1, 1])                 # version, flags, 1x1 module
    b += struct.pack('<H', fm) + bytes(4 * fm)                       # frame-modules
    b += struct.pack('<H', fr) + struct.pack('<BBH', 1, 0, 0) * fr   # frames
    b += bytes([0, 0, 1, 1]) * fr                                    # frame bounds
    b += struct.pack('<H', af) + bytes([0, 1, 0, 0, 0]) * af         # animation frames
    b += struct.pack('<H', an) + struct.pack('<BBH', 1, 0, 0) * an   # animations
    b += struct.pack('<HBB', 0x4444, 16, 1) + bytes(2 * 16)          # pixel format, palettes
    b += struct.pack('<HH', 0x5602, 1) + bytes(1)                    # 8 bpp, module data
    return b


def strings():
    s = [SPECIAL_STRINGS.get(i, str(i)).encode('utf-8') for i in range(STRING_COUNT)]
    return struct.pack('>H', len(s)) + b''.join(struct.pack('>H', len(x)) for x in s) + b''.join(s)


def level_table():
    # 3 header words (unused, global count, row width), 8 global percentages and weights, then
    # one row per game state 15..34: points per intensity third, rates, heart rate base and
    # range, fast/slow answer bounds in ms.
    row = [10, 10, 10, 10, 10, 10, 50, 50, 1000, 1000, 3000, 3000]
    w = [0, 8, len(row)] + [100] * 8 + row * 20
    return struct.pack('>%dH' % len(w), *w)


def midi(size):
    # Format 0, one track holding only a sequencer-specific meta event as filler and the end of
    # track, so the file fills its slice exactly (players get the exact slice bytes).
    n = size - 22 - 3 - 4
    n -= 1 if n - 1 < 128 else 2
    vlq = bytes([n]) if n < 128 else bytes([0x80 | n >> 7, n & 0x7f])
    track = b'\x00\xff\x7f' + vlq + bytes(n) + b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def png(w, h, color_type, pixel_bytes):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\x00' + bytes(w * pixel_bytes)) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, color_type, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def main():
    os.makedirs(OUT, exist_ok=True)
    packs = {}
    for i, (name, off, size) in sorted(read_table().items()):
        if i == LEVEL_TABLE_ID:
            data = level_table()
        elif name.startswith('SPRITES_') or name == 'ONLINE':
            data = sprite(size)
        elif name == 'STRINGS':
            data = strings()
        elif name in ('MUSICS', 'COMMON_GAMESOUNDS'):
            data = midi(size)
        else:
            data = b''  # not read by the game
        assert len(data) <= size, (i, len(data), size)
        pack = packs.setdefault(name, bytearray())
        pack.extend(bytes(max(0, off + size - len(pack))))
        pack[off:off + len(data)] = data
    for name, pack in packs.items():
        open(os.path.join(OUT, name), 'wb').write(pack)
    open(os.path.join(OUT, 'splash.png'), 'wb').write(png(240, 432, 2, 3))
    open(os.path.join(OUT, 'new_image.png'), 'wb').write(png(1, 1, 6, 4))


main()
