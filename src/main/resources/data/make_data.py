# Writes the game's resource files under src/main/resources: sprite tables (data/s*.bin),
# the test stage (data/stage301.bin), dialogue (data/text.txt), sheet images (img/), logos
# (logo/) and sounds (sound/). All art and sound are blank placeholders (solid colours, silence).
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
Z = (0, 0, 0, 0)


def S(*v):
    return struct.pack('>%dh' % len(v), *v)


def put(rel, data):
    path = os.path.join(ROOT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(rel, w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = (b'\0' + bytes(rgb) * w) * h
    put(rel, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav(rel, rate=8000, secs=0.3):
    n = int(rate * secs)
    put(rel, b'RIFF' + struct.pack('<I', 36 + n) + b'WAVE' + b'fmt '
        + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', n) + b'\x80' * n)


class Spr:
    """Rect table + frames (parts, body box, attack box) + states (point frames, velocities)."""

    def __init__(s):
        s.rects, s.frames, s.states = [], [], []

    def f(s, parts, body, atk=Z):
        ps = []
        for w, h, dx, dy in parts:
            if (w, h) not in s.rects:
                s.rects.append((w, h))
            ps.append((s.rects.index((w, h)), dx, dy))
        fr = (tuple(ps), tuple(body), tuple(atk))
        if fr not in s.frames:
            s.frames.append(fr)
        return s.frames.index(fr)

    def box(s, w, h, body, atk=Z, dx=None, dy=None):  # one part, default: centred on the feet
        return s.f([(w, h, -(w // 2) if dx is None else dx, -h if dy is None else dy)], body, atk)

    def st(s, pts, v=()):
        s.states.append((list(pts), tuple(v) + (0,) * (4 - len(v))))

    def layout(s):  # shelf-pack the rects 256 px wide; returns positions and sheet extent
        x = y = rowh = ew = eh = 0
        pos = []
        for w, h in s.rects:
            if x + w > 256:
                x, y, rowh = 0, y + rowh, 0
            pos.append((x, y))
            x, rowh = x + w, max(rowh, h)
            ew, eh = max(ew, x), max(eh, y + h)
        return pos, (ew, eh)

    def data(s, sid):
        pos, _ = s.layout()
        out = S(sid, len(s.rects)) + b''.join(S(x, y, w, h) for (x, y), (w, h) in zip(pos, s.rects))
        out += S(len(s.frames))
        for parts, body, atk in s.frames:
            out += S(len(parts)) + b''.join(S(r, 0, dx, dy) for r, dx, dy in parts) + S(*body) + S(*atk)
        out += S(len(s.states))
        for pts, v in s.states:
            out += S(len(pts)) + b''.join(S(p, 0) for p in pts) + S(*v)
        return out


def player():
    s, B = Spr(), (-10, -48, 10, 0)
    ia, ib = s.box(24, 48, B), s.box(24, 47, B)
    wa, wb = s.box(22, 48, B), s.box(26, 47, B)
    walk = [wa, wa, wb, wb] * 2
    for pts, v in [([ia, ia, ib, ib], ()), (walk, (-768,)), (walk, (0, -512)), (walk, (0, 512)),
                   ([s.box(24, 44, B, dx=-8)] * 6, (512,))]:
        s.st(pts, v)
    return s


def combo():
    s, B = Spr(), (-10, -48, 10, 0)
    wind, rec = s.box(28, 48, B, dx=-10), s.box(26, 48, B)
    for i in range(10):
        w, atk = (52, (-60, -48, -8, -4)) if i == 9 else (36 + 2 * (i % 4), (-44, -40, -8, -8))
        hit = s.box(w, 46 + i % 3, B, atk, dx=10 - w)
        s.st([wind, hit, hit, hit, rec])
    return s


def dash():
    s, B, A = Spr(), (-10, -48, 10, 0), (-40, -40, -4, -8)
    a, b = s.box(36, 44, B, A, dx=-24), s.box(40, 42, B, A, dx=-28)
    s.st([a, a, b, b] * 2, (-2048,))
    return s


def chain():
    s, B = Spr(), (-10, -48, 10, 0)
    wind = s.box(28, 48, B, dx=-10)
    for cy in (-30, -38, -22):  # thrust height per state: body part + long chain part
        t = s.f([(24, 48, -12, -48), (58, 6, -70, cy)], B, (-70, cy - 6, -8, cy + 12))
        s.st([wind, t, t, t, t, wind])
    return s


def single(w, h, body, nstates, npts, dx=None, dy=None):
    s = Spr()
    fr = s.box(w, h, body, dx=dx, dy=dy)
    for _ in range(nstates):
        s.st([fr] * npts)
    return s


def fighter(W, H, bw, atk, mod=None):
    """19 humanoid enemy states (31 layout); mod(s, frames, table) adjusts them."""
    s, B = Spr(), (-bw, -H, bw, 0)
    f = dict(stand=s.box(W, H, B), breathe=s.box(W, H - 2, B), wa=s.box(W - 2, H, B),
             wb=s.box(W + 2, H - 1, B), wind=s.box(W + 4, H, B, dx=2 - W // 2),
             hit=s.box(W + 12, H - 4, B, atk, dx=-W // 2 - 12), hurt=s.box(W - 2, H - 4, B, dx=4 - W // 2),
             air=s.box(W + 8, H * 5 // 8, B), lie=s.box(H, H // 4, (-H // 2, -H // 4, H // 2, 0)),
             thrown=s.box(W + 12, H // 2, B))
    g = f.get
    idle, walk = [g('stand')] * 2 + [g('breathe')] * 2, [g('wa')] * 3 + [g('wb')] * 3
    air, lie, hurt = g('air'), g('lie'), g('hurt')
    T = [(idle, ()), (walk, (-512,)), (walk, (0, -384)), (walk, (0, 384)), (walk, (-512,)),
         ([lie, lie, hurt, hurt, g('stand'), g('stand')], ()),
         ([g('wind')] * 2 + [g('hit')] * 3 + [g('stand')], ()),
         ([hurt] * 4, (256,)), ([hurt] * 4, (512,)), ([hurt, hurt, air, air] + [lie] * 6, ()),
         ([air] * 4, (512,)), ([air] * 6, (256, -1536, 0, 256)), ([air] * 6, (384, -2048, 0, 256)),
         ([air] * 4, (0, 768, 0, 256)), ([lie] * 8, ()), (idle, ()), (idle, ()),
         ([air] * 6, (0, -1792, 0, 256)), ([g('thrown')] * 4, (2560,))]
    if mod:
        mod(s, f, T)
    for pts, v in T:
        s.st(pts, v)
    return s


def spear_mod(s, f, T):
    T[4] = (T[1][0], (0, 512))
    T[6] = ([f['wind']] * 4 + [f['stand']] * 2, ())
    sp = s.box(40, 6, (-20, -34, 20, -26), (-20, -34, 20, -26), dx=-20, dy=-30)
    T[15] = ([sp] * 4, (-1536,))
    T[16] = ([f['hurt']] * 2 + [f['stand']] * 2, ())


def boss_mod(s, f, T):
    T[15] = ([f['wind']] * 4 + [f['breathe']] * 4, ())
    T[16] = ([f['hurt']] * 2 + [f['stand']] * 2, ())
    T.append(([s.box(44, 56, (-16, -64, 16, 0), (-20, -56, 16, -4), dx=-24)] * 4, (-1536,)))


def shield():
    s, B = Spr(), (-12, -48, 12, 0)
    i1 = s.f([(32, 48, -16, -48), (8, 32, -22, -40)], B)
    i2 = s.f([(32, 46, -16, -46), (8, 32, -22, -38)], B)
    t1, t2 = s.box(32, 48, B), s.box(36, 46, B)
    s.st([i1, i1, i2, i2])
    s.st([s.f([(30, 44, -12, -44), (8, 32, -16, -38)], B)] * 4)
    s.st([t1, t1, t2, t2, t1, t2])
    return s


def roadblock():
    s, B = Spr(), (-16, -32, 16, 0)
    s.st([s.box(32, 32, B)] * 4)
    a, b = s.box(32, 28, B, dx=-15), s.box(30, 24, B, dx=-17)
    s.st([a, a, a, b, b, b])
    c, d = s.box(36, 12, (-20, -8, 20, 0)), s.box(40, 8, (-20, -8, 20, 0))
    s.st([c, c, c, d, d, d])
    return s


def cart():
    s, B = Spr(), (-24, -32, 24, 0)
    def cf(wy, atk=Z):  # cart body + two wheels
        return s.f([(48, 24, -24, -32), (8, 8, -20, wy), (8, 8, 12, -8)], B, atk)
    idle, r2 = cf(-8), cf(-9, B)
    b1, b2 = s.box(44, 24, B), s.box(40, 16, B, dx=-18)
    for i in range(7):
        s.st({2: [b1] * 4, 3: [b2] * 4, 4: [cf(-8, B), cf(-8, B), r2, r2]}.get(i, [idle] * 4),
             (-1024,) if i == 4 else ())
    return s


def spark():
    s = Spr()
    for i in range(9):
        cx = (i % 3 - 1) * 4
        s.st([s.box(z, z, Z, dx=cx - z // 2, dy=-28 - z // 2)
              for z in (8 + ((i + 3 * k) % 5) * 2 for k in range(4))])
    return s


def levelup():
    s = Spr()
    s.st([s.box(z, z, Z, dy=-30 - z // 2) for z in (16 + 32 * k // 19 for k in range(20))])
    return s


def coin():
    s, B = Spr(), (-8, -8, 8, 0)
    a, b = s.box(10, 10, B), s.box(8, 10, B)
    s.st([a, a, b, b])
    return s


def pickup():
    s, B = Spr(), (-8, -8, 8, 0)
    a, b = s.box(32, 10, B), s.box(30, 9, B)
    s.st([a] * 5 + [b] * 5)
    return s


SPRITES = {  # sprite id -> (builder, image id or None for hidden)
    0: (player, 0), 1: (combo, 1), 2: (dash, 2), 3: (chain, 3),
    12: (lambda: single(24, 48, (-12, -48, 12, 0), 5, 4), 12),
    15: (lambda: single(32, 64, (-16, -64, 16, 0), 2, 4), 15),
    19: (lambda: single(16, 16, (-8, -16, 8, 0), 1, 1), None),
    28: (lambda: single(16, 16, (-8, -16, 8, 0), 1, 1), None),
    29: (lambda: single(16, 16, (-8, -200, 8, 200), 2, 1), None),
    31: (lambda: fighter(32, 48, 12, (-40, -40, -10, -10)), 31), 32: (shield, 31),
    33: (lambda: fighter(32, 48, 12, (-40, -40, -10, -10), spear_mod), 31),
    24: (lambda: fighter(40, 64, 16, (-56, -56, -12, -10), boss_mod), 24),
    38: (roadblock, 36), 40: (cart, 36), 42: (spark, 42), 45: (levelup, 45), 46: (pickup, 46), 47: (coin, 47),
}
for sid in (6, 7, 8, 9, 10):
    SPRITES[sid] = (combo, 1)

COLOURS = {0: (40, 90, 220), 1: (70, 160, 255), 2: (0, 200, 220), 3: (120, 80, 230), 12: (150, 110, 60),
           15: (120, 60, 20), 24: (200, 30, 40), 31: (60, 140, 60), 36: (170, 150, 90), 42: (255, 240, 80),
           45: (255, 170, 0), 46: (130, 130, 130), 47: (250, 210, 30)}
LOGOS = [('logo_bg', 240, 320, (16, 16, 32)), ('logo_m', 52, 40, (200, 60, 60)), ('logo_s', 30, 24, (60, 200, 60)),
         ('logo_c', 52, 40, (60, 60, 200)), ('logo_g', 136, 90, (220, 180, 40)), ('logo_t1', 48, 24, (200, 200, 200)),
         ('logo_t2', 48, 24, (150, 150, 150)), ('logo_up', 48, 40, (180, 80, 180)),
         ('logo_middle', 48, 42, (80, 180, 180)), ('logo_down', 48, 40, (180, 120, 60)),
         ('logo_ask', 240, 59, (90, 60, 30)), ('exit_bg', 240, 320, (24, 8, 8))]

TEXT = {
    40: '年轻人，你总算来了！这一带最近被官兵闹得鸡犬不宁。我身后那扇门是杂货铺，里面卖药水和兵器，出发前记得先进去备齐。',
    41: '又见面了。路上受了伤可别硬撑，回那扇门里买几瓶药水再走。钱不够就多打几个兵，他们身上常掉金币。',
    42: '往东走有辆失控的货车，冲起来谁都拦不住。听见轮子声就赶紧往上或往下躲开，等它撞过去再追着打。',
    43: '再往前是官兵搭的路障，木头结实得很。多砍几刀就能劈开，可要小心躲在后面扔长枪的枪兵。',
    44: '过了路障是一片空地，官兵会一波接一波地冲出来。别站在正中间，靠着边打，清完一波再往前走。',
    45: '最后守关的是他们的头领，力气大得吓人，还会化出分身冲锋。看他蓄力就先闪开，等他收招时再狠狠地打！',
}


def actor(t, st, fl, lv=0, x=0, y=0, r0=0, r1=0, ll=0, rl=0, last=0):
    return (t, st, fl, lv, last, r0, r1, x, y, ll, rl)


def stage():
    W, H = 110, 28
    m = bytearray(W * H)
    for r in range(H):
        for c in range(W):
            if r <= 17 or r == 27 or c in (0, W - 1) or (20 <= c <= 21 and 22 <= r <= 23):
                m[r * W + c] = 3
    sprites = [0, 1, 2, 3, 6, 7, 8, 9, 10, 12, 15, 19, 24, 28, 29, 31, 32, 33, 38, 40, 42, 45, 46, 47]
    images = [0, 1, 2, 3, 12, 15, 24, 31, 36, 42, 45, 46, 47]
    actors = [actor(12, 0, 8, 0, 140, 330), actor(15, 1, 8, 0, 220, 300), actor(28, 0, 8 | 64 | 1, 0, 60, 368),
              actor(31, 0, 8, 1, 420, 360), actor(32, 0, 8, 1, 520, 400), actor(33, 0, 8, 1, 640, 340),
              actor(33, 15, 0, 1, 640, 340), actor(29, 0, 8 | 64, 1, 760, 360),
              actor(31, 0, 8, 1, 990, 340, ll=960, rl=1000), actor(33, 0, 8, 1, 980, 330, ll=960, rl=1000),
              actor(33, 15, 0, 1, 980, 330), actor(38, 0, 8, 1, 1150, 360), actor(40, 4, 8, 1, 1200, 385),
              actor(31, 0, 0, 1, 1300, 340, r1=340), actor(31, 0, 0, 1, 1300, 400, r1=400),
              actor(19, 0, 8 | 64, 2, 1360, 360, r0=1240, r1=1480, ll=2, rl=0),
              actor(24, 0, 8, 1, 1600, 360), actor(24, 19, 0, 1, 1600, 360)]
    rows = [(6, 1, 8, 2, 0, 6, 0, 0), (7, 1, 8, 0, 0, 4, 975, 0), (41, 1, 8, 0, 0, 1, 0, 0), (8, 1, 9, 0, 0, 4, 360, 0)]
    return (S(W, H, 16) + bytes(m) + S(len(sprites), *sprites) + S(len(images), *images)
            + S(len(actors)) + b''.join(S(*a) for a in actors) + S(len(rows)) + b''.join(S(*r) for r in rows))


def main():
    extent = {}
    for sid, (build, img) in sorted(SPRITES.items()):
        spr = build()
        put('data/s%d.bin' % sid, spr.data(sid))
        if img is not None:
            w, h = spr.layout()[1]
            ow, oh = extent.get(img, (1, 1))
            extent[img] = (max(ow, w), max(oh, h))
    for img, (w, h) in sorted(extent.items()):
        png('img/%d.png' % img, w, h, COLOURS[img])
    for name, w, h, rgb in LOGOS:
        png('logo/%s.png' % name, w, h, rgb)
    for n in (1, 2, 8):
        wav('sound/sound%d.wav' % n)
    put('data/stage301.bin', stage())
    put('data/text.txt', ''.join('%d=%s\n' % kv for kv in sorted(TEXT.items())).encode('utf-8'))


if __name__ == '__main__':
    main()
