#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the library AARs, compiles the resources with
Debian's aapt and points Robolectric at them.

- the classes of each AAR (classes.jar, libs/*.jar) go into target/classes, those of the test AARs
  into target/test-classes;
- every resource of src/main/res that the committed R.java names is pinned to R.java's id through a
  generated values/public.xml; the build fails when aapt gives any of them another id;
- the libraries' R classes go to target/generated-sources/r (the app's own R.java stays the committed
  one);
- com/android/tools/test_config.properties tells Robolectric where the manifest and resources are.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
PACKAGE = 'com.dorvotor.rer.chest.xray'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
RES = os.path.join(BASE, 'src/main/res')
R_JAVA = os.path.join(BASE, 'src/main/java', PACKAGE.replace('.', '/'), 'R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_classes(aar, into):
    """Unzips the classes of one AAR into a class folder."""
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            with zipfile.ZipFile(io.BytesIO(z.read(name))) as j:
                for entry in j.namelist():
                    if entry.endswith('.class'):
                        j.extract(entry, into)


def fix_library_res(res):
    """Rewrites the three library resource forms that aapt v1 rejects."""
    for root, _, files in os.walk(res):
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(root, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            folder = os.path.basename(root)
            new = text
            if folder.startswith('values'):
                new = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', new)
                new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]*")', r'<attr \1', new)
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            elif folder.startswith('layout'):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def r_ids(path):
    """(type, name) -> id of an R.java, the committed one (decimal) or aapt's (hex)."""
    ids, kind = {}, None
    with open(path, encoding='utf-8') as f:
        for line in f:
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.search(r'static final int (\w+) ?= ?(0x[0-9a-f]+|\d+);', line)
            if m:
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined_resources(res):
    """(type, R.java name) -> resource name of each resource that res/ defines, and the ids that are
    only given as @+id."""
    found, new_ids = {}, set()
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            with open(path, 'rb') as f:
                data = f.read()
            if kind == 'values':
                text = data.decode('utf-8')
                for tag, name_ in re.findall(r'<(string|color|bool|dimen|style|string-array|integer-array|array|integer)\s+name="([^"]+)"', text):
                    tag = 'array' if tag.endswith('array') else tag
                    found[(tag, name_.replace('.', '_'))] = name_
                for tag, name_ in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                    found[(tag, name_)] = name_
            else:
                found[(kind, name.split('.')[0])] = name.split('.')[0]
                if name.endswith('.xml'):
                    new_ids.update(re.findall(r'"@\+id/(\w+)"', data.decode('utf-8')))
    return found, new_ids - {n for t, n in found if t == 'id'}


def main():
    aars = os.path.join(TARGET, 'aar')
    shutil.rmtree(aars, ignore_errors=True)
    os.makedirs(aars)
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    os.makedirs(classes, exist_ok=True)

    # library AARs: classes, resources, packages
    res_dirs, packages = [], []
    main_dir = os.path.join(TARGET, 'aars/main')
    for name in sorted(os.listdir(main_dir)):
        aar = os.path.join(main_dir, name)
        unpack_classes(aar, classes)
        out = os.path.join(aars, name[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(package)
        res = os.path.join(out, 'res')
        if os.path.isdir(res):
            fix_library_res(res)
            res_dirs.append(res)
    test_dir = os.path.join(TARGET, 'aars/test')
    for name in sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []:
        unpack_classes(os.path.join(test_dir, name), test_classes)

    # app resources with the committed ids pinned
    res = os.path.join(TARGET, 'res-app')
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree(RES, res)
    ids = r_ids(R_JAVA)
    found, new_ids = defined_resources(res)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    lines += ['    <item type="id" name="%s"/>' % n for n in sorted(new_ids)]
    found.update({('id', n): n for n in new_ids})
    for kind, name in sorted(found):
        if (kind, name) in ids:
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, found[(kind, name)], ids[(kind, name)]))
    lines.append('</resources>')
    with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')

    generated = os.path.join(TARGET, 'generated-sources/r')
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
           '-I', FRAMEWORK, '-S', res]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['--extra-packages', ':'.join(packages), '-J', generated, '-F', apk]
    subprocess.run(cmd, check=True)

    # the app's R.java from aapt must agree with the committed one
    app_r = os.path.join(generated, PACKAGE.replace('.', '/'), 'R.java')
    wrong = ['%s.%s' % key for key, value in r_ids(app_r).items() if key in ids and ids[key] != value]
    if wrong:
        sys.exit('resource ids differ from R.java: ' + ', '.join(wrong))
    os.remove(app_r)

    config = os.path.join(test_classes, 'com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, apk, PACKAGE))


if __name__ == '__main__':
    main()
