#!/usr/bin/env python3
"""Usage: tools/narrow-build.py WORKTREE
Compiles WORKTREE repeatedly (mvn -o compile; $MVN overrides the command) and adds every file with a compile error (or a Kotlin
backend crash) to the last section of WORKTREE/tools/compile-excludes.txt, until the build passes.
Start by deleting the lines of the files you want to bring in; the script puts back those that fail."""
import re, subprocess, sys, os, time
wt = os.path.abspath(sys.argv[1])
name = os.path.basename(wt)
excl_file = os.path.join(wt, 'tools/compile-excludes.txt')
tmp_excl = f'/tmp/fix-{name}-excl.txt'
log = f'/tmp/fix-{name}-last.log'
text = open(excl_file).read()
sections = re.split(r'(?m)^#\n', text)
def paths(sec): return set(l.strip().replace('?', '$') for l in sec.splitlines() if l.strip() and not l.startswith('#'))
fixed = set()
for sec in sections[1:-1]:
    fixed |= paths(sec)
excl = fixed | paths(sections[-1])
KT = re.compile(r'^\[ERROR\] file://\S*?/target/staged-src/(\S+?\.(?:kt|java)):\d+:\d+ ')
JV = re.compile(r'^\[ERROR\] \S*?/target/staged-src/(\S+?\.java):\[\d+,\d+\] ')
CRASH = re.compile(r'File being compiled: \S*?/target/staged-src/(\S+?\.(?:kt|java))')
def write_list(path, ps):
    with open(path, 'w') as f:
        f.write(''.join(p.replace('$', '?') + '\n' for p in sorted(ps)))
src = os.path.join(wt, 'src/main/java')
it = 0
while True:
    it += 1
    write_list(tmp_excl, excl)
    t = time.time()
    r = subprocess.run([os.environ.get('MVN', 'mvn'), '-B', '-o', 'compile', '-Dcompile.excludes=' + tmp_excl], cwd=wt,
                       capture_output=True, text=True)
    out = r.stdout + r.stderr
    open(log, 'w').write(out)
    bad = set()
    for line in out.splitlines():
        m = KT.match(line) or JV.match(line) or CRASH.search(line)
        if m:
            bad.add(m.group(1))
    for x in set(re.findall(r'IR class for (\w+) not found', out)):
        # a Java class whose supertype is missing: javac fails on every Java file that names it
        for root, _, files in os.walk(src):
            for fn in files:
                if fn.endswith('.java'):
                    rel = os.path.relpath(os.path.join(root, fn), src)
                    if rel not in excl and re.search(r'\b' + x + r'\b', open(os.path.join(root, fn), errors='replace').read()):
                        bad.add(rel)
    print(f'iteration {it}: rc={r.returncode} {len(bad)} failing files {sorted(bad)[:5]}, {time.time()-t:.0f}s', flush=True)
    if r.returncode == 0:
        break
    if not bad:
        print(f'failed without file errors; see {log}', flush=True)
        sys.exit(1)
    excl |= bad
last = sections[-1]
comment = ''.join(l + '\n' for l in last.splitlines() if l.startswith('#'))
with open(excl_file, 'w') as f:
    f.write(sections[0] + ''.join('#\n' + s for s in sections[1:-1]) + '#\n' + comment
            + ''.join(p.replace('$', '?') + '\n' for p in sorted(excl - fixed)))
print('done:', len(excl), 'files left out')
