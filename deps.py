#!/usr/bin/env python3
"""Puts the androidx libraries, which are AARs, on the class path: Maven alone can't.

It resolves their tree as Gradle does (the highest version asked for wins), has Maven download the
files through a generated pom, merges their classes into target/deps/main.jar and test.jar (which
pom.xml names), and runs aapt for the resource apk and the R classes that the libraries read."""
import io, os, re, subprocess, zipfile

M2 = os.path.expanduser("~/.m2/repository")
OUT = "target/deps"
MAIN = ("androidx.compose.ui:ui-android:1.7.6 androidx.compose.foundation:foundation-android:1.7.6 "
        "androidx.compose.material3:material3-android:1.3.1 androidx.activity:activity-compose:1.9.3").split()
TEST = ("androidx.compose.ui:ui-test-junit4-android:1.7.6 androidx.test:monitor:1.8.0 "
        "androidx.test.espresso:espresso-idling-resource:3.7.0").split()


def key(version):
    return [(1, int(p)) if p.isdigit() else (0, p) for p in re.split(r"[.-]", version)] + [(0.5,)]


def path(ga, version, ext):
    group, artifact = ga.split(":")
    return f"{M2}/{group.replace('.', '/')}/{artifact}/{version}/{artifact}-{version}.{ext}"


def maven(artifacts):
    """Has Maven download the (ga, version, type) artifacts, without their dependencies."""
    deps = "".join(
        "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
        "</dependency>" % (*ga.split(":"), version, kind) for ga, version, kind in artifacts)
    with open(f"{OUT}/pom.xml", "w") as f:
        f.write("<project><modelVersion>4.0.0</modelVersion><groupId>deps</groupId><artifactId>deps</artifactId>"
                f"<version>1</version><dependencies>{deps}</dependencies></project>")
    subprocess.run(["mvn", "-q", "-B", "-f", f"{OUT}/pom.xml", "dependency:resolve"], check=True)


def pom(ga, version):
    """The artifact's packaging and its compile and runtime dependencies, Kotlin's own left to pom.xml."""
    text = open(path(ga, version, "pom")).read()
    text = re.sub(r"<(dependencyManagement|exclusions|build|profiles)>.*?</\1>", "", text, flags=re.S)
    for name, value in re.findall(r"<([\w.-]+)>([^<]*)</\1>", "".join(re.findall(r"<properties>(.*?)</properties>", text, re.S))):
        text = text.replace("${%s}" % name, value)
    deps = {}
    for dep in re.findall(r"<dependency>(.*?)</dependency>", text, re.S):
        d = dict(re.findall(r"<(\w+)>\s*([^<]*?)\s*</", dep))
        if d.get("scope", "compile") in ("compile", "runtime") and d.get("optional") != "true" \
                and d["groupId"] != "org.jetbrains.kotlin":
            dga = d["groupId"] + ":" + d["artifactId"]
            deps[dga] = d["version"].strip("[]")
    kind = re.search(r"<packaging>(\w+)", text)
    kind = "aar" if kind and kind.group(1) == "aar" else "jar"
    # A multiplatform library's root artifact only points at its Android or JVM artifact.
    return ("pom" if {ga + "-android", ga + "-jvm"} & deps.keys() else kind), deps


def resolve(roots):
    chosen = dict(root.rsplit(":", 1) for root in roots)
    while True:
        missing = [(ga, v, "pom") for ga, v in chosen.items() if not os.path.exists(path(ga, v, "pom"))]
        if missing:
            maven(missing)
        changed = False
        for ga, version in list(chosen.items()):
            for dga, dversion in pom(ga, version)[1].items():
                if dga not in chosen or key(dversion) > key(chosen[dga]):
                    chosen[dga], changed = dversion, True
        if not changed:
            # As Gradle's constraints do, a multiplatform library's Android or JVM artifact replaces
            # the library's older artifact of the plain name.
            return {ga: (v, pom(ga, v)[0]) for ga, v in chosen.items()
                    if not {ga + "-android", ga + "-jvm"} & chosen.keys()}


def merge(name, files, extra=()):
    seen = set()
    with zipfile.ZipFile(f"{OUT}/{name}.jar", "w") as out:
        def add(jar):
            for entry in jar.infolist():
                if entry.filename not in seen and not entry.is_dir() and not re.match(
                        r"META-INF/(MANIFEST.MF|.*\.(SF|RSA|DSA))$", entry.filename):
                    seen.add(entry.filename)
                    out.writestr(entry, jar.read(entry))
        for file in files:
            with zipfile.ZipFile(file) as z:
                if not file.endswith(".aar"):
                    add(z)
                    continue
                for inner in (n for n in z.namelist() if n.endswith(".jar")):
                    add(zipfile.ZipFile(io.BytesIO(z.read(inner))))
        for entry_name, data in extra:
            out.writestr(entry_name, data)


def main():
    os.makedirs(OUT + "/gen", exist_ok=True)
    main_tree, tree = resolve(MAIN), resolve(MAIN + TEST)
    maven([(ga, v, kind) for ga, (v, kind) in tree.items() if kind != "pom"])
    files = {ga: path(ga, v, kind) for ga, (v, kind) in tree.items() if kind != "pom"}
    # Resources: aapt (v1) refuses <id name=.../> and knows no android:lStar, newer than its framework.
    res, packages = [], []
    for i, aar in enumerate(f for f in files.values() if f.endswith(".aar")):
        with zipfile.ZipFile(aar) as z:
            for n in (n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")):
                text = z.read(n)
                if "/values" in n:
                    text = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item name="\1" type="id"/>', text)
                    text = re.sub(rb'.*"android:lStar".*\n', b"", text)
                os.makedirs(os.path.dirname(f"{OUT}/res/{i}/{n}"), exist_ok=True)
                open(f"{OUT}/res/{i}/{n}", "wb").write(text)
            if os.path.isdir(f"{OUT}/res/{i}/res"):
                res += ["-S", f"{OUT}/res/{i}/res"]
            if "R.txt" in z.namelist() and z.read("R.txt").strip():
                packages.append(re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode())
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                    "-I", "/usr/share/android-framework-res/framework-res.apk", *res, "--extra-packages",
                    ":".join(packages), "-J", f"{OUT}/gen", "-F", f"{OUT}/resources.apk"], check=True)
    sources = [os.path.join(d, f) for d, _, fs in os.walk(f"{OUT}/gen") for f in fs]
    subprocess.run(["javac", "-nowarn", "-d", f"{OUT}/r", *sources], check=True)
    r = [(os.path.relpath(os.path.join(d, f), f"{OUT}/r"), open(os.path.join(d, f), "rb").read())
         for d, _, fs in os.walk(f"{OUT}/r") for f in fs]
    merge("main", [files[ga] for ga in main_tree if ga in files], r)
    # Robolectric finds the app's manifest and resources through this file on the test class path.
    config = (f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
              f"android_resource_apk={os.path.abspath(OUT + '/resources.apk')}\n"
              "android_custom_package=com.quarebex.ticktacktoe\n")
    merge("test", [f for ga, f in files.items() if ga not in main_tree],
          [("com/android/tools/test_config.properties", config)])


main()
