/*
 * Runs as a build step driven by "--key value" arguments, in the fixed order set by main. Every
 * AAR is unpacked into a Lib record, and the class files of the main and test AARs go into their
 * class folders. A small apk of framework attrs is built, and then one aapt call links the app's
 * res and the main AARs' res. The R.txt that the link returns feeds writeLibraryR. All steps share
 * the static fields: log must be open and selfHash set before any step runs, and each costly step
 * is skipped when its stamp string matches its stamp file.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The Android steps Maven lacks (see README): unpacks the AARs, puts their classes on the class paths, rewrites their
 * res/ for aapt v1, links every res folder with one aapt call into the app's R and resource apk, writes an R class for
 * each library package and Robolectric's test_config.properties.
 */
public class AarPrep {
    /**
     * Holds the option names with their first two characters cut off, e.g. "--out" is stored as
     * "out"; an option that was not given yields null.
     */
    static Map<String, String> opt = new HashMap<>();
    static PrintWriter log;
    /**
     * SHA-1 of the file given as --self. It is part of every stamp, so changing that file makes
     * every cached step run again.
     */
    static String selfHash;
    /**
     * run increments this for each kept aapt output line containing "arning", which matches both
     * "Warning" and "warning".
     */
    static int warnings;

    public static void main(String[] args) throws Exception {
        // Arguments are taken in pairs, so an odd last argument is ignored and a repeated option
        // keeps its last value.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].substring(2), args[i + 1]);
        Path out = Paths.get(opt.get("out"));
        Files.createDirectories(out);
        log = new PrintWriter(Files.newBufferedWriter(out.resolve("aarprep.log")));
        // Must be set before unpack runs, since stamp appends it.
        selfHash = hash(Files.readAllBytes(Paths.get(opt.get("self"))));
        List<Path> mainAars = readList(opt.get("main-aars"));
        List<Path> allAars = readList(opt.get("all-aars"));
        List<Path> testAars = new ArrayList<>(allAars);
        // Test AARs are those in the full list but not in the main list, compared by Path
        // equality.
        testAars.removeAll(mainAars);

        List<Lib> libs = new ArrayList<>();
        // Test AARs are unpacked too, so their classes can be extracted. libs keeps the all-aars
        // order, which later decides class overwrites and the order of the -S folders.
        for (Path aar : allAars) libs.add(unpack(aar, out));
        extractClasses(libs, mainAars, Paths.get(opt.get("classes")), out.resolve("classes-main.txt"));
        extractClasses(libs, testAars, Paths.get(opt.get("test-classes")), out.resolve("classes-test.txt"));
        Path extras = frameworkExtras(out);
        // link must run before writeLibraryR, which reads the R.txt that link produces.
        Path rTxt = link(libs, mainAars, extras, out);
        writeLibraryR(libs, mainAars, rTxt);
        writeTestConfig();
        log.close();
        System.out.println("AarPrep: " + libs.size() + " AARs, resources linked into " + opt.get("apk")
                + ", " + warnings + " aapt warnings (details in " + out.resolve("aarprep.log") + ")");
    }

    /**
     * One unpacked AAR: the source file, its unzip folder, its rewritten res copy, the folder name
     * both use, and the manifest package, which stays null when none is found.
     */
    static class Lib {
        Path aar, dir, res;
        String name, pkg;
    }

    static List<Path> readList(String file) throws IOException {
        // The file holds paths joined by the platform path separator. trim drops a trailing
        // newline, and an empty file gives an empty list instead of one empty path.
        String s = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
        List<Path> list = new ArrayList<>();
        if (!s.isEmpty()) for (String p : s.split(File.pathSeparator)) list.add(Paths.get(p));
        return list;
    }

    static String hash(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each of the 20 digest bytes becomes two lowercase hex digits, 40 characters in all; a
        // byte of -1 formats as "ff".
        for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String stamp(Path f) throws IOException {
        // For example "lib.aar:2048:5000:" followed by the hash, so a change in size, modification
        // time or the tool's own file makes the stamp differ.
        return f + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis() + ":" + selfHash;
    }

    static boolean fresh(Path stampFile, String stamp) throws IOException {
        // A missing stamp file or any difference in content counts as stale.
        return Files.exists(stampFile) && new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8).equals(stamp);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse natural order puts each child path before its parent, so every directory is
            // already empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    /** Unzips an AAR into out/aar/group-tail.artifact-version and prepares a copy of its res/ for aapt v1. */
    static Lib unpack(Path aar, Path out) throws Exception {
        Lib lib = new Lib();
        lib.aar = aar;
        // Expects the repository layout group/artifact/version/file.aar and uses only the last
        // folder of the group, e.g. a/b/lib/3/lib-3.aar gives the name "b.lib-3".
        Path version = aar.getParent(), artifact = version.getParent(), group = artifact.getParent();
        lib.name = group.getFileName() + "." + artifact.getFileName() + "-" + version.getFileName();
        lib.dir = out.resolve("aar").resolve(lib.name);
        lib.res = out.resolve("res").resolve(lib.name);
        Path stampFile = out.resolve("aar").resolve(lib.name + ".stamp");
        String stamp = stamp(aar);
        // On a stale stamp both old folders are removed, so files dropped from the AAR don't
        // linger. The stamp is written last, so a failure midway leaves it stale and the next run
        // starts over.
        if (!fresh(stampFile, stamp)) {
            deleteTree(lib.dir);
            deleteTree(lib.res);
            unzip(aar, lib.dir, null);
            if (Files.isDirectory(lib.dir.resolve("res"))) prepareRes(lib.dir.resolve("res"), lib.res);
            Files.write(stampFile, stamp.getBytes(StandardCharsets.UTF_8));
        }
        // The package is read on every run, fresh or not, because Lib records are not stored
        // between runs; only the first package="..." in the manifest counts.
        Path manifest = lib.dir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
            if (m.find()) lib.pkg = m.group(1);
        }
        return lib;
    }

    /**
     * A null suffix keeps every file; otherwise only entries ending with the suffix are written.
     * Returns the entry names written, relative to dest, which extractClasses records for later
     * deletion.
     */
    static List<String> unzip(Path zip, Path dest, String suffix) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path target = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, such as "../x", is not written.
                if (!target.startsWith(dest)) continue;
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                names.add(e.getName());
            }
        }
        return names;
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static void write(Path p, String s) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, s.getBytes(StandardCharsets.UTF_8));
    }

    /** Puts classes.jar and libs/*.jar of the given AARs into a class folder, removing what it put there before. */
    static void extractClasses(List<Lib> libs, List<Path> aars, Path classes, Path listFile) throws Exception {
        // The stamp joins the class folder and every AAR's stamp in list order, so adding,
        // removing or reordering AARs also counts as a change.
        StringBuilder stamp = new StringBuilder(classes.toString());
        for (Path a : aars) stamp.append('|').append(stamp(a));
        Path stampFile = Paths.get(listFile + ".stamp");
        if (fresh(stampFile, stamp.toString()) && Files.exists(classes)) return;
        // The list file from the previous run names exactly the class files this method wrote.
        // Only those are removed, and other files in the folder stay.
        if (Files.exists(listFile)) {
            for (String f : Files.readAllLines(listFile)) Files.deleteIfExists(classes.resolve(f));
        }
        Files.createDirectories(classes);
        List<String> extracted = new ArrayList<>();
        for (Lib lib : libs) {
            // Walking libs rather than aars keeps the all-aars order. A class present in two jars
            // ends up as the later copy, because unzip replaces existing files.
            if (!aars.contains(lib.aar)) continue;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(lib.dir.resolve("classes.jar"))) jars.add(lib.dir.resolve("classes.jar"));
            if (Files.isDirectory(lib.dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(lib.dir.resolve("libs"))) {
                    // Sorting fixes the order of the libs/ jars, and so which duplicate class
                    // wins.
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) extracted.addAll(unzip(jar, classes, ".class"));
        }
        // A name may appear more than once here; deleteIfExists tolerates that on the next run.
        Files.write(listFile, extracted);
        Files.write(stampFile, stamp.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- res/ rewrites for aapt v1 ----

    static final Pattern QUALIFIER_V = Pattern.compile("-v(\\d+)(?=$|-)");

    /**
     * Makes two passes over the sorted files. The first collects every macro definition from the
     * values folders so that references in any file can be expanded; a later file's definition of
     * a name replaces an earlier one. The second pass writes the rewritten copies.
     */
    static void prepareRes(Path src, Path dest) throws Exception {
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = QUALIFIER_V.matcher(folder);
            // A whole folder above API 29 is left out, e.g. values-v30 is skipped while values-v29
            // is kept.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                log.println("skipped (API > 29): " + f);
                continue;
            }
            Path target = dest.resolve(src.relativize(f));
            // Files other than XML, such as images, are copied byte for byte.
            if (!f.toString().endsWith(".xml")) {
                Files.createDirectories(target.getParent());
                Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String xml = expandMacros(read(f), macros);
            if (folder.startsWith("values")) {
                // Definitions are dropped from the output, since the first pass already collected
                // them.
                xml = macro.matcher(xml).replaceAll("");
                // Both the self-closing form and the empty-element form of <id name="x"> become
                // <item type="id" name="x"/>.
                xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Only a dimen whose text ends in %, e.g. <dimen name="w">50%</dimen>, becomes a
                // fraction item; other dimens stay as they are.
                xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                xml = dropStyleableAndroidFormats(xml);
                write(target, xml);
            } else {
                // Only references that start an attribute value change, e.g. "@id/title" becomes
                // "@+id/title", so the id is declared even when no values file defines it.
                xml = xml.replaceAll("\"@id/", "\"@+id/");
                // Files holding inline aapt:attr resources go through the DOM, and splitInline
                // writes the file itself.
                if (xml.contains("aapt:attr")) {
                    splitInline(xml, target);
                } else {
                    write(target, xml);
                }
            }
        }
    }

    static String expandMacros(String xml, Map<String, String> macros) {
        if (!xml.contains("@macro/")) return xml;
        Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (int round = 0; round < 10 && xml.contains("@macro/"); round++) {
            Matcher m = ref.matcher(xml);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String value = macros.get(m.group(1));
                // quoteReplacement makes a $ or \ in the value literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
            }
            m.appendTail(sb);
            xml = sb.toString();
        }
        return xml;
    }

    /**
     * Works only inside declare-styleable blocks. It drops the format attribute from attrs named
     * android:..., whether format comes after or before name; e.g. <attr name="android:textColor"
     * format="color"/> becomes <attr name="android:textColor"/>.
     */
    static String dropStyleableAndroidFormats(String xml) {
        Matcher m = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL).matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String block = m.group().replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            m.appendReplacement(sb, Matcher.quoteReplacement(block));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Moves each inline aapt:attr resource into a file of its own and points the attribute at it. */
    static void splitInline(String xml, Path target) throws Exception {
        // The qualifiers are everything from the first '-', e.g. "drawable-night-v24" gives
        // "-night-v24", and an unqualified folder gives "".
        String folder = target.getParent().getFileName().toString();
        String qualifiers = folder.contains("-") ? folder.substring(folder.indexOf('-')) : "";
        String base = target.getFileName().toString().replace(".xml", "");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new InputSource(new StringReader(xml)));
        Element root = doc.getDocumentElement();
        // Elements are listed in document order, so an inline resource nested inside another has a
        // higher index than the one holding it.
        NodeList inline = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        int n = inline.getLength();
        // from the last one backwards, so that a nested inline resource goes out before the one holding it
        for (int i = n - 1; i >= 0; i--) {
            Element attr = (Element) inline.item(i);
            Element parent = (Element) attr.getParentNode();
            Element content = null;
            // The first element child of aapt:attr is the resource; text and comments before it
            // are passed over.
            for (Node c = attr.getFirstChild(); c != null && content == null; c = c.getNextSibling()) {
                if (c instanceof Element) content = (Element) c;
            }
            String tag = content.getLocalName();
            // The folder type follows the resource's root tag. Tags ending in Animator, plus set,
            // animator and propertyValuesHolder, go to animator; any *Interpolator goes to
            // interpolator; gradient goes to color; anything else, such as vector, goes to
            // drawable.
            String type = tag.endsWith("Animator") || tag.equals("set") || tag.equals("animator")
                    || tag.equals("propertyValuesHolder") ? "animator"
                    : tag.endsWith("Interpolator") ? "interpolator"
                    : tag.equals("gradient") ? "color" : "drawable";
            // Names use the list index, e.g. the second inline resource of ic_x.xml becomes
            // ic_x__1.
            String name = base + "__" + i;
            Document part = builder.newDocument();
            Element copy = (Element) part.importNode(content, true);
            NamedNodeMap rootAttrs = root.getAttributes();
            // Each prefixed namespace declaration of the root is copied onto the extracted
            // element, so prefixes such as android: stay bound in the new file. A default xmlns is
            // not copied.
            for (int a = 0; a < rootAttrs.getLength(); a++) {
                Node ns = rootAttrs.item(a);
                if (ns.getNodeName().startsWith("xmlns:")) {
                    copy.setAttributeNS("http://www.w3.org/2000/xmlns/", ns.getNodeName(), ns.getNodeValue());
                }
            }
            part.appendChild(copy);
            // Writes to the sibling folder of that type with the same qualifiers, e.g. an animator
            // inside drawable-v24/ic_x.xml goes to animator-v24/ic_x__0.xml.
            writeDom(part, target.getParent().getParent().resolve(type + qualifiers).resolve(name + ".xml"));
            String qname = attr.getAttribute("name");
            int colon = qname.indexOf(':');
            // Resolves the prefix of the aapt:attr name, e.g. "android" in "android:drawable",
            // against the root's declarations; a name with no prefix gets the null namespace.
            String uri = colon < 0 ? null : root.lookupNamespaceURI(qname.substring(0, colon));
            // The parent's attribute now refers to the new file, e.g. "@drawable/ic_x__1", in
            // place of the inline element removed next.
            parent.setAttributeNS(uri, qname, "@" + type + "/" + name);
            parent.removeChild(attr);
        }
        log.println("split inline resources: " + target + " (" + n + ")");
        writeDom(doc, target);
    }

    static void writeDom(Document doc, Path file) throws Exception {
        Files.createDirectories(file.getParent());
        Transformer t = TransformerFactory.newInstance().newTransformer();
        try (OutputStream o = Files.newOutputStream(file)) {
            t.transform(new DOMSource(doc), new StreamResult(o));
        }
    }

    // ---- framework attrs newer than framework-res.apk ----

    static Path frameworkExtras(Path out) throws Exception {
        Path dir = out.resolve("framework-extras");
        Path apk = dir.resolve("framework-extras.apk");
        Set<String> known = new HashSet<>();
        Process p = new ProcessBuilder(opt.get("aapt"), "dump", "resources", opt.get("framework-res"))
                .redirectErrorStream(true).start();
        // One matcher is reset for each line and collects names from lines such as "spec resource
        // 0x... android:attr/name:".
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\S+):").matcher("");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) if (m.reset(line).find()) known.add(m.group(1));
        }
        // The output is read to its end before waiting, so a full pipe can't stall the process;
        // the exit code is not checked.
        p.waitFor();
        // Sorted by name, so the same set of attrs always yields the same text, which the check
        // below relies on.
        TreeMap<String, Integer> extra = new TreeMap<>();
        // The null parent loader makes the android-all jar the only source of android.R$attr.
        // forName with false does not run its static initializer.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Paths.get(opt.get("android-all")).toUri().toURL()}, null)) {
            for (Field f : Class.forName("android.R$attr", false, loader).getFields()) {
                // Keeps static int fields whose second-highest id byte is 1, e.g. (0x0101000e >>
                // 16) & 0xff = 1.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && !known.contains(f.getName())
                        && ((f.getInt(null) >> 16) & 0xff) == 1) {
                    extra.put(f.getName(), f.getInt(null));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (Map.Entry<String, Integer> e : extra.entrySet()) {
            // Each attr is declared and pinned to its id by a public entry, written as eight hex
            // digits, e.g. "0x0101000e".
            sb.append("<attr name=\"").append(e.getKey()).append("\"/><public type=\"attr\" name=\"").append(e.getKey())
                    .append("\" id=\"0x").append(String.format("%08x", e.getValue())).append("\"/>\n");
        }
        sb.append("</resources>\n");
        String list = sb.toString();
        Path attrs = dir.resolve("res/values/attrs.xml");
        // When the apk exists and the generated text equals the stored attrs file, aapt is not run
        // again.
        if (Files.exists(apk) && Files.exists(attrs) && read(attrs).equals(list)) return apk;
        write(attrs, list);
        write(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(Arrays.asList(opt.get("aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        log.println("framework extras: " + extra.size() + " attrs");
        return apk;
    }

    /**
     * Runs a command with stderr merged into stdout, reading all its output before waiting for it
     * to exit.
     */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        for (String line : output.split("\n")) {
            // Lines matching these known messages are dropped before logging and counting.
            if (line.isBlank() || line.contains("ResTable_typeSpec entry count inconsistent")
                    || line.contains("beyond type entryCount") || line.contains("nothing matches overlay file")) continue;
            log.println(line);
            if (line.contains("arning")) warnings++;
            // On a failing exit, every kept line also goes to stderr, and then the exception names
            // the command.
            if (rc != 0) System.err.println(line);
        }
        if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd));
    }

    // ---- linking and R classes ----

    static Path link(List<Lib> libs, List<Path> mainAars, Path extras, Path out) throws Exception {
        // r-java is rebuilt on each run, so no stale R.java survives. symbols is reused and its
        // R.txt is overwritten.
        Path rJava = out.resolve("r-java"), symbols = out.resolve("symbols");
        deleteTree(rJava);
        Files.createDirectories(rJava);
        Files.createDirectories(symbols);
        // -m puts R.java under package folders in the -J folder. framework-res and the extras apk
        // are included so that references to framework attrs resolve.
        List<String> cmd = new ArrayList<>(Arrays.asList(opt.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", opt.get("manifest"), "-I", opt.get("framework-res"), "-I", extras.toString()));
        // The app's res comes first, then the main AARs' rewritten res in all-aars order; the test
        // AARs' resources are not linked.
        if (Files.isDirectory(Paths.get(opt.get("res")))) cmd.addAll(Arrays.asList("-S", opt.get("res")));
        for (Lib lib : libs) {
            if (!mainAars.contains(lib.aar)) continue;
            if (Files.isDirectory(lib.res)) cmd.addAll(Arrays.asList("-S", lib.res.toString()));
        }
        cmd.addAll(Arrays.asList("-J", rJava.toString(), "--output-text-symbols", symbols.toString(), "-F", opt.get("apk")));
        // The full command is saved so that a failing link can be rerun by hand.
        write(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        run(cmd);
        Path gen = Paths.get(opt.get("gen"));
        // Emptying gen also removes the previous run's library R classes; writeLibraryR writes
        // them again afterwards.
        deleteTree(gen);
        try (Stream<Path> s = Files.walk(rJava)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path target = gen.resolve(rJava.relativize(f));
                Files.createDirectories(target.getParent());
                Files.copy(f, target);
            }
        }
        return symbols.resolve("R.txt");
    }

    /** Writes, for each library package, the symbols its own R.txt lists with the ids of the merged table. */
    static void writeLibraryR(List<Lib> libs, List<Path> mainAars, Path mergedTxt) throws Exception {
        // Lines look like "int drawable ic_x 0x7f020000" or "int[] styleable Foo { 0x1, 0x2 }".
        // Splitting into at most four fields keeps the spaces of an array value. The key is "type
        // name", e.g. "drawable ic_x" maps to "int|0x7f020000".
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(mergedTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) merged.put(f[1] + " " + f[2], f[0] + "|" + f[3]);
        }
        Map<String, TreeMap<String, TreeMap<String, String>>> byPackage = new TreeMap<>();
        String app = appPackage();
        int missing = 0;
        for (Lib lib : libs) {
            Path txt = lib.dir.resolve("R.txt");
            // Skips test AARs, AARs with no package or no R.txt, and a package equal to the app's,
            // whose R aapt already generated into gen.
            if (!mainAars.contains(lib.aar) || lib.pkg == null || lib.pkg.equals(app) || !Files.exists(txt)) continue;
            // Libraries that share a package write into one map, so they get one R class holding
            // the union of their symbols.
            TreeMap<String, TreeMap<String, String>> types = byPackage.computeIfAbsent(lib.pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(txt)) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                String found = merged.get(f[1] + " " + f[2]);
                String kind = f[0], value;
                // Kind and value come from the merged table, which holds the ids aapt actually
                // assigned.
                if (found != null) {
                    kind = found.substring(0, found.indexOf('|'));
                    value = found.substring(found.indexOf('|') + 1);
                } else {
                    missing++;
                    log.println("not in the linked table: " + lib.pkg + " " + f[1] + " " + f[2]);
                    // A symbol missing from the table is logged and gets a placeholder so the
                    // class still compiles: "{ }" for an array and "0" otherwise.
                    value = kind.equals("int[]") ? "{ }" : "0";
                }
                // The nested TreeMaps order types and names, so the generated source is the same
                // on each run.
                types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], kind + " " + value);
            }
        }
        Path gen = Paths.get(opt.get("gen"));
        for (Map.Entry<String, TreeMap<String, TreeMap<String, String>>> p : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + p.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeMap<String, String>> t : p.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (Map.Entry<String, String> s : t.getValue().entrySet()) {
                    String v = s.getValue();
                    // Splits at the first space, e.g. "int[] { 0x1, 0x2 }" gives kind "int[]" and
                    // value "{ 0x1, 0x2 }".
                    String kind = v.substring(0, v.indexOf(' ')), value = v.substring(v.indexOf(' ') + 1);
                    sb.append("    public static ").append(kind).append(' ').append(s.getKey()).append(" = ").append(value).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            // The path follows the package, e.g. package a.b is written to a/b/R.java under gen.
            write(gen.resolve(p.getKey().replace('.', '/')).resolve("R.java"), sb.toString());
        }
        log.println("library R classes: " + byPackage.size() + ", symbols missing from the table: " + missing);
    }

    static String appPackage() throws IOException {
        // Takes the first package="..." in the app manifest; a manifest with none gives "".
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(Paths.get(opt.get("manifest"))));
        return m.find() ? m.group(1) : "";
    }

    /**
     * Writes the properties into the test class folder under com/android/tools, with the app
     * package and the absolute manifest and apk paths.
     */
    static void writeTestConfig() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("android_custom_package=").append(appPackage()).append('\n');
        sb.append("android_merged_manifest=").append(Paths.get(opt.get("manifest")).toAbsolutePath()).append('\n');
        sb.append("android_resource_apk=").append(Paths.get(opt.get("apk")).toAbsolutePath()).append('\n');
        write(Paths.get(opt.get("test-classes")).resolve("com/android/tools/test_config.properties"), sb.toString());
    }
}
