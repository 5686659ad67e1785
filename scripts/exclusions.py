#!/usr/bin/env python3
"""Finds the files under src/main/java that do not compile yet and writes them, with the first thing
each waits for, into pom.xml and README.md between the EXCLUDES markers.
Run after `mvn generate-sources` (it needs target/ and the class path):
    python3 scripts/exclusions.py [--check]     (--check: only print, write nothing)
"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
cp_file = "target/classpath.txt"
subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + cp_file],
               check=True, stdout=subprocess.DEVNULL)
cp = "target/classes:" + open(cp_file).read().strip()


def java_files(*roots):
    out = []
    for root in roots:
        for d, _, names in os.walk(root):
            out += [os.path.join(d, n) for n in names if n.endswith(".java")]
    return sorted(out)


own = java_files("src/main/java")
extra = java_files("stubs/java", "target/generated-sources/r", ".npm/linear-gradient-src")
excluded, why = set(), {}
while True:
    with tempfile.TemporaryDirectory() as tmp:
        args = os.path.join(tmp, "files")
        open(args, "w").write("\n".join([f for f in own if f not in excluded] + extra))
        res = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-proc:none",
                              "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW",
                              "-XDshould-stop.ifNoError=FLOW", "-implicit:none", "-d", tmp,
                              "-cp", cp, "@" + args], capture_output=True, text=True)
    lines = res.stdout.splitlines() + res.stderr.splitlines()
    failing = {}
    for i, line in enumerate(lines):
        m = re.match(r"^(\S+\.java):\d+: error: (.*)", line)
        if m and m.group(1) not in failing:
            detail = m.group(2)
            for nxt in lines[i + 1:i + 5]:
                if nxt.strip().startswith("symbol:"):
                    detail += " (" + " ".join(nxt.split()[1:]) + ")"
                    break
            failing[m.group(1)] = detail
    bad = [f for f in failing if f not in own]
    if bad:
        print("errors outside src/main/java:\n" + "\n".join("%s: %s" % (f, failing[f]) for f in bad))
        sys.exit(1)
    if not failing:
        break
    for f, d in failing.items():
        excluded.add(f)
        why.setdefault(f, d)

rel = sorted(f[len("src/main/java/"):] for f in excluded)
print("%d of %d source files left out" % (len(rel), len(own)))
if "--check" in sys.argv:
    for f in rel:
        print(f, "--", why["src/main/java/" + f])
    sys.exit(0)


def put(path, begin, end, body, indent=""):
    text = open(path).read()
    a, b = text.index(begin) + len(begin), text.index(end)
    open(path, "w").write(text[:a] + body + indent + text[b:])


put("pom.xml", "<!-- EXCLUDES-BEGIN: source files that wait for a missing class or member (README) -->\n",
    "<!-- EXCLUDES-END -->",
    "".join("                        <exclude>%s</exclude>\n" % f for f in rel), " " * 24)
put("README.md", "<!-- EXCLUDES-BEGIN -->\n", "<!-- EXCLUDES-END -->",
    "".join("- `%s`: %s\n" % (f, why["src/main/java/" + f]) for f in rel) or "None: every file compiles.\n")
