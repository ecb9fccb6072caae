#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that every resource under src/main/res
keeps the id that the first commit's R.java gives it (run from the project's root after adding
or removing a resource)."""
import glob, os, re, sys

R = "src/main/java/com/ralvoria/mary/R.java"
RES = "src/main/res"
ids = {}
kind = None
for line in open(R):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m: kind = m.group(1); continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable": ids[(kind, m.group(1))] = m.group(2)

defined = set()
generated = {os.path.join(RES, "values", f) for f in ("public.xml", "ids.xml")}
for path in glob.glob(RES + "/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    text = open(path, errors="replace").read() if path.endswith(".xml") else ""
    if folder == "values":
        if path in generated: continue
        for tag, name in re.findall(r"<(string|color|dimen|style|bool|integer|attr)\s+name=\"([\w.]+)\"", text):
            defined.add((tag, name.replace(".", "_")))
        for t, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
            defined.add((t, name))
    else:
        defined.add((folder, os.path.basename(path).split(".")[0]))
    defined.update(("id", n) for n in re.findall(r"@\+id/(\w+)", text))

java = ""
for path in glob.glob("src/main/java/**/*.java", recursive=True) + glob.glob("stubs/java/**/*.java", recursive=True):
    if not path.endswith("/R.java"): java += open(path, errors="replace").read()
used_ids = {n for n in re.findall(r"\bR\.id\.(\w+)", java) if ("id", n) in ids}
all_ids = sorted(used_ids | {n for t, n in defined if t == "id"})

missing = sorted(d for d in defined | {("id", n) for n in all_ids} if d not in ids)
for t, n in missing: print(f"not in R.java: {t}/{n}", file=sys.stderr)

with open(os.path.join(RES, "values", "ids.xml"), "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in all_ids: f.write(f'    <item type="id" name="{n}"/>\n')
    f.write("</resources>\n")
entries = sorted((ids[d], d) for d in defined | {("id", n) for n in all_ids} if d in ids)
with open(os.path.join(RES, "values", "public.xml"), "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for value, (t, n) in entries: f.write(f'    <public type="{t}" name="{n}" id="{value}"/>\n')
    f.write("</resources>\n")
print(f"{len(entries)} public ids, {len(all_ids)} ids declared, {len(missing)} not in R.java")
