/*
 * Part of the stand-in for the kcool enterprise server (not the real server): the records, kept in
 * memory, loaded at start from one TAB-separated file per table (first line = column names, first
 * column = key), plus the stored files (the data folder's files/ directory and the uploads).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class Store {
	final File dir;
	final Map<String, Table> tables = new TreeMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	private int counter = 1;
	static final java.util.concurrent.atomic.AtomicLong SEQ = new java.util.concurrent.atomic.AtomicLong(100000);

	Store(File dir) throws IOException {
		this.dir = dir;
		File[] fs = dir.listFiles();
		if (fs != null)
			for (File f : fs)
				if (f.isFile() && f.getName().endsWith(".tsv")) {
					String name = f.getName().substring(0, f.getName().length() - 4);
					tables.put(name, Table.parse(name, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
				}
	}

	public synchronized Table table(String name) {
		return tables.computeIfAbsent(name, n -> new Table(n, new ArrayList<>(List.of("ID"))));
	}

	synchronized String newSession(String userId) {
		String sid = "S" + Long.toHexString(System.nanoTime()) + (counter++);
		sessions.put(sid, userId);
		return sid;
	}

	/** A stored file: an upload, or a file of the data folder's files/ directory. */
	synchronized byte[] file(String name) {
		if (name == null || name.isEmpty()) return null;
		byte[] b = uploads.get(name);
		if (b != null) return b;
		File f = new File(new File(dir, "files"), name);
		try {
			if (f.isFile() && f.getCanonicalPath().startsWith(new File(dir, "files").getCanonicalPath())) return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	synchronized String putFile(String name, byte[] data) {
		String clean = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
		String stored = "up" + (counter++) + "_" + (clean.isEmpty() ? "file" : clean);
		uploads.put(stored, data);
		return stored;
	}

	/** One table: columns in order, rows as maps; the first column is the key. */
	public static class Table {
		final String name;
		final List<String> cols;
		/** Copy-on-write, so the rows can be walked while a request adds or removes one. */
		final List<Map<String, String>> rows = new java.util.concurrent.CopyOnWriteArrayList<>();

		Table(String name, List<String> cols) {
			this.name = name;
			this.cols = cols;
		}

		static Table parse(String name, String text) {
			String[] lines = text.split("\r?\n");
			Table t = new Table(name, new ArrayList<>(Arrays.asList(lines[0].split("\t", -1))));
			for (int i = 1; i < lines.length; i++) {
				if (lines[i].isEmpty() || lines[i].startsWith("#")) continue;
				String[] v = lines[i].split("\t", -1);
				Map<String, String> r = new LinkedHashMap<>();
				for (int c = 0; c < t.cols.size(); c++) r.put(t.cols.get(c), c < v.length ? v[c].replace("\\n", "\n") : "");
				t.rows.add(r);
			}
			return t;
		}

		public String key() {
			return cols.get(0);
		}

		public Map<String, String> byKey(String id) {
			if (id == null) return null;
			for (Map<String, String> r : rows)
				if (id.equals(r.get(key()))) return r;
			return null;
		}

		/** New keys come from one sequence for all tables (from 100001), so a key names one record. */
		String nextId() {
			return String.valueOf(SEQ.incrementAndGet());
		}

		/** Adds a row: missing columns are "", a missing key gets the next number. */
		public Map<String, String> insert(Map<String, String> values) {
			Map<String, String> r = new LinkedHashMap<>();
			for (String c : cols) r.put(c, "");
			for (Map.Entry<String, String> e : values.entrySet()) {
				column(e.getKey());
				r.put(e.getKey(), e.getValue());
			}
			if (r.get(key()) == null || r.get(key()).isEmpty()) r.put(key(), nextId());
			rows.add(r);
			return r;
		}

		/** Adds a column (as "" in every row) unless the table has it. */
		void column(String c) {
			if (cols.contains(c)) return;
			cols.add(c);
			for (Map<String, String> r : rows) r.put(c, "");
		}

		public List<Map<String, String>> rows() {
			return rows;
		}
	}
}
