#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and ids.xml: every resource defined under src/main/res, and every id
# the code names, pinned to its value in the committed R.java, so the packed ids are the ids the code holds.
# A resource that R.java lacks (used from XML only) gets an id past R.java's last one of its type.
# Run it after adding or removing a resource: python3 .ci/pin-res.py
import os, re, glob
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
R = {}
cur = None
for line in open('src/main/java/com/mirito/android/park/R.java', encoding='utf-8'):
	m = re.search(r'public static final class (\w+)', line)
	if m:
		cur = m.group(1)
	m = re.search(r'int (\w+)\s*=\s*(\d+);', line)
	if m and cur != 'styleable':
		R.setdefault(cur, {})[m.group(1)] = int(m.group(2))
defined = {}
def define(t, name):
	if t in R:
		defined.setdefault(t, set()).add(name)
ids = set()
for path in glob.glob('src/main/res/*/*'):
	folder, fname = path.split('/')[-2:]
	kind = folder.split('-')[0]
	text = open(path, encoding='utf-8', errors='replace').read() if fname.endswith('.xml') else ''
	ids.update(re.findall(r'@\+id/(\w+)', text))
	if kind != 'values':
		define('drawable' if kind == 'mipmap' else kind, fname.split('.')[0])
		continue
	if fname in ('public.xml', 'ids.xml'):
		continue
	for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
		t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None, 'item': None}.get(tag, tag)
		if tag == 'item':
			m = re.search(r'<item\s[^>]*type="(\w+)"[^>]*name="%s"|<item\s[^>]*name="%s"[^>]*type="(\w+)"' % (re.escape(name), re.escape(name)), text)
			t = m and (m.group(1) or m.group(2))
		if t:
			define(t, name)
for path in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/java/**/*.java', recursive=True):
	ids.update(re.findall(r'\bR\.id\.(\w+)', open(path, encoding='utf-8', errors='replace').read()))
ids = sorted(i for i in ids if i in R['id'])
for i in ids:
	defined.setdefault('id', set()).add(i)
with open('src/main/res/values/ids.xml', 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	f.writelines('\t<item type="id" name="%s"/>\n' % i for i in ids)
	f.write('</resources>\n')
with open('src/main/res/values/public.xml', 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for t in sorted(defined):
		last = max(R[t].values())
		for n in sorted(defined[t]):
			if n.replace('.', '_') not in R[t]:
				last += 1
				R[t][n.replace('.', '_')] = last
			f.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, R[t][n.replace('.', '_')]))
	f.write('</resources>\n')
