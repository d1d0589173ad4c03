#!/usr/bin/env python3
"""Android resource step of the Maven build, for Debian's aapt (aapt1).

1. Unzip each AAR's classes.jar and libs/*.jar into the classes dir.
2. Copy each AAR's res, rewriting the aapt2-only syntax aapt1 rejects.
3. Build a tiny 'android' package declaring framework resources newer than framework-res.apk.
4. Link the app: resources.ap_ plus the libraries' R classes; the app's own R.java is
   checked in, so the generated one is only compared with it (ids must match) and deleted.
"""
import argparse, glob, io, os, re, shutil, subprocess, sys, zipfile

NO_R = {'androidx.test.core', 'androidx.test.espresso.core'}  # R classes checked in under src/main/java
ANDROID_NS_ATTR = re.compile(r'\bandroid:(\w+)\s*=')


def run(cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode:
        sys.exit(f'FAILED: {" ".join(cmd)}\n{p.stdout}{p.stderr}')
    return p.stdout


def unpack(aars, classes, work):
    """Returns [(aar name, manifest package, extracted res dir or None)] and the R packages referenced."""
    libs, r_refs = [], set()
    shutil.rmtree(f'{work}/res', ignore_errors=True)
    for aar in sorted(glob.glob(f'{aars}/**/*.aar', recursive=True)):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            for n in z.namelist():
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(z.read(n))) as jar:
                        for e in jar.infolist():
                            if e.is_dir() or e.filename.endswith('module-info.class') or \
                                    re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', e.filename):
                                continue
                            data = jar.read(e)
                            if e.filename.endswith('.class'):
                                r_refs.update(m.decode().replace('/', '.') for m in
                                              re.findall(rb'([a-z]\w*(?:/\w+)*)/R\$[a-z]+', data))
                            out = os.path.join(classes, e.filename)
                            os.makedirs(os.path.dirname(out), exist_ok=True)
                            with open(out, 'wb') as f:
                                f.write(data)
            res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
            dest = f'{work}/res/{name}' if res else None
            for n in res:
                os.makedirs(os.path.dirname(f'{dest}/{n}'), exist_ok=True)
                with open(f'{dest}/{n}', 'wb') as f:
                    f.write(z.read(n))
        libs.append((name, pkg, dest and f'{dest}/res'))
    return libs, r_refs


def rewrite_res(res_dirs):
    """Rewrites aapt2-only syntax in the copied library res, in place."""
    files = [f for d in res_dirs for f in glob.glob(f'{d}/*/*.xml')]
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for f, t in texts.items():
        for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', t, re.S):
            macros[name] = value.strip()
    def inline(t):
        while '@macro/' in t:
            t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], t)
        return t
    for f, t in texts.items():
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            t = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', t, flags=re.S)
            t = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>',
                       r'<item type="dimen" name="\1" format="fraction">\2</item>', t)
            t = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group()), t)
        else:
            t = t.replace('"@id/', '"@+id/')
        t = inline(t)
        if t != texts[f]:
            with open(f, 'w', encoding='utf-8') as out:
                out.write(t)


def framework_refs(files):
    """(type, name) of every android: resource the given XML files use."""
    used = set()
    for f in files:
        t = open(f, encoding='utf-8', errors='replace').read()
        used.update(re.findall(r'@\*?android:(\w+)/([\w.]+)', t))
        used.update(('attr', n) for n in re.findall(r'\?android:(?:attr/)?(\w+)', t))
        used.update(('attr', n) for n in re.findall(r'<(?:item|attr) name="android:(\w+)"', t))
        if not os.path.basename(os.path.dirname(f)).startswith('values'):
            used.update(('attr', n) for n in ANDROID_NS_ATTR.findall(t))
    return used


def build_shim(work, framework, android_all, used):
    """An 'android' package with the used framework resources framework-res.apk lacks, real ids."""
    have = set(re.findall(r'spec resource 0x\w+ android:(\w+)/([\w.]+):', run(['aapt', 'dump', 'resources', framework])))
    missing = sorted((t, n) for t, n in used if (t, n) not in have)
    shim = f'{work}/shim'
    shutil.rmtree(shim, ignore_errors=True)
    os.makedirs(f'{shim}/res/values')
    ids = {}
    for t in sorted({t for t, _ in missing}):
        out = run(['javap', '-constants', '-cp', android_all, f'android.R${t}'])
        ids[t] = dict(re.findall(r'int (\w+) = (-?\d+);', out))
    values, public = [], []
    for t, n in missing:
        rid = ids[t].get(n.replace('.', '_'))
        if rid is None:
            sys.exit(f'android:{t}/{n} is in neither framework-res.apk nor android-all')
        public.append(f'<public type="{t}" name="{n}" id="0x{int(rid) & 0xffffffff:08x}"/>')
        values.append({'attr': f'<attr name="{n}" format="{"float" if n == "lStar" else "reference|string|boolean|integer|float|color|dimension|fraction"}"/>',
                       'color': f'<color name="{n}">#ff000000</color>',
                       'dimen': f'<dimen name="{n}">0dp</dimen>',
                       'style': f'<style name="{n}"/>'}.get(t) or sys.exit(f'shim: unsupported type {t}'))
    with open(f'{shim}/res/values/values.xml', 'w') as f:
        f.write('<resources>\n' + '\n'.join(values + public) + '\n</resources>\n')
    with open(f'{shim}/AndroidManifest.xml', 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(['aapt', 'package', '-f', '-x', '-M', f'{shim}/AndroidManifest.xml', '-S', f'{shim}/res', '-F', f'{shim}/shim.apk'])
    short = sorted({t + '/' + re.sub(r'^(system_[a-z]+).*', r'\1*', n) for t, n in missing})
    print(f'android_res: shim declares {len(missing)}: {", ".join(short)}')
    return f'{shim}/shim.apk'


def r_ids(path):
    ids, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m:
            cls = m.group(1)
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls:
            ids[(cls, m.group(1))] = int(m.group(2), 0)
    return ids


def main():
    ap = argparse.ArgumentParser()
    for a in ('package', 'aars', 'work', 'classes', 'gen', 'apk', 'framework', 'android-all'):
        ap.add_argument(f'--{a}', required=True)
    ap.add_argument('--src', default='src/main')
    a = ap.parse_args()

    libs, r_refs = unpack(a.aars, a.classes, a.work)
    lib_res = [r for _, _, r in libs if r]
    rewrite_res(lib_res)
    manifest, app_res = f'{a.src}/AndroidManifest.xml', f'{a.src}/res'
    xml = [manifest] + [f for d in [app_res] + lib_res for f in glob.glob(f'{d}/*/*.xml')]
    shim = build_shim(a.work, a.framework, a.android_all, framework_refs(xml))

    lib_pkgs = {p for _, p, _ in libs}
    extra = sorted((r_refs & lib_pkgs) - NO_R - {a.package})
    shutil.rmtree(a.gen, ignore_errors=True)
    os.makedirs(a.gen)
    os.makedirs(os.path.dirname(a.apk), exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
           '-M', manifest, '-S', app_res]
    for r in lib_res:
        cmd += ['-S', r]
    if os.path.isdir(f'{a.src}/assets'):
        cmd += ['-A', f'{a.src}/assets']
    cmd += ['-I', a.framework, '-I', shim, '--extra-packages', ':'.join(extra), '-J', a.gen, '-F', a.apk]
    run(cmd)

    # the checked-in R.java is the truth: the linked ids must equal it
    gen_r = f'{a.gen}/{a.package.replace(".", "/")}/R.java'
    linked, pinned = r_ids(gen_r), r_ids(f'{a.src}/java/{a.package.replace(".", "/")}/R.java')
    os.remove(gen_r)
    wrong = [f'  R.{t}.{n}: R.java {pinned[(t, n)]:#x}, linked {linked[(t, n)]:#x}'
             for t, n in sorted(pinned.keys() & linked.keys()) if pinned[(t, n)] != linked[(t, n)]]
    if wrong:
        sys.exit(f'android_res: ids differ from the checked-in R.java ({len(wrong)}):\n' + '\n'.join(wrong))
    absent = sorted(pinned.keys() - linked.keys())
    if absent:
        print(f'android_res: WARNING {len(absent)} R.java names not in the linked resources: '
              + ' '.join(f'{t}/{n}' for t, n in absent))
    print(f'android_res: linked {a.apk} with {len(lib_res)} library res dirs; R for {len(extra)} packages')


if __name__ == '__main__':
    main()
