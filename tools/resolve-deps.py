#!/usr/bin/env python3
"""Flatten the Android dependency graph into an explicit list for pom.xml.

Maven's resolver cannot walk the androidx graph (exact ranges such as [1.13.0],
AAR dependencies declared without <type>aar</type>, Kotlin-multiplatform root
modules that only redirect).  This script walks the POMs the way Gradle would and
uses mvn only to download POM / .module files, one batch per BFS round:

  * scopes compile and runtime are followed; test, provided, optional, import dropped
  * parents, properties and dependencyManagement (incl. imported BOMs) are honoured
  * the newest requested version wins, iterated to a fixpoint
  * androidx families are aligned on one version (as Gradle module metadata does)
  * KMP root modules are replaced by their -android / -jvm artifact ("available-at")

Usage: tools/resolve-deps.py            -> writes tools/deps.xml and tools/deps-summary.txt
"""
import io, json, os, re, subprocess, sys, tempfile, zipfile
import xml.etree.ElementTree as ET
from collections import defaultdict

REPO = os.path.expanduser("~/.m2/repository")
HERE = os.path.dirname(os.path.abspath(__file__))

C, A, KT, KX = "androidx.compose.", "androidx.", "org.jetbrains.kotlin:", "org.jetbrains.kotlinx:"
MAIN_ROOTS = [
    *(C + "runtime:" + a + ":1.13.0" for a in ["runtime-android", "runtime-saveable-android"]),
    *(C + "ui:" + a + ":1.13.0" for a in ["ui-android", "ui-graphics-android", "ui-text-android", "ui-unit-android",
                                          "ui-geometry-android", "ui-util-android", "ui-tooling-preview-android"]),
    *(C + "foundation:" + a + ":1.13.0" for a in ["foundation-android", "foundation-layout-android"]),
    *(C + "animation:" + a + ":1.13.0" for a in ["animation-android", "animation-core-android"]),
    C + "material3:material3-android:1.5.0",
    C + "material:material-icons-core-android:1.7.8", C + "material:material-icons-extended-android:1.7.8",
    A + "activity:activity-compose:1.13.0",
    *(A + "lifecycle:" + a + ":2.11.1" for a in ["lifecycle-runtime-compose-android",
                                                 "lifecycle-viewmodel-compose-android", "lifecycle-process"]),
    *(A + "savedstate:" + a + ":1.5.0" for a in ["savedstate-android", "savedstate-compose-android", "savedstate-ktx"]),
    A + "navigationevent:navigationevent-android:1.1.2", A + "navigationevent:navigationevent-compose-android:1.1.2",
    A + "navigation3:navigation3-runtime-android:1.1.4", A + "navigation3:navigation3-ui-android:1.1.4",
    A + "datastore:datastore-preferences-android:1.3.0",
    A + "work:work-runtime:2.11.2", A + "work:work-runtime-ktx:2.11.2",
    A + "room3:room3-runtime-android:3.0.3", A + "room3:room3-common-jvm:3.0.3", A + "room:room-common-jvm:2.8.4",
    A + "sqlite:sqlite-android:2.7.1", A + "sqlite:sqlite-framework-android:2.7.1",
    *(A + "media3:media3-" + a + ":1.11.1" for a in ["exoplayer", "datasource", "database", "common"]),
    *("io.coil-kt.coil3:" + a + ":3.6.3" for a in ["coil-compose-android", "coil-gif", "coil-video"]),
    A + "browser:browser:1.10.0", A + "core:core:1.19.1", A + "core:core-ktx:1.19.1",
    *("io.ktor:" + a + ":3.6.1" for a in ["ktor-client-core-jvm", "ktor-client-okhttp-jvm",
                                          "ktor-client-content-negotiation-jvm", "ktor-serialization-kotlinx-json-jvm"]),
    KX + "kotlinx-coroutines-core-jvm:1.11.0", KX + "kotlinx-coroutines-android:1.11.0",
    KX + "kotlinx-serialization-core-jvm:1.13.0", KX + "kotlinx-serialization-json-jvm:1.13.0",
    KX + "kotlinx-datetime-jvm:0.8.0", KX + "kotlinx-io-core-jvm:0.9.3",
    "io.appmetrica.analytics:analytics:7.6.0", "com.google.firebase:firebase-messaging:26.0.1",
    KT + "kotlin-stdlib:2.4.21",
]
TEST_ROOTS = [
    C + "ui:ui-test-junit4-android:1.13.0", C + "ui:ui-test-android:1.13.0", C + "ui:ui-test-manifest:1.13.0",
    A + "test:core:1.7.0", A + "test:monitor:1.8.0", A + "test:runner:1.7.0", A + "test.ext:junit:1.1.5",
    A + "test.espresso:espresso-core:3.7.0", A + "work:work-testing:2.11.2",
    "junit:junit:4.13.2", KX + "kotlinx-coroutines-test-jvm:1.11.0",
]
FORCED = {KX + "kotlinx-datetime-jvm": "0.8.0", A + "core:core-viewtree": "1.0.0"}
BANNED = [r"org\.jetbrains\.compose\.(runtime|ui|foundation|animation):.*-android", r"org\.jetbrains\.skiko:skiko$",
          r"androidx\.datastore:datastore(-preferences)?-core-jvm", r"androidx\.compose\.runtime:runtime-annotation-jvm"]
FAMILIES = {"androidx.lifecycle": "lifecycle", "androidx.activity": "activity", "androidx.core": "core",
            "androidx.savedstate": "savedstate", "androidx.datastore": "datastore", "androidx.tracing": "tracing",
            "androidx.navigationevent": "navigationevent", "androidx.sqlite": "sqlite",
            **{C + g: "compose" for g in ["runtime", "ui", "foundation", "animation"]},
            # their Gradle metadata pins the whole library to one version through a BOM platform
            KX + "kotlinx-coroutines-": "coroutines", KX + "kotlinx-serialization-": "serialization"}
def family(ga):
    return next((f for k, f in FAMILIES.items() if ga.startswith(k + ("" if k.endswith("-") else ":"))), None)

# ---------------------------------------------------------------- versions
def vkey(v):
    order = {"dev": 0, "alpha": 1, "a": 1, "beta": 2, "b": 2, "milestone": 3, "m": 3, "rc": 4, "cr": 4,
             "snapshot": 5, "": 6, "final": 6, "ga": 6, "release": 6, "sp": 7}
    out = []
    for p in re.findall(r"\d+|[a-zA-Z]+", v):
        out.append((2, int(p), "") if p.isdigit() else (1, order.get(p.lower(), 5.5), p.lower()))
    return out + [(1.5, 0, "")]          # "1.0" > "1.0-alpha", "1.0.1" > "1.0"

def newest(vs):
    return max(vs, key=vkey)

def plain_version(spec):
    spec = spec.strip()
    m = re.match(r"^[\[(]\s*([^,\])]*)", spec)   # [1.2.3] -> 1.2.3, [1.0,2.0) -> 1.0
    return m.group(1).strip() if m else spec

# ---------------------------------------------------------------- files & download
def path(g, a, v, ext):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.{ext}")

ABSENT, PROBLEMS = set(), set()
class Missing(Exception):
    pass

def need(g, a, v, ext="pom"):
    p = path(g, a, v, ext)
    if os.path.exists(p):
        return p
    if (g, a, v, ext) in ABSENT:
        return None
    raise Missing((g, a, v, ext))

def download(items):
    """One mvn call fetches a batch of pom/module files; what is still absent afterwards stays absent."""
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>{e}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v, e in sorted(items))
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write("<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId>"
                    f"<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
        print(f"  mvn: fetching {len(items)} files", file=sys.stderr)
        subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    for it in items:
        if not os.path.exists(path(*it)):
            ABSENT.add(it)

# ---------------------------------------------------------------- POM model
def strip_ns(root):
    for el in root.iter():
        el.tag = el.tag.split("}")[-1]
    return root

MODELS = {}
def model(g, a, v):
    """Effective POM (properties, dependencyManagement, dependencies) with parents and BOMs applied."""
    if (g, a, v) in MODELS:
        return MODELS[(g, a, v)]
    p = need(g, a, v)
    if p is None:
        return None
    root = strip_ns(ET.parse(p).getroot())
    t = lambda el, tag, d=None: (el.findtext(tag) or d).strip() if (el.findtext(tag) or d) else d
    props, dm, parent = {}, {}, root.find("parent")
    if parent is not None:
        pm = model(t(parent, "groupId"), t(parent, "artifactId"), t(parent, "version"))
        if pm:
            props.update(pm["props"]); dm.update(pm["dm"])
        props.update({"project.parent.version": t(parent, "version"), "parent.version": t(parent, "version")})
    pv = t(root, "version") or (t(parent, "version") if parent is not None else v)
    pg = t(root, "groupId") or (t(parent, "groupId") if parent is not None else g)
    for el in (root.find("properties") or []):
        props[el.tag] = (el.text or "").strip()
    props.update({"project.version": pv, "pom.version": pv, "version": pv, "project.groupId": pg,
                  "pom.groupId": pg, "groupId": pg, "project.artifactId": a})
    def sub(s, n=0):
        if s and "${" in s and n < 10:
            return sub(re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s), n + 1)
        return s
    def deps(el):
        for d in (el.find("dependencies") or []) if el is not None else []:
            yield {k: sub(t(d, k)) for k in ("groupId", "artifactId", "version", "scope", "type", "optional", "classifier")}
    for d in deps(root.find("dependencyManagement")):
        if d["scope"] == "import":
            bom = model(d["groupId"], d["artifactId"], plain_version(d["version"]))
            if bom:
                for k, val in bom["dm"].items():
                    dm.setdefault(k, val)
        else:
            dm[(d["groupId"], d["artifactId"])] = d
    out = []
    for d in deps(root):
        m = dm.get((d["groupId"], d["artifactId"]), {})
        d["version"] = d["version"] or m.get("version")
        d["scope"] = d["scope"] or m.get("scope") or "compile"
        out.append(d)
    MODELS[(g, a, v)] = {"props": props, "dm": dm, "deps": out, "packaging": t(root, "packaging", "jar")}
    return MODELS[(g, a, v)]

def redirect(g, a, v):
    """KMP root module -> the artifact its android (else jvm) variant is available at."""
    p = need(g, a, v, "module")
    if p is None:
        return None
    variants = json.load(open(p)).get("variants", [])
    for platform in ("androidJvm", "jvm"):
        for var in variants:
            at = var.get("available-at")
            if at and var.get("attributes", {}).get("org.jetbrains.kotlin.platform.type") == platform:
                return at["group"], at["module"], at["version"]
    return None

# ---------------------------------------------------------------- resolution
def banned(ga):
    return any(re.match(b, ga) for b in BANNED)

def resolve(roots, forced):
    selected = {}
    for it in range(40):
        missing, requests, nodes, packaging, redirected = set(), defaultdict(set), {}, {}, {}
        queue = []
        def request(g, a, v):
            requests[f"{g}:{a}"].add(v); queue.append(f"{g}:{a}")
        for r in roots:
            request(*r.split(":"))
        seen = set()
        while queue:
            ga = queue.pop(0)
            if ga in seen or banned(ga):
                continue
            seen.add(ga)
            g, a = ga.split(":")
            v = forced.get(ga) or selected.get(ga) or newest(requests[ga])
            try:
                red = redirect(g, a, v)
                if red and red[:2] != (g, a):
                    redirected[ga] = v; request(*red); continue
                m = model(g, a, v)
            except Missing as e:
                missing.add(e.args[0]); continue
            if m is None:
                PROBLEMS.add(f"no POM served for {ga}:{v} (dropped from the graph)"); continue
            nodes[ga] = v; packaging[ga] = m["packaging"]
            for d in m["deps"]:
                if d["scope"] in ("compile", "runtime") and d["optional"] != "true" and d["version"] \
                        and not d["classifier"] and d["type"] in (None, "jar", "aar"):
                    request(d["groupId"], d["artifactId"], plain_version(d["version"]))
        if missing:
            download(missing | {(g, a, v, "pom") for g, a, v, e in missing})
            continue
        # versions only move up (newest wins), so the iteration reaches a fixpoint
        new = {ga: forced.get(ga) or newest(vs | ({selected[ga]} if ga in selected else set()))
               for ga, vs in requests.items()}
        for fam in set(FAMILIES.values()):          # align each family on its newest member
            members = [ga for ga in new if family(ga) == fam
                       and (ga in nodes or ga in redirected)]
            if members:
                top = newest(new[ga] for ga in members)
                for ga in members:
                    if ga not in forced and (*ga.split(":"), top, "pom") not in ABSENT:
                        new[ga] = top
        if new == selected:
            return {ga: (nodes[ga], packaging[ga]) for ga in nodes}
        print(f"  round {it}: changed " + ", ".join(f"{k} {selected.get(k)}->{new.get(k)}" for k in
              sorted(set(new) | set(selected)) if new.get(k) != selected.get(k))[:300], file=sys.stderr)
        selected = new
    sys.exit("no fixpoint")

def class_count(g, a, v, ext):
    """Number of .class files in the jar, or in an AAR's classes.jar + libs/*.jar (KMP roots and -ktx stubs have 0)."""
    z = zipfile.ZipFile(path(g, a, v, ext))
    jars = [zipfile.ZipFile(io.BytesIO(z.read(n))) for n in z.namelist()
            if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)] if ext == "aar" else [z]
    return sum(n.endswith(".class") and not n.endswith("module-info.class") for j in jars for n in j.namelist())

NOTES = """\
Checked (throwaway pom with deps.xml + robolectric 4.18.1 test, excl. androidx.test:*, + android-all provided,
nativeruntime-dist-compat pinned 1.0.19): copy-dependencies fetched everything; no .class path is in two jars
(main + test + robolectric's own); every androidx/coil3/io.ktor/kotlinx/io.appmetrica/com.google.firebase/okhttp3/
okio import in src/main/java is provided by a main-scope jar (ru.rustore, com.vk.push, ru.ok.tracer: not served).
Not classes, but colliding if all jars are unzipped into one directory (merge these, do not overwrite):
  META-INF/services/coil3.util.DecoderServiceLoaderTarget          coil-gif + coil-video (main)
  META-INF/services/kotlinx.coroutines.internal.MainDispatcherFactory,
  META-INF/services/kotlinx.coroutines.CoroutineExceptionHandler   kotlinx-coroutines-android (main) + -test-jvm (test)
ui-test-manifest has no classes (only a manifest declaring androidx.activity.ComponentActivity): library manifests
are not merged, so a test that uses createComposeRule() needs ComponentActivity declared in the manifest it runs with.
"""

def main():
    main_set = resolve(MAIN_ROOTS, FORCED)
    test_all = resolve(MAIN_ROOTS + TEST_ROOTS, {**FORCED, **{ga: v for ga, (v, _) in main_set.items()}})
    test_set = {ga: x for ga, x in test_all.items() if ga not in main_set}
    final = {(*ga.split(":"), v, "aar" if pk == "aar" else "jar")
             for ga, (v, pk) in {**main_set, **test_set}.items() if pk != "pom"}
    download(final)                                   # the artifacts themselves, to drop the empty ones
    lines, aars, pomonly, empty = [], [], [], []
    for scope, s in (("main", main_set), ("test", test_set)):
        for ga in sorted(s):
            v, pk = s[ga]
            g, a = ga.split(":")
            if pk == "pom":
                pomonly.append(f"{ga}:{v}"); continue
            pk = "aar" if pk == "aar" else "jar"
            if (g, a, v, pk) in ABSENT:
                sys.exit(f"artifact not served: {ga}:{v}:{pk}")
            if class_count(g, a, v, pk) == 0:
                empty.append(f"{ga}:{v} ({scope})"); continue
            if pk == "aar":
                aars.append(f"{ga}:{v}")
            lines.append(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                         + ("<type>aar</type>" if pk == "aar" else "") + ("<scope>test</scope>" if scope == "test" else "")
                         + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    with open(os.path.join(HERE, "deps.xml"), "w") as f:
        f.write("<!-- generated by tools/resolve-deps.py; paste into <dependencies> -->\n" + "\n".join(lines) + "\n")
    with open(os.path.join(HERE, "deps-summary.txt"), "w") as f:
        f.write("Main roots:\n  " + "\n  ".join(MAIN_ROOTS) + "\nTest roots:\n  " + "\n  ".join(TEST_ROOTS) + "\n")
        n_test = sum("<scope>test</scope>" in l for l in lines)
        f.write(f"\nDependencies written: {len(lines)} ({len(lines) - n_test} main, {n_test} test-only)\n"
                f"POM-only, skipped: {', '.join(pomonly) or 'none'}\n"
                f"No classes (KMP roots, -ktx stubs, manifest-only), skipped: {len(empty)}\n  " + "\n  ".join(empty) + "\n")
        f.write(f"\nAARs ({len(aars)}):\n  " + "\n  ".join(aars) + "\n")
        f.write("\nProblems while resolving:\n  " + ("\n  ".join(sorted(PROBLEMS)) or "none") + "\n\n" + NOTES)
    print(f"{len(lines)} dependencies written", file=sys.stderr)

if __name__ == "__main__":
    main()
