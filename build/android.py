#!/usr/bin/env python3
"""The Android part of the Maven build, run by exec-maven-plugin in generate-sources.

1. Links the sources in the build (src/main/java less excluded-sources.txt) into target/included-src.
2. Unpacks the AARs that maven-dependency-plugin copied to target/aar: classes.jar into
   target/classes (Robolectric's AARs into target/test-classes), res/ with its macros written out.
3. Runs Debian's aapt2 over src/main/res and every AAR's res: R.java for cylerel.app, cylerel.shared and
   each library package, and the resource APK that Robolectric reads.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.abspath(sys.argv[2])
src = os.path.join(root, 'src', 'main', 'java')
TEST_AARS = ('monitor-', 'espresso-idling-resource-')  # Robolectric's, for the tests alone


def link_sources():
    out = set()
    path = os.path.join(root, 'excluded-sources.txt')
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            line = line.strip()
            if line and not line.startswith('#'):
                out.add(line.split()[0])
    dest = os.path.join(target, 'included-src')
    shutil.rmtree(dest, ignore_errors=True)
    for dirpath, _, files in os.walk(src):
        for name in files:
            full = os.path.join(dirpath, name)
            if os.path.relpath(full, root) in out:
                continue
            link = os.path.join(dest, os.path.relpath(full, src))
            os.makedirs(os.path.dirname(link), exist_ok=True)
            os.symlink(full, link)


def rewrite_res(res, dest):
    """Copies one library's res/ to dest, with its <macro>s (newer than this aapt2) written out."""
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(res, dest)
    files = glob.glob(os.path.join(dest, '*', '*.xml'))
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for t in texts.values():
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', t):
            macros[m.group(1)] = m.group(2).strip()
    if not macros:
        return

    def expand(v):
        while v.startswith('@macro/'):
            v = macros[v[len('@macro/'):]]
        return v
    for f, t in texts.items():
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
        t = re.sub(r'@macro/([\w.]+)', lambda m: expand('@macro/' + m.group(1)), t)
        open(f, 'w', encoding='utf-8').write(t)


def unpack_aars():
    """Returns [(package, rewritten res dir)] of the AARs."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, 'aar', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        test = name.startswith(TEST_AARS)
        classes = os.path.join(target, 'test-classes' if test else 'classes')
        stamp = os.path.join(classes, '.aar-' + name)
        with zipfile.ZipFile(aar) as z:
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if not os.path.exists(stamp):
                jars = [n for n in z.namelist() if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n)]
                for j in jars:
                    jar = os.path.join(target, 'aar-jars', name + '-' + os.path.basename(j))
                    os.makedirs(os.path.dirname(jar), exist_ok=True)
                    open(jar, 'wb').write(z.read(j))
                    with zipfile.ZipFile(jar) as cz:
                        members = [m for m in cz.namelist()
                                   if not re.match(r'META-INF/.*\.(SF|RSA|DSA|MF)$', m)]
                        cz.extractall(classes, members)
                has_res = any(n.startswith('res/') for n in z.namelist())
                if has_res:
                    tmp = os.path.join(target, 'aar-unpacked', name)
                    shutil.rmtree(tmp, ignore_errors=True)
                    z.extractall(tmp, [n for n in z.namelist() if n.startswith('res/')])
                    rewrite_res(os.path.join(tmp, 'res'), os.path.join(target, 'aar-res', name))
                os.makedirs(classes, exist_ok=True)
                open(stamp, 'w').close()
        res = os.path.join(target, 'aar-res', name)
        if not test:
            libs.append((package, res if os.path.isdir(res) else None))
    return libs


def framework():
    """aapt's -I: the API 33 resource table out of Robolectric's android-all 13 jar."""
    out = os.path.join(target, 'framework', 'framework-res.apk')
    if not os.path.exists(out):
        with zipfile.ZipFile(os.path.join(target, 'framework', 'android-all-33.jar')) as z, \
                zipfile.ZipFile(out, 'w') as o:
            for n in ('AndroidManifest.xml', 'resources.arsc'):
                o.writestr(n, z.read(n))
    return out


def aapt(libs):
    """aapt2 (Debian's aapt package): it keeps the type ids that res/values/public.xml pins."""
    r_src = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_src, ignore_errors=True)
    os.makedirs(r_src)
    flat = os.path.join(target, 'aapt2')
    os.makedirs(flat, exist_ok=True)
    overlays = []
    for name, res in [(os.path.basename(r), r) for _, r in libs if r] + [('app', os.path.join(root, 'src', 'main', 'res'))]:
        out = os.path.join(flat, name + '.zip')
        if name == 'app' or not os.path.exists(out):
            subprocess.run(['aapt2', 'compile', '--dir', res, '-o', out], check=True)
        overlays += ['-R', out]
    apk = os.path.join(target, 'resources.ap_')
    packages = ['cylerel.shared'] + sorted({p for p, _ in libs})
    subprocess.run(['aapt2', 'link', '-o', apk, '-I', framework(), '--auto-add-overlay',
                    '--manifest', os.path.join(root, 'src', 'main', 'AndroidManifest.xml'),
                    '--java', r_src, '--extra-packages', ':'.join(packages)] + overlays, check=True)
    return apk


def test_config(apk):
    d = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_custom_package=cylerel.app\n')


link_sources()
test_config(aapt(unpack_aars()))
