#!/usr/bin/env python3
"""Makes the placeholder media files that stubs/server/data.json names, into stubs/server/media:
a short tone where the name is audio (8 kHz 8-bit WAV data, as the app's own sound assets), a
one-frame 16x16 H.264 MP4 in one grey where it is video, and a one-colour 8x8 JPEG where it is
an image. Run from anywhere: python3 stubs/server/make-media.py"""
import json
import math
import os
import re
import struct

HERE = os.path.dirname(os.path.abspath(__file__))


def tone(hz, seconds=0.2, rate=8000):
    n = int(rate * seconds)
    data = bytes(int(128 + 100 * math.sin(2 * math.pi * hz * i / rate)) for i in range(n))
    return (b"RIFF" + struct.pack("<I", 36 + n) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
            + b"data" + struct.pack("<I", n) + data)


class Bits:
    def __init__(self):
        self.bits = []

    def u(self, n, v):
        self.bits += [(v >> (n - 1 - i)) & 1 for i in range(n)]

    def ue(self, v):
        n = (v + 1).bit_length()
        self.u(n - 1, 0)
        self.u(n, v + 1)

    def align(self, bit):
        while len(self.bits) % 8:
            self.bits.append(bit)

    def raw(self, data):
        for b in data:
            self.u(8, b)

    def bytes(self):
        return bytes(int("".join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def nal(kind, body):
    out = bytearray([0x60 | kind])
    for b in body:  # emulation prevention: no 00 00 0x (x <= 3) inside a unit
        if len(out) >= 2 and out[-1] == 0 and out[-2] == 0 and b <= 3:
            out.append(3)
        out.append(b)
    return bytes(out)


def h264(level):
    sps = Bits()  # baseline, 16x16, one reference frame, picture order by frame number
    sps.u(8, 66), sps.u(8, 0xC0), sps.u(8, 10), sps.ue(0), sps.ue(0), sps.ue(2), sps.ue(1), sps.u(1, 0)
    sps.ue(0), sps.ue(0), sps.u(1, 1), sps.u(1, 1), sps.u(1, 0), sps.u(1, 0), sps.u(1, 1), sps.align(0)
    pps = Bits()
    pps.ue(0), pps.ue(0), pps.u(1, 0), pps.u(1, 0), pps.ue(0), pps.ue(0), pps.ue(0), pps.u(1, 0), pps.u(2, 0)
    pps.ue(0), pps.ue(0), pps.ue(0), pps.u(1, 1), pps.u(1, 0), pps.u(1, 0), pps.u(1, 1), pps.align(0)
    idr = Bits()  # one I slice of one I_PCM macroblock: raw samples, no filter
    idr.ue(0), idr.ue(7), idr.ue(0), idr.u(4, 0), idr.ue(0), idr.u(1, 0), idr.u(1, 0), idr.ue(0), idr.ue(1)
    idr.ue(25), idr.align(0), idr.raw([level] * 256 + [128] * 128), idr.u(1, 1), idr.align(0)
    return nal(7, sps.bytes()), nal(8, pps.bytes()), nal(5, idr.bytes())


def box(kind, *parts):
    body = b"".join(parts)
    return struct.pack(">I", 8 + len(body)) + kind + body


def full(kind, version_flags, *parts):
    return box(kind, struct.pack(">I", version_flags), *parts)


def mp4(level):
    sps, pps, frame = h264(level)
    sample = struct.pack(">I", len(frame)) + frame
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    avcc = box(b"avcC", bytes([1, 66, 0xC0, 10, 0xFF, 0xE1]), struct.pack(">H", len(sps)), sps,
               b"\x01", struct.pack(">H", len(pps)), pps)
    avc1 = box(b"avc1", bytes(6), struct.pack(">H", 1), bytes(16), struct.pack(">HHIIIH", 16, 16, 0x480000, 0x480000, 0, 1),
               bytes(32), struct.pack(">Hh", 24, -1), avcc)
    ftyp = box(b"ftyp", b"isom", struct.pack(">I", 512), b"isomavc1")
    head = len(ftyp) + 8
    stbl = lambda offset: box(b"stbl", full(b"stsd", 0, struct.pack(">I", 1), avc1),
                              full(b"stts", 0, struct.pack(">III", 1, 1, 1000)),
                              full(b"stss", 0, struct.pack(">II", 1, 1)),
                              full(b"stsc", 0, struct.pack(">IIII", 1, 1, 1, 1)),
                              full(b"stsz", 0, struct.pack(">III", 0, 1, len(sample))),
                              full(b"stco", 0, struct.pack(">II", 1, offset)))
    moov = lambda offset: box(
        b"moov", full(b"mvhd", 0, struct.pack(">IIIIIH", 0, 0, 1000, 1000, 0x10000, 0x100), bytes(10), matrix, bytes(24),
                      struct.pack(">I", 2)),
        box(b"trak", full(b"tkhd", 3, struct.pack(">IIIII", 0, 0, 1, 0, 1000), bytes(8), struct.pack(">hhHH", 0, 0, 0, 0),
                          matrix, struct.pack(">II", 16 << 16, 16 << 16)),
            box(b"mdia", full(b"mdhd", 0, struct.pack(">IIIIHH", 0, 0, 1000, 1000, 0x55C4, 0)),
                full(b"hdlr", 0, bytes(4), b"vide", bytes(12), b"Video\x00"),
                box(b"minf", full(b"vmhd", 1, bytes(8)),
                    box(b"dinf", full(b"dref", 0, struct.pack(">I", 1), full(b"url ", 1))), stbl(offset)))))
    offset = head + len(moov(0))
    return ftyp + moov(offset) + box(b"mdat", sample)


def jpeg(level):
    """8x8 grey baseline JPEG: quantisation 1, one DC code per size (4 bits each), AC end of block only."""
    dc = (level - 128) * 8
    size = abs(dc).bit_length()
    bits = Bits()
    bits.u(4, size)
    if size:
        bits.u(size, dc if dc > 0 else dc + (1 << size) - 1)
    bits.u(1, 0)
    bits.align(1)
    data = bits.bytes().replace(b"\xff", b"\xff\x00")
    seg = lambda marker, body: b"\xff" + bytes([marker]) + struct.pack(">H", len(body) + 2) + body
    return (b"\xff\xd8" + seg(0xDB, b"\x00" + bytes([1] * 64))
            + seg(0xC0, b"\x08" + struct.pack(">HH", 8, 8) + b"\x01\x01\x11\x00")
            + seg(0xC4, b"\x00" + bytes([0, 0, 0, 12] + [0] * 12) + bytes(range(12)))
            + seg(0xC4, b"\x10" + bytes([1] + [0] * 15) + b"\x00")
            + seg(0xDA, b"\x01\x01\x00\x00\x3f\x00") + data + b"\xff\xd9")


def main():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        names = sorted(set(re.findall(r'https?://[^/"]+/((?:audio|video|image)/[^"]+)', f.read())))
    for i, name in enumerate(names):
        path = os.path.join(HERE, "media", name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if name.endswith(".mp3"):
            data = tone(440 + 110 * i)
        elif name.endswith(".mp4"):
            data = mp4(40 + 20 * (i % 10))
        else:
            data = jpeg(60 + 15 * (i % 10))
        with open(path, "wb") as f:
            f.write(data)
        print(name, len(data))


if __name__ == "__main__":
    main()
