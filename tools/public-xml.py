#!/usr/bin/env python3
# Writes src/main/res/values/public.xml from the merged R.java, so that aapt keeps the app's original resource ids:
# one <public> entry for each resource that R.java names and src/main/res defines (aapt fails on undefined ones).
import os, re, glob
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
RES = 'src/main/res'
ids = {}
cls = None
for line in open('src/main/java/com/norrovan/csp/customer/R.java', encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
    if m and cls != 'styleable':
        ids[(cls, m.group(1))] = int(m.group(2), 0)
defined = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'array': 'array', 'integer-array': 'array', 'bool': 'bool', 'integer': 'integer'}
for f in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(f)).split('-')[0]
    name = os.path.basename(f).split('.')[0]
    if folder == 'values':
        if f.endswith('public.xml'):
            continue
        text = open(f, encoding='utf-8').read()
        for tag, name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
            if tag in VALUE_TAGS:
                defined.add((VALUE_TAGS[tag], name.replace('.', '_')))
            elif tag == 'item':
                pass
        for name, typ in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text):
            defined.add((typ, name))
        for name in re.findall(r'<attr\s+name="(\w+)"', text):
            defined.add(('attr', name))
    else:
        defined.add((folder, name))
        if folder == 'layout' or folder == 'menu':
            for i in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                defined.add(('id', i))
names = {}
for (typ, name), v in ids.items():
    if (typ, name) in defined:
        for n in [k for k in defined if k[0] == typ and k[1].replace('.', '_') == name]:
            names[n] = v
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (typ, name), v in sorted(names.items(), key=lambda x: x[1]):
    lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (typ, name, v))
lines.append('</resources>')
open(RES + '/values/public.xml', 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
print('%d public ids' % len(names))
