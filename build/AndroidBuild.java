// Run by Maven (exec-maven-plugin) with the JDK's single-file source launcher:
//   java build/AndroidBuild.java <app-package> <AndroidManifest.xml> <app-res-dir> <target-dir> <framework-res.apk>
//        [<app-java-dir> [<app-assets-dir>]]
// 1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}-files
//    and extracts their classes.jar (+ libs/*.jar) into target/classes or target/test-classes;
// 2. runs Debian's aapt (v1) once: R.java for the app package and for every library package
//    that declares resources (--extra-packages), and the binary resources apk for Robolectric;
// 3. writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Arguments are positional: a[0] to a[4] are required, so fewer than five fails with
     * ArrayIndexOutOfBoundsException. The framework path is not made absolute; aapt is started in
     * the inherited working directory, so a relative path still resolves.
     */
    public static void main(String[] a) throws Exception {
        String pkg = a[0];
        Path manifest = Paths.get(a[1]).toAbsolutePath(), appRes = Paths.get(a[2]).toAbsolutePath();
        Path target = Paths.get(a[3]).toAbsolutePath(), framework = Paths.get(a[4]);
        Path src = a.length > 5 ? Paths.get(a[5]).toAbsolutePath() : null; // app sources: an R.java kept there wins
        Path assets = a.length > 6 ? Paths.get(a[6]).toAbsolutePath() : null; // packed into the resources apk
        if (!Files.isRegularFile(framework))
            throw new IllegalStateException(framework + " missing: apt-get install aapt android-framework-res");

        // Only the main AARs feed the aapt run below. Test AARs add classes to test-classes but
        // none of their resources, ids or packages. unpack returns directories in AAR file-name
        // order, so the -S order is the same on every run.
        List<Path> main = unpack(target.resolve("aar/main-files"), target.resolve("aar/main"), target.resolve("classes"));
        unpack(target.resolve("aar/test-files"), target.resolve("aar/test"), target.resolve("test-classes"));

        // The app's res is the first -S and so takes priority over each library directory added
        // after it. -f lets aapt overwrite an existing output apk.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-S", appRes.toString()));
        // TreeSets keep names sorted and drop duplicates, so an id listed by several libraries is
        // declared once and the --extra-packages argument is the same on every run.
        SortedSet<String> extra = new TreeSet<>(), ids = new TreeSet<>();
        // A text regex, not an XML parse: it takes the first package="..." in the manifest text.
        Pattern pp = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : main) {
            Path res = aar.resolve("res");
            // A library res folder is passed only when it holds at least one entry.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) { cmd.add("-S"); cmd.add(res.toString()); }
            Path rtxt = aar.resolve("R.txt");
            // A non-empty R.txt marks a library that declares resources; only such a library gives
            // ids and may get its own R class.
            if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
                // R.txt lines look like "int id toolbar 0x7f0b0001"; splitting on spaces puts the
                // id name at index 2, here "toolbar".
                for (String line : Files.readAllLines(rtxt))
                    if (line.startsWith("int id ")) ids.add(line.split(" ")[2]);
                // The manifest is read only for libraries with an R.txt; if that AAR has no
                // AndroidManifest.xml, readString throws and the build stops.
                Matcher m = pp.matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                // A library whose package equals the app's gets nothing extra, since the app's R
                // already covers it. A manifest without a package attribute also adds nothing.
                if (m.find() && !m.group(1).equals(pkg)) {
                    // Example: package a.b looks for a/b/R.java under the sources. A kept class
                    // there is not duplicated by a generated one.
                    if (src != null && Files.exists(src.resolve(m.group(1).replace('.', '/') + "/R.java")))
                        System.out.println("AndroidBuild: " + m.group(1) + ".R is kept in the sources, not generated");
                    else extra.add(m.group(1));
                }
            }
        }
        // aapt1 wants an id declared before an @id/ reference to it (aapt2 does not): declare every
        // id that the libraries' R.txt lists in one extra, lowest-priority resource directory
        Path idRes = target.resolve("aar/ids/res");
        // The whole aar/ids folder is removed first, so ids from an earlier run do not linger.
        // values is then recreated empty.
        deleteTree(idRes.getParent()); Files.createDirectories(idRes.resolve("values"));
        // One <item type="id" name="…"/> per collected id inside a resources element. With no ids,
        // the file is an empty resources element, which aapt still accepts.
        Files.writeString(idRes.resolve("values/ids.xml"), ids.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n")
                .collect(Collectors.joining("", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n", "</resources>\n")));
        // Added after every library -S, so any real definition of the same id wins over these
        // declarations.
        cmd.add("-S"); cmd.add(idRes.toString());
        Path gen = target.resolve("generated-sources/r");
        // Clearing gen means that R classes of packages no longer listed are not left behind to be
        // compiled.
        deleteTree(gen); Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -m creates package folders under -J. --custom-package puts the app's R in pkg whatever
        // the manifest says. -F writes the binary resources apk that the properties below point
        // to.
        cmd.addAll(List.of("-I", framework.toString(), "-m", "-J", gen.toString(), "--custom-package", pkg,
                "-F", apk.toString()));
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // aapt takes all extra packages as one colon-joined argument, e.g. "a.b:c.d".
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        Process p;
        try {
            // inheritIO sends aapt's output to the build log. An IOException here means the
            // executable could not be started.
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            throw new IllegalStateException("aapt not found: apt-get install aapt android-framework-res", e);
        }
        // waitFor blocks until aapt exits. Any non-zero status fails the build and prints the full
        // command line.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Path cfg = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        // apk and manifest are absolute because target and manifest were made absolute above, so
        // tests find them from any working directory.
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_custom_package", pkg);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "generated by build/AndroidBuild.java"); }
        System.out.println("AndroidBuild: " + main.size() + " AARs, R for " + pkg + " + " + extra.size()
                + " library packages, resources apk " + apk);
    }

    /** Unzips every *.aar in from/ to to/<name>/ and its classes.jar and libs/*.jar into classes/. */
    static List<Path> unpack(Path from, Path to, Path classes) throws IOException {
        List<Path> out = new ArrayList<>();
        // A missing source folder gives an empty list, so a project without AARs still builds.
        if (!Files.isDirectory(from)) return out;
        List<Path> aars;
        // Sorted by name. Because copies replace existing files, a class present in two jars ends
        // up as the copy from the later-named AAR.
        try (Stream<Path> s = Files.list(from)) { aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            // Only a trailing ".aar" is removed: "core-1.3.aar" becomes "core-1.3".
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = to.resolve(name);
            // Clearing first stops files from an older unpack of the same name from surviving.
            deleteTree(dir);
            // The whole AAR is extracted, META-INF included. The stream is closed when unzip's
            // ZipInputStream closes.
            unzip(Files.newInputStream(aar), dir, false);
            // The rewrite has to happen here, before aapt reads the res folders in main.
            sanitizeValues(dir.resolve("res"));
            Path cj = dir.resolve("classes.jar");
            // Jar contents merge into the shared classes folder. META-INF entries are skipped, so
            // jar manifests and signatures are not merged.
            if (Files.isRegularFile(cj)) unzip(Files.newInputStream(cj), classes, true);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                for (Path j : s.filter(f -> f.toString().endsWith(".jar")).collect(Collectors.toList()))
                    unzip(Files.newInputStream(j), classes, true);
            }
            // Each AAR's directory is returned, whether or not it had classes or resources.
            out.add(dir);
        }
        return out;
    }

    // aapt2-only syntax that Debian's aapt (v1) rejects, rewritten to its aapt1 equivalent:
    //  <id name="x"/>                     -> <item type="id" name="x"/>  (lifecycle 2.3, savedstate 1.1)
    //  <attr format="f" name="android:x"/> -> <attr name="android:x"/>    (constraintlayout 2.0.x)
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=");
    /**
     * Case "format before name": <attr format="dimension" name="android:x"/> keeps group 1
     * ("<attr") and group 2 (the name attribute with its leading space), giving <attr
     * name="android:x"/>.
     */
    static final Pattern ANDROID_ATTR_FORMAT1 = Pattern.compile("(<attr)\\s+format=\"[^\"]*\"(\\s+name=\"android:[^\"]*\")");
    /**
     * Case "name before format": only the "<attr name=\"android:…\"" part is kept. attrs whose
     * name does not start with android: keep their format.
     */
    static final Pattern ANDROID_ATTR_FORMAT2 = Pattern.compile("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"");

    static void sanitizeValues(Path res) throws IOException {
        // An AAR without res is left alone.
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.list(res)) {
            // Every values* qualifier folder is covered, such as values, values-v21 or
            // values-night, one level deep; other resource folders are not touched.
            files = s.filter(d -> d.getFileName().toString().startsWith("values")).flatMap(d -> {
                // Files.list throws a checked IOException, so it is wrapped to pass through the
                // lambda and leaves sanitizeValues unchecked.
                try { return Files.list(d); } catch (IOException e) { throw new UncheckedIOException(e); }
            }).filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            // ID_TAG replaces only the opening up to name=, so <id name="x"/> becomes <item
            // type="id" name="x"/> with the rest kept.
            String x = Files.readString(f), y = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=");
            y = ANDROID_ATTR_FORMAT1.matcher(y).replaceAll("$1$2");
            y = ANDROID_ATTR_FORMAT2.matcher(y).replaceAll("$1");
            // A file is written back only when some pattern changed it. The log names it as
            // <aar-dir>/<path inside res>.
            if (!y.equals(x)) { Files.writeString(f, y); System.out.println("AndroidBuild: aapt1-compatible rewrite of " + res.getParent().getFileName() + "/" + res.relativize(f)); }
        }
    }

    static void unzip(InputStream in, Path dest, boolean skipMetaInf) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // With skipMetaInf, every entry under META-INF/ is dropped.
                if (skipMetaInf && e.getName().startsWith("META-INF/")) continue;
                Path f = dest.resolve(e.getName()).normalize();
                // After normalize, a name that climbs out of dest, such as "../x", resolves
                // outside it and is refused with an IOException.
                if (!f.startsWith(dest)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                // Parent folders are created even when the zip has no directory entries for them.
                Files.createDirectories(f.getParent());
                // ZipInputStream ends its stream at the entry boundary, so only the current entry
                // is copied. An existing file is overwritten.
                Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse lexical order puts "a/b/c" before "a/b" before "a", so each directory is
            // already empty when it is deleted. The walk is collected before any deletion.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
