#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. AAR libraries: each AAR's classes.jar (and libs/*.jar) is unpacked into target/classes, or into
   target/test-classes for test-only AARs, since Maven can't put an AAR on the class path.
2. Resources: Debian's aapt packages src/main/AndroidManifest.xml + src/main/res + the AARs' res into
   target/android/resources.ap_ (read by Robolectric) and writes the library R classes into
   target/generated-sources/r. The app's own R is the committed R.java; aapt's copy is only compared with it.
Usage: android-build.py <target dir>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
target = sys.argv[1]
aars = os.path.join(target, 'aar')
committed = 'src/main/java'


def unpack_jar(data, into):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name.startswith('META-INF/') and not name.startswith('META-INF/services/') \
                    and not name.endswith('.kotlin_module') and not name.endswith('.version'):
                continue
            path = os.path.join(into, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            services = name.startswith('META-INF/services/')  # one list from all jars
            with jar.open(name) as src, open(path, 'ab' if services else 'wb') as dst:
                shutil.copyfileobj(src, dst)
                if services:
                    dst.write(b'\n')


def unpack_aar(aar, classes, res_root):
    name = os.path.basename(aar)[:-4]
    res_dir = os.path.join(res_root, name)
    package = None
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for jar in [n for n in names if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
            with z.open(jar) as data:
                unpack_jar(data, classes)
        manifest = z.read('AndroidManifest.xml').decode('utf-8') if 'AndroidManifest.xml' in names else ''
        m = re.search(r'package="([^"]+)"', manifest)
        symbols = z.read('R.txt').decode('utf-8').strip() if 'R.txt' in names else ''
        resources = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        for n in resources:
            path = os.path.join(res_dir, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                data = patch(data.decode('utf-8')).encode('utf-8')
            with open(path, 'wb') as out:
                out.write(data)
    if m and symbols:
        package = m.group(1)
    return (os.path.join(res_dir, 'res') if resources else None), package


def patch(xml):
    """What aapt (Android 10's) can't read in newer libraries' res."""
    xml = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', xml)
    xml = re.sub(r'android:lStar="[^"]*"', '', xml)
    xml = re.sub(r'@android:color/system_[a-z0-9_]+', '#FF808080', xml)
    xml = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', xml)
    return xml


def main():
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    res_root = os.path.join(target, 'aar-res')
    stamp = os.path.join(target, 'aar', '.unpacked')
    main_aars = sorted(os.listdir(os.path.join(aars, 'main'))) if os.path.isdir(os.path.join(aars, 'main')) else []
    all_aars = sorted(os.listdir(os.path.join(aars, 'all'))) if os.path.isdir(os.path.join(aars, 'all')) else []
    res_dirs, packages = [], []
    if not os.path.exists(stamp):
        shutil.rmtree(res_root, ignore_errors=True)
        for aar in main_aars:
            res, package = unpack_aar(os.path.join(aars, 'main', aar), classes, res_root)
            res_dirs.append(res); packages.append(package)
        for aar in all_aars:
            if aar not in main_aars:
                unpack_aar(os.path.join(aars, 'all', aar), test_classes, os.path.join(target, 'aar-res-test'))
        with open(stamp, 'w') as f:
            f.write('\n'.join(f'{r or ""}\t{p or ""}' for r, p in zip(res_dirs, packages)))
    else:
        for line in open(stamp).read().splitlines():
            r, p = line.split('\t')
            res_dirs.append(r or None); packages.append(p or None)
    if not os.path.exists('src/main/AndroidManifest.xml'):
        print('android-build: no AndroidManifest.xml yet, resources skipped')
        return 0
    out = os.path.join(target, 'android')
    r_out = os.path.join(out, 'r')
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out, exist_ok=True)
    own = {p for p in set(packages) if p and os.path.exists(os.path.join(committed, *p.split('.'), 'R.java'))}
    extra = sorted({p for p in packages if p and p not in own and p != 'media.respawn.app'})
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-m',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-S', 'src/main/res']
    for r in res_dirs:
        if r:
            cmd += ['-S', r]
    cmd += ['-F', os.path.join(out, 'resources.ap_'), '-J', r_out, '--output-text-symbols', out]
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        print(result.stdout + result.stderr)
        return result.returncode
    generated = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(generated, ignore_errors=True)
    for root, _, files in os.walk(r_out):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), r_out)
            if os.path.exists(os.path.join(committed, rel)):
                continue  # the committed R.java stands; the app's is compared below
            os.makedirs(os.path.join(generated, os.path.dirname(rel)), exist_ok=True)
            shutil.copy(os.path.join(root, f), os.path.join(generated, rel))
    app_r = os.path.join(r_out, 'media', 'respawn', 'app', 'R.java')
    return subprocess.run([sys.executable, 'tools/check-r-ids.py',
                           os.path.join(committed, 'media', 'respawn', 'app', 'R.java'), app_r]).returncode


if __name__ == '__main__':
    sys.exit(main())
