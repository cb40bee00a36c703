/*
 * Lays out a build directory for an Android app. main first copies compiled library classes out of
 * AARs, then rebuilds a resource tree and adds two value files generated from the checked-in
 * R.java, and finally runs aapt and writes a properties file that points at its output. readR
 * supplies names and numeric ids, and definedResources decides which of those names really exist
 * in the copied tree. The steps depend on this order: the generated files go into the freshly
 * copied tree, and aapt reads that tree.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec, process-resources), argument: the build directory.
 * 1. Unzips the classes.jar of every AAR in BUILD/aars into BUILD/classes.
 * 2. Copies src/main/res to BUILD/res and adds values/public.xml, pinning each R.java entry
 *    whose resource exists to its value, and values/ids.xml declaring every R.id name.
 * 3. Packages the resources with Debian's aapt into BUILD/highzou.ap_ and writes
 *    com/android/tools/test_config.properties for Robolectric.
 */
public class PrepareAndroid {
	public static void main(String[] args) throws Exception {
		Path build = Paths.get(args[0]).toAbsolutePath();
		Path base = Paths.get("").toAbsolutePath();
		Path classes = build.resolve("classes");
		Files.createDirectories(classes);
		unpackAars(build.resolve("aars"), classes);

		Path res = build.resolve("res");
		// The old copy is removed first, so resources deleted from src/main/res and the zz_ files
		// of an earlier run do not carry over into this one.
		deleteTree(res);
		copyTree(base.resolve("src/main/res"), res);
		Files.createDirectories(res.resolve("values"));
		Map<String, Map<String, Integer>> r = readR(base.resolve("src/main/java/com/dorsavik/highzou/R.java"));
		// This runs before the zz_ files are written, so only resources from the source tree count
		// as existing.
		Map<String, Map<String, String>> defined = definedResources(res);
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Every R.id name becomes an id item whether or not any layout uses it. Each one is also
		// marked as defined so that the public pass below pins it. An R without an id class gives
		// an empty resources element.
		for (String name : r.getOrDefault("id", Map.of()).keySet()) {
			ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
			defined.computeIfAbsent("id", k -> new HashMap<>()).put(name, name);
		}
		ids.append("</resources>\n");
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Each R entry is looked up by its R-side name, where dots are underscores, and the real
		// resource name is written. For example, style Theme_Main with value 2131034112 becomes
		// name "Theme.Main" id "0x7f050000". R entries with no matching resource produce no line.
		for (Map.Entry<String, Map<String, Integer>> type : r.entrySet()) {
			Map<String, String> have = defined.getOrDefault(type.getKey(), Map.of());
			for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
				String real = have.get(e.getKey());
				if (real == null) continue;
				pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type.getKey(), real, e.getValue()));
			}
		}
		pub.append("</resources>\n");
		Files.writeString(res.resolve("values/zz_ids.xml"), ids);
		Files.writeString(res.resolve("values/zz_public.xml"), pub);

		Path apk = build.resolve("highzou.ap_");
		Path manifest = base.resolve("src/main/AndroidManifest.xml");
		List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-M", manifest.toString(), "-S", res.toString(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString()));
		Path assets = base.resolve("src/main/assets");
		if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
		// inheritIO sends aapt's messages to the build output. A non-zero exit throws, so the
		// Maven step fails instead of leaving a stale or missing .ap_ behind.
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

		Path props = classes.resolve("com/android/tools/test_config.properties");
		Files.createDirectories(props.getParent());
		Files.writeString(props, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest
				+ "\nandroid_custom_package=com.dorsavik.highzou\n"
				+ (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : ""));
	}

	/**
	 * Only .class entries of each AAR's top-level classes.jar are written, keeping their package
	 * paths; a missing aars directory does nothing. The nested ZipInputStream is never closed,
	 * because closing it would also close zin in the middle of the loop. With REPLACE_EXISTING, a
	 * later archive overwrites a class of the same name, and directory-stream order is not fixed.
	 */
	static void unpackAars(Path aars, Path classes) throws IOException {
		if (!Files.isDirectory(aars)) return;
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
			for (Path aar : ds) {
				try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
					for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
						if (!e.getName().equals("classes.jar")) continue;
						ZipInputStream jar = new ZipInputStream(zin);
						for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
							if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
							Path out = classes.resolve(c.getName());
							Files.createDirectories(out.getParent());
							Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
			}
		}
	}

	/** type -> (R name -> value), styleable left out. */
	static Map<String, Map<String, Integer>> readR(Path rJava) throws IOException {
		// Parses R.java as text: a line containing "class X {" sets the current type, and each
		// "int name = value;" after it is stored under that type. Integer.decode accepts both the
		// hex and the decimal forms. Fields before any class line are dropped, and styleable is
		// skipped because its int fields are array indexes, not resource ids. LinkedHashMap keeps
		// R.java order for the generated XML.
		Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
		Pattern cls = Pattern.compile("class (\\w+) \\{");
		Pattern field = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
		String type = null;
		for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
			Matcher m = cls.matcher(line);
			if (m.find()) { type = m.group(1); continue; }
			m = field.matcher(line);
			if (type == null || type.equals("styleable") || !m.find()) continue;
			r.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(m.group(1), Integer.decode(m.group(2)));
		}
		return r;
	}

	/** type -> (R name -> resource name) of every resource defined under res. */
	static Map<String, Map<String, String>> definedResources(Path res) throws IOException {
		Map<String, Map<String, String>> d = new HashMap<>();
		// string-array and integer-array are listed before string and integer. Because "-" is a
		// word boundary for \b, "<string-array" would otherwise match as string.
		Pattern value = Pattern.compile("<(string-array|string|color|dimen|style|attr|drawable|array|integer-array|bool|integer|item)\\b([^>]*)>");
		Pattern name = Pattern.compile("\\bname=\"([^\"]+)\"");
		Pattern itemType = Pattern.compile("\\btype=\"([^\"]+)\"");
		try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
			for (Path dir : dirs) {
				// The type is the directory name up to its first dash, so drawable-hdpi counts as
				// drawable and values-zh as values.
				String type = dir.getFileName().toString().split("-")[0];
				try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
					for (Path f : files) {
						String fn = f.getFileName().toString();
						if (!type.equals("values")) {
							// A file outside values is named by the part before its first dot, so
							// icon.9.png gives icon; a name without a dot is used whole.
							String n = fn.substring(0, fn.indexOf('.') < 0 ? fn.length() : fn.indexOf('.'));
							d.computeIfAbsent(type, k -> new HashMap<>()).put(n, n);
							continue;
						}
						Matcher m = value.matcher(Files.readString(f));
						while (m.find()) {
							Matcher nm = name.matcher(m.group(2));
							if (!nm.find() || nm.group(1).startsWith("android:")) continue;
							String t = m.group(1);
							// An item counts only when it has a type attribute: <item type="id"
							// name="x"/> gives id x, while style items without a type are skipped.
							if (t.equals("item")) {
								Matcher tm = itemType.matcher(m.group(2));
								if (!tm.find()) continue;
								t = tm.group(1);
							}
							if (t.endsWith("-array")) t = "array";
							// Both array tags share the type array. The key uses underscores, as R
							// fields do, and the value keeps the dotted name for public.xml.
							d.computeIfAbsent(t, k -> new HashMap<>()).put(nm.group(1).replace('.', '_'), nm.group(1));
						}
					}
				}
			}
		}
		return d;
	}

	static void copyTree(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) return;
		try (var walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path out = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(out);
				else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static void deleteTree(Path p) throws IOException {
		if (!Files.exists(p)) return;
		try (var walk = Files.walk(p)) {
			// Reverse path order puts children before their parents, so each directory is already
			// empty when its delete runs. A failed delete only returns false and is not checked.
			walk.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
		}
	}
}
