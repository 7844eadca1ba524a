#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do.

- copies src/main/java and stubs/java into target/sources, less the files left out (argv[1]);
- unpacks the AARs that Maven resolved (target/aars.txt, target/test-aars.txt): their classes
  go into target/classes (test AARs into target/test-classes), the old support library last and
  without overwriting AndroidX;
- links src/main/res with the AARs' resources through Debian's aapt into target/resources.ap_
  and writes R.java for the app, for the tree's libraries and for each AAR's package.
"""
import os, re, shutil, subprocess, sys, zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(TOP, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP = "com.dalritor.voicesup"
# Packages in src/main/java that read R from their own package: same ids as the app's.
TREE_LIBRARIES = ["com.download.sdk", "com.jf.applypermission"]
# First-commit code holds this R; none is generated for it.
KEEP_R = {"androidx.cardview"}


def aar_paths(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def copy_sources(left_out):
    out = os.path.join(T, "sources")
    shutil.rmtree(out, ignore_errors=True)
    for root_name in ("src/main/java", "stubs/java"):
        root = os.path.join(TOP, root_name)
        for d, _, files in os.walk(root):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), root)
                if rel in left_out:
                    continue
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(d, f), os.path.join(out, rel))


def unpack(aar, classes_dir, overwrite):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, "aar", name)
    if not os.path.exists(out):
        zipfile.ZipFile(aar).extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith("/") or entry.startswith("META-INF/"):
                    continue
                dest = os.path.join(classes_dir, entry)
                if not overwrite and os.path.exists(dest):
                    continue
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, "wb") as f:
                    f.write(z.read(entry))
    return out


def mend_res(src, dest, ids):
    """Copies an AAR's res folder, mending what Debian's aapt (v1) can't read."""
    shutil.rmtree(dest, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            path = os.path.join(d, f)
            out = os.path.join(dest, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copy2(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', text))
            if os.path.basename(d).startswith("values"):
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            open(out, "w", encoding="utf-8").write(text)


def lstar_apk():
    """A one-attribute framework apk for android:attr/lStar (API 31), which framework-res lacks."""
    d = os.path.join(T, "lstar")
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, "res", "values", "values.xml"), "w").write(
        '<resources>\n  <attr name="lStar" format="float"/>\n'
        '  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    apk = os.path.join(d, "lstar.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                    "-S", os.path.join(d, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    return apk


def symbols(path):
    """R.txt lines keyed by (type, name)."""
    table = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = parts
    return table


def write_r(package, keys, app, out_dir):
    by_type = {}
    for key in keys:
        if key in app:
            by_type.setdefault(key[0], []).append(app[key])
    lines = ["package %s;\n\npublic final class R {" % package]
    for typ in sorted(by_type):
        lines.append("    public static final class %s {" % typ)
        for kind, _, name, value in sorted(by_type[typ], key=lambda p: p[2]):
            value = value.strip()
            if kind == "int[]":
                lines.append("        public static final int[] %s = %s;" % (name, value))
            else:
                lines.append("        public static final int %s = %s;" % (name, value))
        lines.append("    }")
    lines.append("}\n")
    d = os.path.join(out_dir, *package.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(lines))


def main():
    left_out = {p.strip() for p in (sys.argv[1] if len(sys.argv) > 1 else "").split(",") if p.strip()}
    copy_sources(left_out)
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    aars = aar_paths("aars.txt")
    test_aars = [a for a in aar_paths("test-aars.txt") if a not in aars]
    support = [a for a in aars if "/com/android/support/" in a]
    androidx = [a for a in aars if a not in support]

    res_args, assets, libraries = [], [], {}
    ids = set()
    for aar in androidx:
        out = unpack(aar, classes, True)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            mended = os.path.join(T, "aar-res", os.path.basename(out))
            mend_res(res, mended, ids)
            res_args += ["-S", mended]
        if os.path.isdir(os.path.join(out, "assets")):
            assets += ["-A", os.path.join(out, "assets")]
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.exists(os.path.join(out, "R.txt")) and package not in KEEP_R:
            libraries.setdefault(package, set()).update(symbols(os.path.join(out, "R.txt")))
    # The old support library (for RxAppCompatActivity) goes in as classes only.
    for aar in support:
        unpack(aar, classes, False)
    for aar in test_aars:
        unpack(aar, test_classes, True)

    ids_dir = os.path.join(T, "aar-res", "ids", "values")
    os.makedirs(ids_dir, exist_ok=True)
    open(os.path.join(ids_dir, "ids.xml"), "w").write(
        "<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))

    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(TOP, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-I", lstar_apk(),
           "-S", os.path.join(TOP, "src/main/res")] + res_args + \
          ["-S", os.path.dirname(ids_dir)] + assets + \
          ["-J", gen, "-F", os.path.join(T, "resources.ap_"), "--output-text-symbols", T]
    subprocess.run(cmd, check=True)

    app = symbols(os.path.join(T, "R.txt"))
    for package in TREE_LIBRARIES:
        write_r(package, app.keys(), app, gen)
    for package, keys in libraries.items():
        if package != APP and package not in TREE_LIBRARIES:
            write_r(package, keys, app, gen)


if __name__ == "__main__":
    main()
