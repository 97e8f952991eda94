#!/usr/bin/env python3
"""Compare the committed R.java with the R.java that aapt generated, field by field.

Usage: check-r-ids.py COMMITTED_R_JAVA GENERATED_R_JAVA

Every `int` field of the committed file (class.field = id) must be in the generated file with the
same id. Fields that only the generated file has (library resources) are allowed. int[] fields
(styleables) are not compared. Exit status 1 on any difference, with each difference printed.
"""
import re
import sys

CLASS_RE = re.compile(r'\bclass\s+(\w+)\s*\{')
FIELD_RE = re.compile(r'\bstatic\s+(?:final\s+)?int\s+(\w+)\s*=\s*(0[xX][0-9a-fA-F]+|\d+)\s*;')


def fields(path):
    """Returns {(type, name): id} for the int fields of each inner class of an R.java file."""
    out = {}
    stack = []  # class names, innermost last
    depth_of = []  # brace depth at which each class opened
    depth = 0
    with open(path, encoding='utf-8') as f:
        text = f.read()
    # Strip comments so commented-out fields are not read.
    text = re.sub(r'/\*.*?\*/', '', text, flags=re.S)
    text = re.sub(r'//[^\n]*', '', text)
    for line in text.splitlines():
        m = CLASS_RE.search(line)
        if m:
            stack.append(m.group(1))
            depth_of.append(depth)
        for fm in FIELD_RE.finditer(line):
            if len(stack) >= 2:
                key = (stack[-1], fm.group(1))
                value = int(fm.group(2), 0)
                if key in out and out[key] != value:
                    raise SystemExit(f'{path}: {key[0]}.{key[1]} declared twice')
                out[key] = value
        depth += line.count('{') - line.count('}')
        while depth_of and depth <= depth_of[-1]:
            stack.pop()
            depth_of.pop()
    return out


def main(argv):
    if len(argv) != 3:
        print(__doc__.strip(), file=sys.stderr)
        return 2
    try:
        committed = fields(argv[1])
        generated = fields(argv[2])
    except OSError as e:
        print(f'cannot read {e.filename}: {e.strerror}', file=sys.stderr)
        return 1
    if not committed:
        print(f'no fields read from {argv[1]}', file=sys.stderr)
        return 1
    problems = []
    for (cls, name), want in sorted(committed.items()):
        got = generated.get((cls, name))
        if got is None:
            problems.append(f'missing   R.{cls}.{name} (committed 0x{want:08x})')
        elif got != want:
            problems.append(f'different R.{cls}.{name}: committed 0x{want:08x}, aapt 0x{got:08x}')
    for p in problems:
        print(p)
    extra = len(set(generated) - set(committed))
    if problems:
        print(f'{len(problems)} of {len(committed)} committed R ids differ from aapt\'s')
        return 1
    print(f'all {len(committed)} committed R ids match aapt\'s ({extra} further generated fields)')
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv))
