#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): unpacks each AAR that Maven copied, puts its classes on the
class path (target/classes), and runs Debian's aapt over the app's res/ and the AARs' res/ to make R and the
resource package (target/res.ap_) that Robolectric reads."""
import os, re, subprocess, sys, zipfile

base = sys.argv[1]
target = sys.argv[2]
aars = os.path.join(target, "aars")
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(classes, exist_ok=True)
os.makedirs(gen, exist_ok=True)
res_dirs, packages = [], ["tech.belnevex.core", "com.melvitix.powerenter"]
for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not name.endswith(".aar"):
        continue
    out = os.path.join(unpacked, name[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith(".class") and not entry.startswith("META-INF/"):
                            z.extract(entry, classes)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        packages.append(package)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-A", os.path.join(base, "src", "main", "assets"),
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "--extra-packages", ":".join(dict.fromkeys(packages)),
        "-J", gen, "-F", os.path.join(target, "res.ap_")]
subprocess.run(cmd, check=True)
