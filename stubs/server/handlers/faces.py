"""The face set (data/faces.json): the contacts API's get_expression_url names the face file,
which lists one face a line; each face picture is served under /faces/<name>.<ext> as a small
PNG whose colour comes from its name."""
import json
import struct
import sys
import zlib


def _base():
    port = sys.argv[1] if len(sys.argv) > 1 else "18080"
    return "http://127.0.0.1:%s" % port


def expression_url(request, data):
    return {"status": "0", "url": _base() + "/faces/list"}


def face_file(method, path, query, body, data):
    lines = []
    for face in data.get("faces", {}).get("faces", []):
        entry = dict(face, isdefault="1", suburl=_base() + "/faces/")
        lines.append(json.dumps(entry, ensure_ascii=False))
    return 200, "text/plain; charset=utf-8", "\n".join(lines).encode("utf-8")


def _png(rgb, size=32):
    raw = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))

    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def face_picture(method, path, query, body, data):
    name = path[len("/faces/"):].rsplit(".", 1)[0]
    names = [f["image_name"] for f in data.get("faces", {}).get("faces", [])]
    if name not in names:
        return 404, "text/plain", b"no such face"
    digest = zlib.crc32(name.encode("utf-8"))
    return 200, "image/png", _png(((digest >> 16) & 255, (digest >> 8) & 255, digest & 255))


API = {"get_expression_url": expression_url}
ROUTES = {"/faces/list": face_file, "/faces/": face_picture}
