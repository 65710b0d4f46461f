#!/usr/bin/env python3
"""Writes res/values/public.xml: pins each resource that res/ defines to the id that
src/main/java/com/ralreno/chewutong/R.java records for it, so aapt's R keeps those ids.
Run from the project's root after adding resources."""
import os, re, glob

RJAVA = "src/main/java/com/ralreno/chewutong/R.java"
OUT = "res/values/public.xml"

ids, kind = {}, None
for line in open(RJAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2), 0)

defined, declared_ids = set(), set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array", "attr": "attr",
              "integer": "integer", "drawable": "drawable"}
for path in glob.glob("res/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    text = open(path, encoding="utf-8", errors="replace").read() if path.endswith(".xml") else ""
    if folder == "values":
        if path == OUT:
            continue
        for tag, name in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
            if tag == "item":
                continue
            if tag in VALUE_TAGS:
                defined.add((VALUE_TAGS[tag], name.replace(".", "_")))
        for name in re.findall(r"<item\s+[^>]*name=\"(\w+)\"\s+type=\"id\"|<item\s+type=\"id\"\s+name=\"(\w+)\"", text):
            defined.add(("id", name[0] or name[1]))
            declared_ids.add(name[0] or name[1])
    else:
        defined.add((folder, os.path.splitext(os.path.splitext(os.path.basename(path))[0])[0]))
    for name in re.findall(r"@\+id/(\w+)", text):
        defined.add(("id", name))

rows = sorted((ids[k], k) for k in defined if k in ids)
with open(OUT, "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/pin_ids.py: the ids that R.java records. -->\n<resources>\n')
    for value, (kind, name) in rows:
        if kind == "id" and name not in declared_ids:
            # aapt pins only ids that a values file declares, not those a layout's @+id makes
            out.write('    <item type="id" name="%s" />\n' % name)
        out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, value))
    out.write("</resources>\n")
print("pinned %d resources" % len(rows))
