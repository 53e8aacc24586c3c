/*
 * Turns Android library archives into inputs a JVM build can use, steered by key=value arguments
 * kept in the shared static map opt, which every helper reads through p or directly. main runs in
 * a fixed order: it extracts AAR contents (reusing an earlier extraction when the stamp matches
 * the AAR list), rewrites library values for aapt v1 and gathers every @+id into a generated
 * ids.xml, runs aapt once over all resource and asset folders, then writes the Robolectric
 * properties file. unpack passes each class file through jetify, which edits only the Utf8
 * constants of its constant pool. sanitizeValues shares the callback-based replaceAll helper. Any
 * failing step throws and stops the build.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper called by the pom (exec-maven-plugin, phase generate-sources) as
 * {@code java tools/AarPrep.java key=value ...}; needs only the JDK and Debian's aapt.
 *
 * 1. Unpacks each AAR named in the lists written by dependency:build-classpath: the contents of
 *    classes.jar and libs/*.jar go to target/classes (compile/runtime AARs) or target/test-classes
 *    (test-only AARs), with the support-library names the SmartRefreshLayout kernel uses turned into
 *    AndroidX names (see JETIFY); res/, assets/, AndroidManifest.xml and R.txt go to work/libs/NN-name/.
 * 2. Rewrites the few aapt2-only constructs in library values so that aapt v1 accepts them, and
 *    declares every "@+id/x" up front (aapt v1 does not allow forward references to ids).
 * 3. Runs aapt v1 once: app res + all library res -> resources.ap_, plus R.java for the app
 *    package and every library package that has resources (--extra-packages).
 * 4. Writes com/android/tools/test_config.properties (Robolectric's build-system API) into
 *    target/test-classes.
 */
public class AarPrep {
  /**
   * Filled once by main and read everywhere after; a key given twice keeps its last value.
   */
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    // Each argument splits at its first '=', so a value may itself contain '='; every argument
    // must contain one.
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    Path work = p("work"), classes = p("classes"), testClasses = p("testClasses");
    // Membership in mainAars decides whether an AAR's classes go to target/classes and whether its
    // resources reach aapt; the others feed test-classes only.
    List<Path> mainAars = readList(p("mainAars")), allAars = readList(p("allAars"));

    // 1. unpack (skipped when the list of AARs is unchanged since the last run)
    String stampText = "jetified\n" + String.join("\n", allAars.stream().map(Object::toString).toArray(String[]::new));
    // The fixed first line takes part in the comparison, so a stamp without it counts as stale
    // even for the same AAR list.
    Path stamp = classes.resolve(".aar-stamp");
    // Reuse needs both stamps and the libs folder; losing any of them forces a full re-extraction.
    boolean fresh = Files.exists(stamp) && Files.exists(testClasses.resolve(".aar-stamp"))
        && Files.isDirectory(work.resolve("libs"))
        && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(stampText);
    if (!fresh) {  // the AAR set changed: drop what an earlier run extracted
      for (Path dir : new Path[] {classes, testClasses}) {
        Path list = dir.resolve(".aar-files");
        if (Files.exists(list)) {
          // Only the paths recorded by the last extraction are deleted, so classes compiled from
          // the project's own sources in the same folder survive.
          for (String f : Files.readAllLines(list, StandardCharsets.UTF_8)) Files.deleteIfExists(dir.resolve(f));
        }
      }
      deleteTree(work.resolve("libs"));
    }
    // Holds only main AAR folders, so resources of test-only AARs never reach aapt.
    List<Path> libDirs = new ArrayList<>();
    Map<Path, Set<String>> extracted = new HashMap<>();
    extracted.put(classes, new TreeSet<>());
    extracted.put(testClasses, new TreeSet<>());
    int n = 0;
    for (Path aar : allAars) {
      boolean isMain = mainAars.contains(aar);
      // The two-digit counter keeps names unique and in classpath order even when two AARs share a
      // file name; for example, a third AAR foo-1.0.aar becomes 02-foo-1.0.
      String name = String.format("%02d-%s", n++, aar.getFileName().toString().replaceAll("\\.aar$", ""));
      Path dir = work.resolve("libs").resolve(name);
      if (isMain) libDirs.add(dir);
      Path to = isMain ? classes : testClasses;
      // On a reused run the paths are still computed, because step 2 needs the folders extracted
      // earlier.
      if (!fresh) unpack(aar, dir, to, extracted.get(to));
    }
    if (!fresh) {
      for (Path dir : new Path[] {classes, testClasses}) {
        // The sorted list written here is exactly what the stale-run cleanup above deletes next
        // time.
        write(dir.resolve(".aar-files"), String.join("\n", extracted.get(dir)) + "\n");
        write(dir.resolve(".aar-stamp"), stampText);
      }
    }

    // 2. make library values digestible for aapt v1; collect ids
    Path appRes = p("res");
    // A TreeSet keeps ids sorted and unique, so ids.xml comes out the same for the same inputs.
    Set<String> ids = new TreeSet<>();
    collectIds(appRes, ids);
    collectIds(p("stubRes"), ids);
    List<String> extraPackages = new ArrayList<>(Arrays.asList(opt.get("ownPackages").split(":")));
    List<Path> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>();
    if (Files.isDirectory(p("assets"))) assetDirs.add(p("assets"));
    String appPackage = manifestPackage(p("manifest"));
    for (Path dir : libDirs) {
      Path res = dir.resolve("res"), rtxt = dir.resolve("R.txt");
      if (Files.isDirectory(res)) {
        // Sanitizing edits files in place, so it runs only right after extraction; reused trees
        // already carry the edits.
        if (!fresh) sanitizeValues(res);
        collectIds(res, ids);
        resDirs.add(res);
      }
      if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
      // An empty R.txt counts as having no symbols.
      boolean hasSymbols = Files.exists(rtxt) && Files.size(rtxt) > 0;
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // A library gets an R class only if it has symbols or resources and its package is not the
      // app's or already listed, so each package appears once in --extra-packages.
      if ((hasSymbols || Files.isDirectory(res)) && !pkg.equals(appPackage) && !extraPackages.contains(pkg)) {
        extraPackages.add(pkg);
      }
    }
    Path idsRes = work.resolve("ids-res");
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
    // Declaring every collected id in one values file lets aapt v1 resolve an @+id that is used
    // before the file that defines it.
    write(idsRes.resolve("values").resolve("ids.xml"), sb.append("</resources>\n").toString());

    // 3. aapt v1
    ensureTools();
    Path gen = p("gen"), apk = p("apk");
    // gen is wiped so R.java files for packages that are gone do not linger.
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    // In aapt v1 the first -S match takes precedence, so app res beats stub res, which beats
    // libraries in classpath order; --auto-add-overlay lets later folders add resources the
    // earlier ones lack.
    List<String> cmd = new ArrayList<>(Arrays.asList(opt.get("aapt"), "package", "-f", "--no-crunch",
        "--auto-add-overlay", "--min-sdk-version", opt.get("minSdk"), "--target-sdk-version", opt.get("targetSdk"),
        "-M", opt.get("manifest"), "-I", opt.get("androidJar"), "-F", apk.toString(), "-m", "-J", gen.toString(),
        "--output-text-symbols", work.toString()));
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    if (Files.isDirectory(p("stubRes"))) { cmd.add("-S"); cmd.add(p("stubRes").toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    cmd.add("-S"); cmd.add(idsRes.toString());
    for (Path a : assetDirs) { cmd.add("-A"); cmd.add(a.toString()); }
    // Saved so a failed run can be reproduced by hand; the exception below points to it.
    write(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    System.out.println("[aar-prep] " + allAars.size() + " AARs (" + libDirs.size() + " main), "
        + resDirs.size() + " res dirs, R for " + appPackage + " + " + extraPackages.size() + " library packages");
    Process proc = new ProcessBuilder(cmd).inheritIO().start();
    if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed; command in " + work.resolve("aapt-command.txt"));

    // 4. Robolectric build-system API (read from the test class path). Only android_resource_apk is
    //    required: Robolectric parses manifest and package name from the binary manifest in the .ap_.
    Properties t = new Properties();
    t.setProperty("android_merged_manifest", p("manifest").toAbsolutePath().toString());
    t.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    t.setProperty("android_custom_package", appPackage);
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    try (OutputStream o = Files.newOutputStream(cfg)) { t.store(o, "written by tools/AarPrep.java"); }
  }

  /** aapt and the API-29 framework-res.apk come from Debian; install them when missing (root only). */
  static void ensureTools() throws Exception {
    // An aapt value containing '/' is checked as a path; a bare name is searched on PATH.
    boolean haveAapt = opt.get("aapt").contains("/") ? Files.isExecutable(Paths.get(opt.get("aapt"))) : onPath(opt.get("aapt"));
    if (haveAapt && Files.exists(p("androidJar"))) return;
    String hint = "needs Debian packages aapt and android-framework-res (apt-get install aapt android-framework-res)";
    // Installing needs aptInstall=true and apt-get on PATH; otherwise the hint is thrown.
    if (!"true".equals(opt.get("aptInstall")) || !onPath("apt-get")) throw new IllegalStateException(hint);
    System.out.println("[aar-prep] installing aapt android-framework-res with apt-get");
    // The first install uses the current package index; if it fails, update runs and install is
    // tried again. Only a successful install returns, even if update fails.
    for (String[] c : new String[][] {
        {"apt-get", "install", "-y", "--no-install-recommends", "aapt", "android-framework-res"},
        {"apt-get", "update"},
        {"apt-get", "install", "-y", "--no-install-recommends", "aapt", "android-framework-res"}}) {
      ProcessBuilder pb = new ProcessBuilder(c).inheritIO();
      pb.environment().put("DEBIAN_FRONTEND", "noninteractive");
      if (pb.start().waitFor() == 0 && c[1].equals("install")) return;
    }
    // Reached only when the last install also failed.
    throw new IllegalStateException(hint);
  }

  static boolean onPath(String exe) {
    // Empty PATH segments are skipped instead of being taken as the current folder.
    for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (!d.isEmpty() && Files.isExecutable(Paths.get(d, exe))) return true;
    }
    return false;
  }

  /**
   * Every required option passes through here, so a missing one fails with its key named.
   */
  static Path p(String key) {
    String v = opt.get(key);
    if (v == null) throw new IllegalArgumentException("missing " + key + "=...");
    return Paths.get(v);
  }

  static List<Path> readList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    // Entries are split on the platform path separator; an empty file gives an empty list.
    for (String s : new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
      if (!s.trim().isEmpty()) out.add(Paths.get(s.trim()));
    }
    return out;
  }

  /**
   * Class jars of all AARs merge into the shared classesDir, where a later AAR overwrites an entry
   * with the same name, and every written path is added to extracted.
   */
  static void unpack(Path aar, Path dir, Path classesDir, Set<String> extracted) throws IOException {
    deleteTree(dir);
    try (ZipFile zf = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zf.entries())) {
        String name = e.getName();
        if (e.isDirectory()) continue;
        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
          try (ZipInputStream jar = new ZipInputStream(zf.getInputStream(e))) {
            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
              String cn = c.getName();
              // Manifest, signature files, module-info and versioned multi-release entries are
              // skipped, so only plain classes and resources land in the shared folder.
              if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")
                  || cn.endsWith("module-info.class") || cn.startsWith("META-INF/versions/")) continue;
              if (cn.endsWith(".class")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole entry is buffered because jetify needs the complete class file to walk
                // its constant pool.
                jar.transferTo(bytes);
                copy(new ByteArrayInputStream(jetify(bytes.toByteArray())), classesDir.resolve(cn));
              } else {
                copy(jar, classesDir.resolve(cn));
              }
              extracted.add(cn);
            }
          }
        } else if (name.startsWith("res/") || name.startsWith("assets/") || name.equals("AndroidManifest.xml")
            || name.equals("R.txt")) {
          // Any other AAR entry is ignored.
          try (InputStream in = zf.getInputStream(e)) { copy(in, dir.resolve(name)); }
        }
      }
    }
    // Makes sure the folder exists even when the AAR contributed nothing to it.
    Files.createDirectories(dir);
  }

  /**
   * Jetifier's part for the served SmartRefreshLayout kernel, which is built against the support
   * library (an AndroidX app builds it with android.enableJetifier): the support classes it names
   * get their AndroidX names in the class files' constant pools.
   */
  static final Map<String, String> JETIFY = new HashMap<>();
  static {
    String v4 = "android/support/v4/", x = "androidx/core/";
    // These keep their relative path; for example, android/support/v4/view/ViewCompat becomes
    // androidx/core/view/ViewCompat.
    for (String c : new String[] {"view/NestedScrollingChild", "view/NestedScrollingChildHelper",
        "view/NestedScrollingParent", "view/NestedScrollingParentHelper", "view/ScrollingView", "view/ViewCompat",
        "widget/NestedScrollView", "content/ContextCompat"}) JETIFY.put(v4 + c, x + c);
    JETIFY.put(v4 + "view/ViewPager", "androidx/viewpager/widget/ViewPager");
    JETIFY.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    JETIFY.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
    JETIFY.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
  }
  /**
   * The character class excludes '$' and ';', so in Landroid/support/v4/view/ViewCompat$1; the
   * match is android/support/v4/view/ViewCompat and the inner class is renamed with its outer
   * class; unmapped names stay as they are.
   */
  static final Pattern SUPPORT_CLASS = Pattern.compile("android/support/[A-Za-z0-9_/]+");

  /** The class file with the JETIFY names replaced in its Utf8 constants (the rest copied as is). */
  static byte[] jetify(byte[] b) throws IOException {
    // ISO-8859-1 maps bytes one to one, so this finds the byte sequence anywhere; files without it
    // are returned unparsed.
    if (!new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) return b;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(b.length + 256);
    DataOutputStream out = new DataOutputStream(bytes);
    // The magic number; the next int holds the minor and major version.
    out.writeInt(in.readInt());
    out.writeInt(in.readInt());  // version
    // The stored count is one more than the number of entries, because indices start at 1.
    int count = in.readUnsignedShort();
    out.writeShort(count);
    boolean changed = false;
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      int size;
      switch (tag) {
        case 1:
          // readUTF and writeUTF use the two-byte-length modified UTF-8 that class files use, so a
          // renamed constant is written back with its new length.
          String s = in.readUTF(), t = replaceAll(SUPPORT_CLASS, s, m -> JETIFY.getOrDefault(m.group(), m.group()));
          changed |= !t.equals(s);
          out.writeUTF(t);
          continue;
        case 5: case 6: size = 8; i++; break;  // long and double take two entries
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
        // A one-byte reference kind plus a two-byte index.
        case 15: size = 3; break;
        case 7: case 8: case 16: case 19: case 20: size = 2; break;
        // An unknown tag aborts unpack and with it the build.
        default: throw new IOException("bad constant pool tag " + tag);
      }
      byte[] entry = new byte[size];
      in.readFully(entry);
      out.write(entry);
    }
    // With no rename, the partial copy is dropped and the original array is returned.
    if (!changed) return b;
    // The rest of the class refers to constants by index, and indices are unchanged, so it is
    // copied verbatim.
    in.transferTo(out);
    return bytes.toByteArray();
  }

  /**
   * DOTALL with the reluctant body lets a match span lines yet stop at the first closing tag.
   */
  static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
  static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
  static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");

  /** aapt2 accepts these, aapt v1 does not. */
  static void sanitizeValues(Path res) throws IOException {
    // values* also covers qualified folders such as values-v21.
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(res, "values*")) {
      for (Path valuesDir : ds) {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(valuesDir, "*.xml")) {
          for (Path f : files) {
            String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8), o = s;
            // <id name="x"/>  ->  <item type="id" name="x"/>
            s = s.replaceAll("<id\\b", "<item type=\"id\"").replace("</id>", "</item>");
            // <attr format="float" name="android:alpha"/>: aapt v1 refuses a format on framework attrs
            s = replaceAll(ATTR_TAG, s, m -> m.group().contains("name=\"android:")
                ? m.group().replaceAll("\\s+format=\"[^\"]*\"", "") : m.group());
            // the same <attr/> twice in one declare-styleable is an error for aapt v1
            s = replaceAll(STYLEABLE, s, m -> {
              // A new set for each declare-styleable, so the same attr may still appear in
              // different styleables.
              Set<String> seen = new HashSet<>();
              // Only self-closing attr tags are deduplicated and the first wins; two <attr
              // name="x"/> in one styleable leave only the first.
              String body = replaceAll(Pattern.compile("<attr\\b[^>]*/>"), m.group(2), a -> {
                Matcher nm = NAME.matcher(a.group());
                // An attr without a name attribute is always kept.
                return nm.find() && !seen.add(nm.group(1)) ? "" : a.group();
              });
              return m.group(1) + body + m.group(3);
            });
            // Writing only changed files also limits the log line to real rewrites.
            if (!s.equals(o)) {
              Files.write(f, s.getBytes(StandardCharsets.UTF_8));
              System.out.println("[aar-prep] rewrote for aapt v1: " + res.getParent().getFileName() + "/" + res.relativize(f));
            }
          }
        }
      }
    }
  }

  interface Fn { String apply(Matcher m); }

  /**
   * Unlike String.replaceAll, the replacement is computed per match and quoted, so '$' or '\' in
   * it stays literal.
   */
  static String replaceAll(Pattern p, String s, Fn fn) {
    Matcher m = p.matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(fn.apply(m)));
    return m.appendTail(sb).toString();
  }

  /**
   * Takes only letters, digits, '_' and '.' after @+id/.
   */
  static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

  /**
   * Scans every XML file under res, layouts and values alike; a missing folder adds nothing.
   */
  static void collectIds(Path res, Set<String> ids) throws IOException {
    if (!Files.isDirectory(res)) return;
    try (java.util.stream.Stream<Path> st = Files.walk(res)) {
      // Iterating the stream through a cast to Iterable lets the IOException from readAllBytes
      // leave the loop, which a lambda would not allow.
      for (Path f : (Iterable<Path>) st.filter(x -> x.toString().endsWith(".xml"))::iterator) {
        Matcher m = PLUS_ID.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
        while (m.find()) ids.add(m.group(1));
      }
    }
  }

  /**
   * Takes the first package="..." in the raw text without parsing XML; a manifest without one
   * throws.
   */
  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"")
        .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
    return m.group(1);
  }

  static void copy(InputStream in, Path to) throws IOException {
    Files.createDirectories(to.getParent());
    // Overwrites, which is how later AARs replace earlier entries with the same name.
    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
  }

  static void write(Path f, String s) throws IOException {
    Files.createDirectories(f.getParent());
    Files.write(f, s.getBytes(StandardCharsets.UTF_8));
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (java.util.stream.Stream<Path> st = Files.walk(d)) {
      // Reverse order lists children before their parents, so each folder is empty when it is
      // deleted.
      for (Path x : (Iterable<Path>) st.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
    }
  }
}
