// The Android steps of the Maven build (pom.xml runs this file with the JDK's source launcher):
//   unpack <aarDir> <classesDir>          each AAR's classes.jar and libs/*.jar into the class path,
//                                         its res/, manifest and R.txt beside the AAR folder;
//   resources <baseDir> <targetDir> <framework-res.apk>
//                                         links src/main/res with the AARs' res through Debian's aapt 1
//                                         (file resources whose names aapt 1 rejects, such as
//                                         layout/K.xml, go in under a legal name and keep theirs in R),
//                                         pins the ids that the code's hand-written R classes hold,
//                                         writes and compiles the R classes, and writes the
//                                         Robolectric test config (binary resources mode).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        if (args[0].equals("unpack")) {
            unpack(Path.of(args[1]), Path.of(args[2]));
            if (args.length > 3) removeStaleClasses(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        } else {
            new AndroidBuild(Path.of(args[1]), Path.of(args[2]), Path.of(args[3])).resources();
        }
    }

    // ---------------------------------------------------------------- AARs

    static void unpack(Path aarDir, Path out) throws IOException {
        if (!Files.isDirectory(aarDir)) return;
        Path extracted = aarDir.resolveSibling(aarDir.getFileName() + "-x");
        List<Path> aars;
        try (Stream<Path> s = Files.walk(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Set<String> keys = new HashSet<>();
        for (Path aar : aars) keys.add(aarKey(aarDir, aar));
        boolean stale = false;
        if (Files.isDirectory(extracted)) try (Stream<Path> s = Files.list(extracted)) {
            stale = s.anyMatch(d -> !keys.contains(d.getFileName().toString()));
        }
        // an AAR that is gone takes its classes along, and every AAR goes in again from scratch
        if (stale) {
            try (Stream<Path> s = Files.list(extracted)) {
                for (Path d : (Iterable<Path>) s::iterator)
                    if (Files.exists(d.resolve(".files")))
                        for (String f : Files.readAllLines(d.resolve(".files"))) Files.deleteIfExists(out.resolve(f));
            }
            deleteTree(extracted);
        }
        for (Path aar : aars) {
            String key = aarKey(aarDir, aar);
            Path dest = extracted.resolve(key);
            Path stamp = dest.resolve(".unpacked-into-" + out.getFileName());
            if (Files.exists(stamp) && Files.isDirectory(out.resolve("META-INF")) ) continue;
            Files.createDirectories(dest);
            List<String> extractedClasses = new ArrayList<>();
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
                        extractJar(new ZipInputStream(new FilterInputStream(zin) {
                            @Override public void close() { }
                        }), out, extractedClasses);
                    } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path t = dest.resolve(n);
                        Files.createDirectories(t.getParent());
                        Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Files.createDirectories(out.resolve("META-INF"));
            Files.write(dest.resolve(".files"), extractedClasses);
            Files.writeString(stamp, aar.toString());
        }
    }

    /**
     * Deletes from the classes folder whatever the last compile left there: every file that no AAR
     * put there and that is not an R class, so that each compile starts from the libraries alone.
     */
    static void removeStaleClasses(Path aarDir, Path out, Path rClassList) throws IOException {
        Set<String> keep = new HashSet<>();
        Path extracted = aarDir.resolveSibling(aarDir.getFileName() + "-x");
        if (Files.isDirectory(extracted)) try (Stream<Path> s = Files.list(extracted)) {
            for (Path d : (Iterable<Path>) s::iterator) {
                if (Files.exists(d.resolve(".files"))) keep.addAll(Files.readAllLines(d.resolve(".files")));
            }
        }
        if (Files.exists(rClassList)) keep.addAll(Files.readAllLines(rClassList));
        if (!Files.isDirectory(out)) return;
        try (Stream<Path> s = Files.walk(out)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                if (!keep.contains(out.relativize(f).toString())) Files.delete(f);
            }
        }
    }

    static void extractJar(ZipInputStream jar, Path out, List<String> extracted) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
            Path t = out.resolve(n).normalize();
            if (!t.startsWith(out) || Files.exists(t)) continue;
            Files.createDirectories(t.getParent());
            Files.copy(jar, t);
            extracted.add(out.relativize(t).toString());
        }
    }

    // ---------------------------------------------------------------- resources

    final Path base, target, framework, work;
    final Path manifest;
    final Set<String> frameworkNames = new HashSet<>();   // "attr/lStar", "color/white", ...

    AndroidBuild(Path base, Path target, Path framework) {
        this.base = base;
        this.target = target;
        this.framework = framework;
        this.work = target.resolve("android");
        this.manifest = base.resolve("src/main/AndroidManifest.xml");
    }

    void resources() throws Exception {
        Path javaSrc = base.resolve("src/main/java");
        Path appRes = base.resolve("src/main/res");
        List<Path> aarDirs = aarFolders(false);
        Map<String, Map<String, String>> handWritten = handWrittenRValues(javaSrc);
        Set<String> fullHandWrittenR = new TreeSet<>();
        Set<String> rPackages = referencedRPackages(fullHandWrittenR);
        handWritten.forEach((k, v) -> {
            if (!fullHandWrittenR.contains(k.substring(0, k.indexOf('/')))) HAND_WRITTEN_TOP_LEVEL.put(k, v);
        });

        String fingerprint = fingerprint(appRes, aarDirs, rPackages.toString() + handWritten);
        Path stampFile = work.resolve("fingerprint");
        Path classes = target.resolve("classes");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(fingerprint)
                && Files.exists(classes.resolve(packageOf(manifest).replace('.', '/') + "/R.class"))) {
            writeTestConfig();
            System.out.println("android resources: up to date");
            return;
        }
        Files.createDirectories(work);
        readFrameworkNames();

        // 1. the app's res under names that aapt 1 takes, and each AAR's res, made readable for aapt 1
        List<Path> resDirs = new ArrayList<>();
        Path pins = work.resolve("pins");
        resDirs.add(pins);
        Path stagedRes = work.resolve("app-res");
        Map<String, String> renamed = stageAppRes(appRes, stagedRes);
        if (Files.isDirectory(appRes)) resDirs.add(stagedRes);
        Map<String, String> macros = new HashMap<>();
        for (Path aar : aarDirs) collectMacros(aar.resolve("res"), macros);
        for (Path aar : aarDirs) {
            Path fixed = work.resolve("aar-res").resolve(aar.getFileName());
            Path done = fixed.resolveSibling(aar.getFileName() + ".done");
            if (!Files.exists(done)) {
                fixResDir(aar.resolve("res"), fixed, macros);
                Files.writeString(done, "");
            }
            resDirs.add(fixed);
        }

        // 2. ids of the hand-written R classes, pinned for the resources that res/ defines
        writePins(pins, stagedRes, handWritten, renamed, readLiteralIds(base.resolve(LITERAL_IDS)));

        // 3. aapt
        Path apk = work.resolve("resources.ap_");
        Path rJava = work.resolve("aapt-r");
        deleteTree(rJava);
        Files.createDirectories(rJava);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--no-crunch", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(), "-F", apk.toString(),
                "-J", rJava.toString(), "--output-text-symbols", work.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(log);
            throw new IllegalStateException("aapt failed");
        }

        // 4. R classes
        Symbols all = Symbols.read(work.resolve("R.txt"));
        all.rename(renamed);
        for (Path aar : aarFolders(true)) {
            Path txt = aar.resolve("R.txt");
            if (Files.exists(txt)) all.addFrameworkAttrs(Symbols.read(txt));
        }
        Path gen = work.resolve("r-gen");
        deleteTree(gen);
        String app = packageOf(manifest);
        Set<String> written = new TreeSet<>();
        rPackages.add(app);
        for (String pkg : rPackages) {
            if (fullHandWrittenR.contains(pkg) || !written.add(pkg)) continue;
            writeR(gen, pkg, all, null);
        }
        // The support library's own classes read their R too: they get the symbols that the linked
        // table has under the same names.
        for (Path aar : aarFolders(true)) {
            Path m = aar.resolve("AndroidManifest.xml");
            Path txt = aar.resolve("R.txt");
            if (!Files.exists(m) || !Files.exists(txt)) continue;
            String pkg = packageOf(m);
            if (fullHandWrittenR.contains(pkg) || !written.add(pkg)) continue;
            writeR(gen, pkg, all, Symbols.read(txt));
        }
        compile(gen, classes);
        Files.writeString(stampFile, fingerprint);
        writeTestConfig();
        System.out.println("android resources: " + all.count() + " symbols, R for " + written.size() + " packages");
    }

    /** The unpacked AARs with resources; withSupport adds the support library's and android.arch's. */
    List<Path> aarFolders(boolean withSupport) throws IOException {
        Path x = target.resolve("aar/main-x");
        if (!Files.isDirectory(x)) return List.of();
        try (Stream<Path> s = Files.list(x)) {
            // The support library and android.arch can't share a table with AndroidX (Gradle would
            // have jetified them), so their resources are not linked.
            return s.filter(d -> Files.isDirectory(d.resolve("res")))
                    .filter(d -> withSupport || !d.getFileName().toString().startsWith("com_android_support")
                            && !d.getFileName().toString().startsWith("android_arch"))
                    .sorted().collect(Collectors.toList());
        }
    }

    String fingerprint(Path appRes, List<Path> aars, String rInputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        List<Path> inputs = new ArrayList<>(List.of(manifest));
        for (Path dir : List.of(appRes, base.resolve("src/main/assets")))
            if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
        Path self = base.resolve("tools/AndroidBuild.java");
        inputs.add(self);
        inputs.add(base.resolve(LITERAL_IDS));
        for (Path f : inputs) {
            md.update(f.toString().getBytes());
            if (Files.exists(f)) md.update(Files.readAllBytes(f));
        }
        for (Path a : aars) md.update(a.toString().getBytes());
        md.update(rInputs.getBytes()); // the R packages and the hand-written R values, whose ids are pinned
        return HexFormat.of().formatHex(md.digest());
    }

    // ---------------------------------------------------------------- what the code holds

    static final Pattern R_FIELD = Pattern.compile("\\b([A-Za-z_][\\w$]*)\\s*=\\s*(0x[0-9a-fA-F]+|\\d{9,10})\\s*;");
    static final Pattern R_NESTED = Pattern.compile("class\\s+(\\w+)\\s*\\{");

    /** package + "/" + type -> name -> value, from R.java and R$type.java files in the tree. */
    static Map<String, Map<String, String>> handWrittenRValues(Path javaSrc) throws IOException {
        Map<String, Map<String, String>> out = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(javaSrc)) {
            files = s.filter(f -> f.getFileName().toString().matches("R(\\$\\w+)?\\.java")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            Matcher pm = Pattern.compile("package\\s+([\\w.]+)").matcher(text);
            if (!pm.find()) continue;
            String pkg = pm.group(1);
            String fn = f.getFileName().toString();
            String fileType = fn.startsWith("R$") ? fn.substring(2, fn.length() - 5) : null;
            // split R.java into its nested classes
            List<int[]> spans = new ArrayList<>();
            List<String> types = new ArrayList<>();
            if (fileType == null) {
                Matcher nm = R_NESTED.matcher(text);
                while (nm.find()) {
                    if (nm.group(1).equals("R")) continue;
                    types.add(nm.group(1));
                    spans.add(new int[]{nm.end(), 0});
                }
                for (int i = 0; i < spans.size(); i++) spans.get(i)[1] = i + 1 < spans.size() ? spans.get(i + 1)[0] : text.length();
            } else {
                types.add(fileType);
                spans.add(new int[]{0, text.length()});
            }
            for (int i = 0; i < types.size(); i++) {
                Map<String, String> m = out.computeIfAbsent(pkg + "/" + types.get(i), k -> new LinkedHashMap<>());
                Matcher fm = R_FIELD.matcher(text.substring(spans.get(i)[0], spans.get(i)[1]));
                while (fm.find()) {
                    long v = fm.group(2).startsWith("0x") ? Long.parseLong(fm.group(2).substring(2), 16) : Long.parseLong(fm.group(2));
                    if ((v >> 24) == 0x7f) m.putIfAbsent(fm.group(1), String.valueOf(v));
                }
            }
        }
        return out;
    }

    static final Pattern IMPORT_R = Pattern.compile("^import\\s+[\\w.]+\\.R(\\$\\w+)?\\s*;?\\s*$", Pattern.MULTILINE);
    static final Pattern R_REF = Pattern.compile("\\b((?:[a-z][\\w]*\\.)+[a-z][\\w]*)\\.R(?=[.$;\\s]|$)", Pattern.MULTILINE);

    /** Packages whose R the code names; those with a whole hand-written R.java go to fullHandWritten. */
    Set<String> referencedRPackages(Set<String> fullHandWritten) throws IOException {
        Set<String> out = new TreeSet<>();
        for (Path root : List.of(base.resolve("src/main/java"), base.resolve("stubs/java"))) {
            if (!Files.isDirectory(root)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(root)) {
                files = s.filter(f -> f.toString().endsWith(".java") || f.toString().endsWith(".kt")).collect(Collectors.toList());
            }
            for (Path f : files) {
                if (f.getFileName().toString().equals("R.java")) {
                    Matcher pm = Pattern.compile("package\\s+([\\w.]+)").matcher(Files.readString(f));
                    if (pm.find()) fullHandWritten.add(pm.group(1));
                    continue;
                }
                String text = Files.readString(f);
                if (!text.contains(".R")) continue;
                Matcher m = R_REF.matcher(text);
                while (m.find()) {
                    String pkg = m.group(1);
                    if (!pkg.equals("android") && !pkg.startsWith("android.") && !pkg.startsWith("java.") && !pkg.startsWith("com.android.")) out.add(pkg);
                }
                // an un-imported R (or R$type) belongs to the file's own package
                if (!IMPORT_R.matcher(text).find() && Pattern.compile("(?<![\\w.])R(\\.|\\$)(id|layout|string|drawable|color|dimen|style|styleable|anim|raw|attr|array|integer|bool|xml|mipmap|font|animator|menu|plurals|interpolator|transition)\\b").matcher(text).find()) {
                    Matcher pm = Pattern.compile("^package\\s+([\\w.]+)", Pattern.MULTILINE).matcher(text);
                    if (pm.find()) out.add(pm.group(1));
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- names that aapt 1 rejects

    static final Pattern LEGAL_FILE_NAME = Pattern.compile("[a-z0-9_]+");
    static final Pattern RES_REF = Pattern.compile("@(\\+?)(\\w+)/(\\w+)");

    /**
     * The name under which a file resource goes to aapt 1, which takes only [a-z0-9_.] in file
     * names: "uc_" and the name with each upper-case letter written as '_' and its lower case
     * (layout/K.xml -> uc__k, O6 -> uc__o6, Fd -> uc__fd).
     */
    static String legalName(String name) {
        StringBuilder sb = new StringBuilder("uc_");
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) sb.append('_').append(Character.toLowerCase(c));
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Copies src/main/res to staged, each file resource whose name aapt 1 rejects under its legal
     * name, and the references to it in the XML files rewritten the same way. Returns legal -> code
     * name ("layout/uc__k" -> "layout/K"): the R classes carry the code's name with the linked id.
     */
    static Map<String, String> stageAppRes(Path appRes, Path staged) throws IOException {
        deleteTree(staged);
        Map<String, String> renamed = new TreeMap<>();
        if (!Files.isDirectory(appRes)) return renamed;
        List<Path> files;
        try (Stream<Path> s = Files.walk(appRes)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        Map<String, String> legalOf = new HashMap<>();       // "type/Name" -> legal name
        Set<String> taken = new HashSet<>();
        for (Path f : files) {
            String type = f.getParent().getFileName().toString().split("-")[0];
            String n = f.getFileName().toString();
            String name = n.indexOf('.') < 0 ? n : n.substring(0, n.indexOf('.'));
            if (FILE_TYPES.contains(type)) taken.add(type + "/" + name);
        }
        for (Path f : files) {
            String type = f.getParent().getFileName().toString().split("-")[0];
            String n = f.getFileName().toString();
            String name = n.indexOf('.') < 0 ? n : n.substring(0, n.indexOf('.'));
            if (!FILE_TYPES.contains(type) || LEGAL_FILE_NAME.matcher(name).matches() || legalOf.containsKey(type + "/" + name)) continue;
            String legal = legalName(name);
            if (taken.contains(type + "/" + legal)) throw new IllegalStateException("res " + type + "/" + name + ": " + legal + " is taken");
            legalOf.put(type + "/" + name, legal);
            renamed.put(type + "/" + legal, type + "/" + name);
        }
        for (Path f : files) {
            Path rel = appRes.relativize(f);
            String type = f.getParent().getFileName().toString().split("-")[0];
            String n = f.getFileName().toString();
            int dot = n.indexOf('.');
            String legal = legalOf.get(type + "/" + (dot < 0 ? n : n.substring(0, dot)));
            Path out = staged.resolve(rel);
            if (legal != null) out = out.resolveSibling(legal + (dot < 0 ? "" : n.substring(dot)));
            Files.createDirectories(out.getParent());
            if (!n.endsWith(".xml") || legalOf.isEmpty()) { Files.copy(f, out); continue; }
            String text = Files.readString(f);
            Matcher m = RES_REF.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String l = legalOf.get(m.group(2) + "/" + m.group(3));
                m.appendReplacement(sb, Matcher.quoteReplacement(l == null ? m.group() : "@" + m.group(1) + m.group(2) + "/" + l));
            }
            m.appendTail(sb);
            Files.writeString(out, sb.toString());
        }
        return renamed;
    }

    // ---------------------------------------------------------------- pins

    static final Set<String> FILE_TYPES = Set.of("anim", "animator", "color", "drawable", "font", "interpolator",
            "layout", "menu", "mipmap", "raw", "transition", "xml", "navigation");
    static final Map<String, Integer> TYPE_BYTE = Map.ofEntries(Map.entry("dimen", 0x06), Map.entry("drawable", 0x07),
            Map.entry("string", 0x09), Map.entry("id", 0x0a), Map.entry("integer", 0x0b), Map.entry("color", 0x0d),
            Map.entry("layout", 0x0e), Map.entry("mipmap", 0x10), Map.entry("raw", 0x12), Map.entry("style", 0x13),
            Map.entry("xml", 0x16));

    static final String LITERAL_IDS = "tools/literal-ids.txt";

    /**
     * The hand-kept table of ids that the code writes as literals: "type/name id" a line ('#' starts
     * a comment), for resources that res/ defines. Returns "type/name" -> id.
     */
    static Map<String, String> readLiteralIds(Path table) throws IOException {
        Map<String, String> out = new TreeMap<>();
        if (!Files.exists(table)) return out;
        for (String line : Files.readAllLines(table)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            String[] f = line.split("\\s+");
            String type = f[0].substring(0, f[0].indexOf('/'));
            long id = Long.parseLong(f[1]);
            if (!TYPE_BYTE.containsKey(type) || (id >> 24) != 0x7f || ((id >> 16) & 0xff) != TYPE_BYTE.get(type))
                throw new IllegalStateException(table + ": " + line + ": aapt 1 gives " + type + " ids another type byte");
            if (out.put(f[0], String.valueOf(id)) != null) throw new IllegalStateException(table + ": " + f[0] + " stands twice");
        }
        return out;
    }

    /** public.xml for every resource of res/ whose id a hand-written R class or a literal of the code already holds. */
    void writePins(Path pins, Path appRes, Map<String, Map<String, String>> handWritten, Map<String, String> renamed,
                   Map<String, String> literals) throws IOException {
        Map<String, String> valueOf = new HashMap<>();        // "type/name" -> id, under the names that aapt 1 sees
        Map<String, String> legalOf = new HashMap<>();
        renamed.forEach((legal, name) -> legalOf.put(name, legal));
        // the table's literals first: a hand-written R field of another name that holds the same id
        // gives way (it keeps its value in the generated R)
        literals.forEach((r, v) -> valueOf.put(legalOf.getOrDefault(r, r), v));
        for (Map.Entry<String, Map<String, String>> e : handWritten.entrySet()) {
            String type = e.getKey().substring(e.getKey().indexOf('/') + 1);
            for (Map.Entry<String, String> f : e.getValue().entrySet()) {
                String r = legalOf.getOrDefault(type + "/" + f.getKey(), type + "/" + f.getKey());
                String was = valueOf.putIfAbsent(r, f.getValue());
                if (was != null && literals.containsKey(type + "/" + f.getKey()) && !was.equals(f.getValue()))
                    throw new IllegalStateException(LITERAL_IDS + ": " + r + " is " + f.getValue() + " in a hand-written R");
            }
        }
        Set<String> defined = new TreeSet<>();
        if (Files.isDirectory(appRes)) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(appRes)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
            Pattern valuesEntry = Pattern.compile("<(string-array|integer-array|string|color|dimen|drawable|style|integer|bool|array|plurals|item)\\b([^>]*)\\bname=\"([^\"]+)\"([^>]*)>");
            for (Path f : files) {
                String dir = f.getParent().getFileName().toString();
                String type = dir.split("-")[0];
                if (type.equals("values")) {
                    String text = Files.readString(f);
                    Matcher m = valuesEntry.matcher(text);
                    while (m.find()) {
                        String t = m.group(1);
                        if (t.equals("item")) {
                            Matcher tm = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(2) + m.group(4));
                            if (!tm.find()) continue;     // an item of a style
                            t = tm.group(1);
                        } else if (t.endsWith("-array")) t = "array";
                        defined.add(t + "/" + m.group(3).replace('.', '_'));
                    }
                } else if (FILE_TYPES.contains(type)) {
                    String n = f.getFileName().toString();
                    defined.add(type + "/" + n.substring(0, n.indexOf('.') < 0 ? n.length() : n.indexOf('.')));
                    if (n.endsWith(".xml")) {
                        Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(f));
                        while (m.find()) defined.add("id/" + m.group(1));
                    }
                }
            }
        }
        for (String r : literals.keySet())
            if (!defined.contains(legalOf.getOrDefault(r, r))) throw new IllegalStateException(LITERAL_IDS + ": res/ defines no " + r);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Set<String> usedIds = new HashSet<>();
        // a literal's id goes to its resource, before any other resource whose hand-written R field holds it
        Set<String> order = new LinkedHashSet<>();
        for (String r : literals.keySet()) order.add(legalOf.getOrDefault(r, r));
        order.addAll(defined);
        for (String r : order) {
            String v = valueOf.get(r);
            String type = r.substring(0, r.indexOf('/'));
            if (v == null || !TYPE_BYTE.containsKey(type)) continue;   // attr and anim can't keep their ids with aapt 1
            long id = Long.parseLong(v);
            if (((id >> 16) & 0xff) != TYPE_BYTE.get(type) || !usedIds.add(v)) continue;
            // aapt 1 pins an id only where values declare it; one from a layout's @+id is declared here
            if (type.equals("id")) sb.append("  <item type=\"id\" name=\"").append(r.substring(3)).append("\"/>\n");
            sb.append("  <public type=\"").append(type).append("\" name=\"").append(r.substring(r.indexOf('/') + 1))
              .append("\" id=\"0x").append(Long.toHexString(id)).append("\"/>\n");
        }
        sb.append("</resources>\n");
        Files.createDirectories(pins.resolve("values"));
        Files.writeString(pins.resolve("values/public.xml"), sb.toString());
    }

    // ---------------------------------------------------------------- fixing AAR res for aapt 1

    void readFrameworkNames() throws Exception {
        Path cache = work.resolve("framework-names.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", framework.toString()).redirectErrorStream(true).start();
            Set<String> names = new TreeSet<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+/[\\w.]+):");
                for (String line; (line = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(line);
                    if (m.find()) names.add(m.group(1));
                }
            }
            if (p.waitFor() != 0) throw new IllegalStateException("aapt dump resources failed");
            Files.write(cache, names);
        }
        frameworkNames.addAll(Files.readAllLines(cache));
    }

    boolean knownAndroid(String type, String name) {
        return frameworkNames.contains(type + "/" + name.replace('.', '_')) || frameworkNames.contains(type + "/" + name);
    }

    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))::iterator) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static String resolveMacros(String s, Map<String, String> macros) {
        for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(s);
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    static final Pattern ANDROID_REF = Pattern.compile("(?:\\?android:attr/|\\?android:|@android:(\\w+)/)([\\w.]+)");

    /** true when every android: resource the text names exists in the framework that aapt links with. */
    boolean refsKnown(String s) {
        Matcher m = ANDROID_REF.matcher(s);
        while (m.find()) {
            String type = m.group(1) == null ? "attr" : m.group(1);
            if (type.equals("id") || type.equals("+id")) continue;
            if (!knownAndroid(type, m.group(2))) return false;
        }
        return true;
    }

    void fixResDir(Path res, Path out, Map<String, String> macros) throws IOException {
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(dir);
            // the framework aapt links with is API 29: newer folders would never be chosen there
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path t = out.resolve(res.relativize(f).toString());
            Files.createDirectories(t.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = resolveMacros(Files.readString(f), macros);
            text = dir.startsWith("values") ? fixValues(text) : fixXmlFile(text);
            Files.writeString(t, text);
        }
    }

    String fixValues(String text) {
        text = MACRO.matcher(text).replaceAll("");
        text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([\\d.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // style items and attrs that name android: resources the API 29 framework lacks
        Matcher m = Pattern.compile("<item\\s+name=\"android:([\\w.]+)\"[^>]*>(.*?)</item>|<item\\s+name=\"android:([\\w.]+)\"[^>]*/>", Pattern.DOTALL).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(3);
            boolean keep = knownAndroid("attr", name) && (m.group(2) == null || refsKnown(m.group(2)));
            m.appendReplacement(sb, keep ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        text = sb.toString();
        m = Pattern.compile("<item\\s+name=\"[^\"]+\"[^>]*>([^<]*)</item>").matcher(text);
        sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, refsKnown(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        text = sb.toString();
        // declare-styleable: no format on android: attrs, unknown ones and repeats dropped
        m = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL).matcher(text);
        sb = new StringBuffer();
        while (m.find()) {
            String body = m.group();
            Set<String> seen = new HashSet<>();
            Matcher a = Pattern.compile("<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(body);
            StringBuffer b = new StringBuffer();
            while (a.find()) {
                String name = a.group(1);
                String repl;
                if (!seen.add(name)) repl = "";
                else if (name.startsWith("android:")) repl = knownAndroid("attr", name.substring(8)) ? "<attr name=\"" + name + "\"/>" : "";
                else repl = a.group();
                a.appendReplacement(b, Matcher.quoteReplacement(repl));
            }
            a.appendTail(b);
            m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    String fixXmlFile(String text) {
        text = text.replaceAll("\"@id/", "\"@+id/");
        Matcher m = Pattern.compile("\\s+android:([\\w]+)=\"([^\"]*)\"").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            boolean keep = knownAndroid("attr", m.group(1)) && refsKnown(m.group(2));
            m.appendReplacement(sb, keep ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------------------------------------------------------------- R classes

    static final class Symbols {
        final Map<String, Map<String, String>> ints = new TreeMap<>();     // type -> name -> value
        final Map<String, String> arrays = new TreeMap<>();                 // styleable name -> "{ ... }"

        static Symbols read(Path f) throws IOException {
            Symbols s = new Symbols();
            for (String line : Files.readAllLines(f)) {
                String[] p = line.trim().split("\\s+", 4);
                if (p.length < 4) continue;
                if (p[0].equals("int[]")) s.arrays.put(p[2], p[3]);
                else s.ints.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[3]);
            }
            return s;
        }

        int count() { return ints.values().stream().mapToInt(Map::size).sum() + arrays.size(); }

        /**
         * Puts back the android: attrs of a library's styleables that the old framework-res.apk lacks
         * (lStar and the like), which aapt dropped: the runtime framework has them, and the library's
         * classes read their index fields.
         */
        void addFrameworkAttrs(Symbols own) {
            Map<String, String> fields = ints.computeIfAbsent("styleable", k -> new TreeMap<>());
            Map<String, String> ownFields = own.ints.getOrDefault("styleable", Map.of());
            for (Map.Entry<String, String> s : own.arrays.entrySet()) {
                String name = s.getKey(), prefix = name + "_android_";
                if (!arrays.containsKey(name)) continue;
                List<Long> ownIds = ids(s.getValue()), oldIds = ids(arrays.get(name));
                Map<String, Long> added = new TreeMap<>();
                ownFields.forEach((f, v) -> {
                    if (!f.startsWith(prefix) || fields.containsKey(f)) return;
                    long id = ownIds.get(Integer.parseInt(v));
                    if (id < 0x02000000L && !oldIds.contains(id)) added.put(f, id);
                });
                if (added.isEmpty()) continue;
                List<Long> newIds = new ArrayList<>(oldIds);
                newIds.addAll(added.values());
                Collections.sort(newIds);
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    if (!f.getKey().startsWith(name + "_") || Integer.parseInt(f.getValue()) >= oldIds.size() || arrays.keySet().stream().anyMatch(o -> o.length() > name.length() && f.getKey().startsWith(o + "_"))) continue;
                    f.setValue(String.valueOf(newIds.indexOf(oldIds.get(Integer.parseInt(f.getValue())))));
                }
                added.forEach((f, id) -> fields.put(f, String.valueOf(newIds.indexOf(id))));
                arrays.put(name, newIds.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ", "{ ", " }")));
            }
        }

        static List<Long> ids(String array) {
            List<Long> out = new ArrayList<>();
            for (String x : array.replaceAll("[{}\\s]", "").split(",")) if (!x.isEmpty()) out.add(Long.decode(x));
            return out;
        }

        /** Puts each renamed symbol ("layout/uc__k" -> "layout/K") back under the code's name. */
        void rename(Map<String, String> renamed) {
            renamed.forEach((legal, name) -> {
                Map<String, String> m = ints.get(legal.substring(0, legal.indexOf('/')));
                String v = m == null ? null : m.remove(legal.substring(legal.indexOf('/') + 1));
                if (v != null) m.put(name.substring(name.indexOf('/') + 1), v);
            });
        }
    }

    /** R for pkg: every symbol of all, or only those that own (an AAR's R.txt) names; plus the hand-written fields. */
    static void writeR(Path gen, String pkg, Symbols all, Symbols own) throws IOException {
        StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
        Set<String> types = new TreeSet<>(all.ints.keySet());
        if (!all.arrays.isEmpty()) types.add("styleable");
        for (String type : types) {
            StringBuilder body = new StringBuilder();
            Map<String, String> fields = all.ints.getOrDefault(type, Map.of());
            Map<String, String> ownFields = own == null ? null : own.ints.getOrDefault(type, Map.of());
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (ownFields != null && !ownFields.containsKey(e.getKey())) continue;
                body.append("    public static final int ").append(e.getKey()).append(" = ").append(e.getValue()).append(";\n");
            }
            if (type.equals("styleable")) {
                for (Map.Entry<String, String> e : all.arrays.entrySet()) {
                    if (own != null && !own.arrays.containsKey(e.getKey())) continue;
                    body.append("    public static final int[] ").append(e.getKey()).append(" = ").append(e.getValue()).append(";\n");
                }
            }
            for (Map.Entry<String, String> e : handWrittenFields(pkg, type).entrySet()) {
                if (!fields.containsKey(e.getKey())) body.append("    public static int ").append(e.getKey()).append(" = ").append(e.getValue()).append(";\n");
            }
            if (body.length() > 0) sb.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n");
        }
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    static Map<String, Map<String, String>> HAND_WRITTEN_TOP_LEVEL = new HashMap<>();

    /** Fields of a hand-written top-level R$type class: the generated nested class is their one copy. */
    static Map<String, String> handWrittenFields(String pkg, String type) {
        return HAND_WRITTEN_TOP_LEVEL.getOrDefault(pkg + "/" + type, Map.of());
    }

    /** Compiles the R sources into classes and records the class files in r-classes.txt. */
    void compile(Path gen, Path classes) throws IOException {
        List<File> sources;
        try (Stream<Path> s = Files.walk(gen)) { sources = s.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList()); }
        Files.createDirectories(classes);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "-proc:none", "--release", "17"),
                    null, fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
        List<String> written = new ArrayList<>();
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path src : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Path dir = classes.resolve(gen.relativize(src.getParent()).toString());
                try (Stream<Path> c = Files.list(dir)) {
                    c.filter(f -> f.getFileName().toString().matches("R(\\$\\w+)?\\.class")).forEach(f -> written.add(classes.relativize(f).toString()));
                }
            }
        }
        Files.write(work.resolve("r-classes.txt"), written);
    }

    void writeTestConfig() throws IOException {
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Properties p = new Properties();
        p.setProperty("android_resource_apk", work.resolve("resources.ap_").toAbsolutePath().toString());
        p.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        p.setProperty("android_custom_package", packageOf(manifest));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) p.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        try (Writer w = Files.newBufferedWriter(f)) { p.store(w, "written by tools/AndroidBuild.java"); }
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** The folder name an AAR is extracted under: its path below aarDir, '/' as '_', without ".aar". */
    static String aarKey(Path aarDir, Path aar) {
        return aarDir.relativize(aar).toString().replace('/', '_').replaceAll("\\.aar$", "");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
        }
    }
}
