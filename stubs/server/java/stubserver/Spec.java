/*
 * Part of the stand-in for the kcool enterprise server (not the real server): the reply engine.
 * Each SOAP method is one spec in methods.txt: a line "methodName items..." (lines that begin with
 * white space continue it, '#' starts a comment line). Items run in order and write the reply:
 *   NAME  NAME*  NAME=expr  NAME*=expr   an element; a bare NAME is @NAME; '*' = value in CDATA
 *   NAME{items}                          an element holding more items (same record)
 *   NAME[ITEM:table conds]{items}        a list: one ITEM element per matching record (NAME "_": no
 *                                        element around the items)
 *   +table{F=expr ..}  +table/expr{..}   insert a record (one per value of the comma list expr,
 *                                        &it = the value); the record becomes the current one
 *   =table(conds){F=expr ..}             update the matching records (the first becomes current)
 *   -table(conds)                        delete the matching records
 *   ^table(conds){F=expr ..}             toggle: delete the matching records, or insert one
 *   @table(conds)                        select the first matching record as the current one
 *   ?expr{items}                         run items only when expr is neither "", "0" nor "false"
 *   <expr                                write expr as it is (a reply that is not XML)
 * conds: FIELD=expr (equal; skipped when expr is ""), FIELD==expr (equal, also ""), FIELD!=expr,
 *   FIELD~expr (contains, ignoring case; skipped when ""), FIELD<expr, FIELD>expr (skipped when ""),
 *   FIELD%=expr (the field's comma list holds expr; skipped when ""), FIELD@=expr (expr's comma list
 *   holds the field), and :sort=[-]F (or [-]expr with brackets, evaluated on each record),
 *   :page=expr (from 1), :size=expr, :after=expr (start after the record with that key), :rev=1 (the
 *   page in reverse order).
 * expr: parts joined by '+'; a part is $param, @FIELD (current record, then the enclosing ones;
 *   @^F skips the current one), %FIELD (the calling user's record), #table(conds) (count),
 *   ?table(conds) ("1"/"0"), *table(conds).FIELD (the matching records' FIELD values, comma
 *   separated), &function(args), or a literal; then ">table.FIELD" looks a value up by
 *   key, and "|a=b|*=c" maps values. Functions: now, ms, date, ok(yes,no), session, url(path),
 *   store(base64,name), b64(name), len(base64), add(a,b), it, ext(name), if(a,b,c), eq(a,b,yes,no),
 *   uid, count(table), in(value,list,yes,no), names(userIds), list(a,b,..) (the non-empty ones,
 *   comma separated), sort(list) (sorted, no repeats), cdata(text) (raw CDATA for '<'),
 *   num(x), sum(list), max(list), initial(x) (first letter, upper case), qr(text) (a PNG of a QR code holding text, base64). "+table/expr" takes a comma list, or the JSON objects in expr,
 *   whose string fields are &it(name). List option ":tree=LIST.FK": each item holds LIST, the same
 *   list of the records whose FK is the item's key (recursively).
 * Macros: a line "def:NAME body" defines one, <<NAME|arg1|arg2>> uses it (\1, \2 = the args).
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Spec {
	// ---------------------------------------------------------------- model
	static class Item {
		char kind; // e element, g group, l list, + = - ^ @ actions, ? condition, < raw
		String name, item, table, expr;
		boolean cdata;
		List<String[]> conds = new ArrayList<>(); // {field, op, expr}
		List<String[]> assigns = new ArrayList<>();
		List<Item> children = new ArrayList<>();
	}

	static class Ctx {
		final Store store;
		final Map<String, String> params;
		final String base;
		String userId = "";
		String it = "";
		Map<String, String> itMap = new HashMap<>();
		final Deque<Map<String, String>> scopes = new ArrayDeque<>();
		Map<String, String> current;

		Ctx(Store store, Map<String, String> params, String base) {
			this.store = store;
			this.params = params;
			this.base = base;
		}
	}

	// ---------------------------------------------------------------- parser
	public static Map<String, List<Item>> parseFile(String text) {
		Map<String, List<Item>> m = new LinkedHashMap<>();
		Map<String, String> macros = new HashMap<>();
		StringBuilder cur = null;
		String name = null;
		for (String line : (text + "\nEND").split("\r?\n")) {
			if (line.trim().startsWith("#")) continue;
			if (!line.isEmpty() && !Character.isWhitespace(line.charAt(0))) {
				if (name != null && name.startsWith("def:")) macros.put(name.substring(4), cur.toString());
				else if (name != null) {
					try {
						m.put(name, new Spec(expand(cur.toString(), macros)).items((char) 0));
					} catch (RuntimeException e) {
						throw new IllegalArgumentException("spec " + name + ": " + e.getMessage(), e);
					}
				}
				String[] p = line.split("\\s+", 2);
				name = p[0];
				cur = new StringBuilder(p.length > 1 ? p[1] : "");
			} else if (cur != null) cur.append(' ').append(line.trim());
		}
		return m;
	}

	/** Macros: a line "def:NAME body" defines, "<<NAME|arg1|arg2>>" uses it (\\1, \\2 = the args). */
	private static String expand(String s, Map<String, String> macros) {
		for (int guard = 0; guard < 50; guard++) {
			int b = s.lastIndexOf("<<");
			if (b < 0) return s;
			int e = s.indexOf(">>", b);
			String[] a = s.substring(b + 2, e).split("\\|", -1);
			String body = macros.get(a[0]);
			if (body == null) throw new IllegalArgumentException("no macro " + a[0]);
			for (int i = a.length - 1; i >= 1; i--) body = body.replace("\\" + i, a[i]);
			s = s.substring(0, b) + body + s.substring(e + 2);
		}
		throw new IllegalArgumentException("macros nest too deep");
	}

	private final String s;
	private int pos;

	private Spec(String s) {
		this.s = s;
	}

	private void ws() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
	}

	private char peek() {
		return pos < s.length() ? s.charAt(pos) : 0;
	}

	private void expect(char c) {
		ws();
		if (peek() != c) throw new IllegalArgumentException("expected '" + c + "' at " + pos + " in: " + s);
		pos++;
	}

	private String name(boolean colon) {
		int b = pos;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || (colon && c == ':')) pos++;
			else break;
		}
		if (b == pos) throw new IllegalArgumentException("name expected at " + pos + " in: " + s);
		return s.substring(b, pos);
	}

	/** An expression: up to white space, or a closing bracket (or '{' when brace) outside brackets. */
	private String expr(boolean brace) {
		int b = pos, depth = 0;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (depth == 0 && (Character.isWhitespace(c) || c == ')' || c == ']' || c == '}' || (brace && c == '{'))) break;
			if (c == '(') depth++;
			if (c == ')') depth--;
			pos++;
		}
		return s.substring(b, pos);
	}

	List<Item> items(char end) {
		List<Item> list = new ArrayList<>();
		for (ws(); pos < s.length() && peek() != end; ws()) {
			Item it = new Item();
			char c = peek();
			if ("+=-^@".indexOf(c) >= 0) {
				pos++;
				it.kind = c;
				it.table = name(false);
				if (c == '+' && peek() == '/') {
					pos++;
					it.expr = expr(true);
				}
				if (c != '+') {
					expect('(');
					conds(it, ')');
				}
				if (c == '+' || c == '=' || c == '^') {
					expect('{');
					it.assigns.addAll(condList('}'));
					pos++;
				}
			} else if (c == '<') {
				pos++;
				it.kind = '<';
				it.expr = expr(false);
			} else if (c == '?') {
				pos++;
				it.kind = '?';
				it.expr = expr(true);
				expect('{');
				it.children = items('}');
				pos++;
			} else {
				it.name = name(true);
				if (peek() == '*') {
					it.cdata = true;
					pos++;
				}
				if (peek() == '=') {
					pos++;
					it.kind = 'e';
					it.expr = expr(false);
				} else if (peek() == '[') {
					pos++;
					it.kind = 'l';
					ws();
					it.item = name(false);
					expect(':');
					it.table = name(false);
					conds(it, ']');
					expect('{');
					it.children = items('}');
					pos++;
				} else if (peek() == '{') {
					pos++;
					it.kind = 'g';
					it.children = items('}');
					pos++;
				} else {
					it.kind = 'e';
					it.expr = "@" + it.name;
				}
			}
			list.add(it);
		}
		return list;
	}

	/** Conditions or assignments up to the closing character, which is consumed. */
	private void conds(Item it, char end) {
		it.conds.addAll(condList(end));
		pos++;
	}

	private List<String[]> condList(char end) {
		List<String[]> l = new ArrayList<>();
		for (ws(); pos < s.length() && peek() != end; ws()) {
			boolean opt = peek() == ':';
			if (opt) pos++;
			String f = (opt ? ":" : "") + name(false);
			String op = null;
			for (String o : new String[] {"==", "!=", "%=", "@=", "=", "~", "<", ">"})
				if (s.startsWith(o, pos)) {
					op = o;
					break;
				}
			if (op == null) throw new IllegalArgumentException("operator expected at " + pos + " in: " + s);
			pos += op.length();
			l.add(new String[] {f, op, expr(false)});
		}
		if (pos >= s.length()) throw new IllegalArgumentException("'" + end + "' expected in: " + s);
		return l;
	}

	private static final Map<String, List<String[]>> condCache = new HashMap<>();

	/** Parses "table(conds)" at run time (inside expressions). */
	static synchronized List<String[]> condsOf(String text) {
		return condCache.computeIfAbsent(text, t -> {
			Spec p = new Spec(t.substring(t.indexOf('(') + 1) + ")");
			return p.condList(')');
		});
	}

	// ---------------------------------------------------------------- running
	static void run(List<Item> items, Ctx ctx, StringBuilder out) {
		for (Item it : items) {
			switch (it.kind) {
				case 'e':
					element(out, it.name, eval(it.expr, ctx), it.cdata);
					break;
				case 'g':
					out.append('<').append(it.name).append('>');
					run(it.children, ctx, out);
					out.append("</").append(it.name).append('>');
					break;
				case 'l': {
					boolean wrap = !it.name.equals("_");
					if (wrap) out.append('<').append(it.name).append('>');
					items(it, select(ctx, it.table, it.conds), ctx, out);
					if (wrap) out.append("</").append(it.name).append('>');
					break;
				}
				case '<':
					out.append(eval(it.expr, ctx));
					break;
				case '?': {
					String v = eval(it.expr, ctx);
					if (!v.isEmpty() && !v.equals("0") && !v.equalsIgnoreCase("false")) run(it.children, ctx, out);
					break;
				}
				case '@':
					ctx.current = first(select(ctx, it.table, it.conds));
					break;
				case '-':
					ctx.store.table(it.table).rows.removeAll(select(ctx, it.table, it.conds));
					break;
				case '=': {
					List<Map<String, String>> rs = select(ctx, it.table, it.conds);
					for (String[] a : it.assigns) ctx.store.table(it.table).column(a[0]);
					for (Map<String, String> r : rs) assign(ctx, r, it.assigns);
					if (!rs.isEmpty()) ctx.current = rs.get(0);
					break;
				}
				case '^': {
					List<Map<String, String>> rs = select(ctx, it.table, it.conds);
					if (!rs.isEmpty()) ctx.store.table(it.table).rows.removeAll(rs);
					else {
						List<String[]> all = new ArrayList<>(it.conds);
						all.addAll(it.assigns);
						insert(ctx, it.table, all);
					}
					break;
				}
				case '+':
					if (it.expr == null) insert(ctx, it.table, it.assigns);
					else
						for (Map<String, String> v : values(eval(it.expr, ctx))) {
							ctx.itMap = v;
							ctx.it = v.get("");
							insert(ctx, it.table, it.assigns);
						}
					break;
				default:
					throw new IllegalStateException("kind " + it.kind);
			}
		}
	}

	/** The items of a list; with ":tree=LIST.FK" each item holds LIST with its children (FK = its key). */
	private static void items(Item it, List<Map<String, String>> rows, Ctx ctx, StringBuilder out) {
		String tree = null;
		for (String[] c : it.conds)
			if (c[0].equals(":tree")) tree = c[2];
		for (Map<String, String> r : rows) {
			ctx.scopes.push(r);
			out.append('<').append(it.item).append('>');
			run(it.children, ctx, out);
			if (tree != null) {
				String[] t = tree.split("\\.");
				String key = ctx.store.table(it.table).key();
				List<Map<String, String>> kids = new ArrayList<>();
				for (Map<String, String> k : ctx.store.table(it.table).rows)
					if (r.get(key).equals(k.get(t[1]))) kids.add(k);
				out.append('<').append(t[0]).append('>');
				items(it, kids, ctx, out);
				out.append("</").append(t[0]).append('>');
			}
			out.append("</").append(it.item).append('>');
			ctx.scopes.pop();
		}
	}

	/** A comma list (each value as "" -> value), or the string fields of each JSON object in the text. */
	static List<Map<String, String>> values(String v) {
		List<Map<String, String>> l = new ArrayList<>();
		if (v.trim().startsWith("{") || v.trim().startsWith("[")) {
			java.util.regex.Matcher o = java.util.regex.Pattern.compile("\\{[^{}]*\\}").matcher(v);
			while (o.find()) {
				Map<String, String> m = new HashMap<>();
				java.util.regex.Matcher f = java.util.regex.Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.a-z]+)").matcher(o.group());
				while (f.find()) m.put(f.group(1), f.group(3) != null ? f.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : f.group(2));
				m.put("", o.group());
				l.add(m);
			}
		} else
			for (String x : v.split(","))
				if (!x.trim().isEmpty()) l.add(new HashMap<>(Map.of("", x.trim())));
		return l;
	}

	private static void insert(Ctx ctx, String table, List<String[]> assigns) {
		Map<String, String> vals = new LinkedHashMap<>();
		for (String[] a : assigns) vals.put(a[0], eval(a[2], ctx));
		ctx.current = ctx.store.table(table).insert(vals);
	}

	private static void assign(Ctx ctx, Map<String, String> r, List<String[]> assigns) {
		ctx.scopes.push(r);
		Map<String, String> vals = new LinkedHashMap<>();
		for (String[] a : assigns) vals.put(a[0], eval(a[2], ctx));
		ctx.scopes.pop();
		r.putAll(vals);
	}

	static List<Map<String, String>> select(Ctx ctx, String table, List<String[]> conds) {
		Store.Table t = ctx.store.table(table);
		List<Map<String, String>> out = new ArrayList<>();
		String sort = null, page = "", size = "", after = "";
		boolean rev = false;
		List<String[]> tests = new ArrayList<>();
		for (String[] c : conds) {
			if (c[0].equals(":sort")) sort = c[2];
			else if (c[0].equals(":page")) page = eval(c[2], ctx);
			else if (c[0].equals(":size")) size = eval(c[2], ctx);
			else if (c[0].equals(":after")) after = eval(c[2], ctx);
			else if (c[0].equals(":rev")) rev = true;
			else if (c[0].equals(":tree")) continue;
			else tests.add(new String[] {c[0], c[1], eval(c[2], ctx)});
		}
		rows:
		for (Map<String, String> r : t.rows) {
			for (String[] c : tests) {
				String f = r.getOrDefault(c[0], ""), v = c[2];
				boolean ok;
				switch (c[1]) {
					case "=": ok = v.isEmpty() || f.equals(v); break;
					case "==": ok = f.equals(v); break;
					case "!=": ok = !f.equals(v); break;
					case "~": ok = v.isEmpty() || f.toLowerCase().contains(v.toLowerCase()); break;
					case "<": ok = v.isEmpty() || compare(f, v) < 0; break;
					case ">": ok = v.isEmpty() || compare(f, v) > 0; break;
					case "%=": ok = v.isEmpty() || Arrays.asList(f.split(",")).contains(v); break;
					default: ok = Arrays.asList(v.split(",")).contains(f); break;
				}
				if (!ok) continue rows;
			}
			out.add(r);
		}
		if (sort != null) {
			boolean desc = sort.startsWith("-");
			String f = desc ? sort.substring(1) : sort;
			Comparator<Map<String, String>> cmp = (a, b) -> compare(sortKey(ctx, a, f), sortKey(ctx, b, f));
			out.sort(desc ? cmp.reversed() : cmp);
		}
		if (!after.isEmpty()) {
			for (int i = 0; i < out.size(); i++)
				if (after.equals(out.get(i).get(t.key()))) {
					out = new ArrayList<>(out.subList(i + 1, out.size()));
					break;
				}
		}
		int n = toInt(size, 0);
		if (n > 0) {
			int from = Math.max(0, toInt(page, 1) - 1) * n;
			out = from >= out.size() ? new ArrayList<>() : new ArrayList<>(out.subList(from, Math.min(out.size(), from + n)));
		}
		if (rev) Collections.reverse(out);
		return out;
	}

	/** The sort key of a record: its field F, or an expression (one with brackets) evaluated on it. */
	private static String sortKey(Ctx ctx, Map<String, String> r, String f) {
		if (f.indexOf('(') < 0) return r.getOrDefault(f, "");
		ctx.scopes.push(r);
		try {
			return eval(f, ctx);
		} finally {
			ctx.scopes.pop();
		}
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- expressions
	static String eval(String e, Ctx ctx) {
		if (e == null) return "";
		List<String> parts = split(e, '+');
		if (parts.size() == 1) return part(e, ctx);
		StringBuilder b = new StringBuilder();
		for (String p : parts) b.append(part(p, ctx));
		return b.toString();
	}

	private static String part(String p, Ctx ctx) {
		List<String> maps = split(p, '|');
		List<String> joins = split(maps.get(0), '>');
		String v = atom(joins.get(0), ctx);
		for (int i = 1; i < joins.size(); i++) {
			String j = joins.get(i);
			int dot = j.indexOf('.');
			Map<String, String> r = ctx.store.table(j.substring(0, dot)).byKey(v);
			v = r == null ? "" : r.getOrDefault(j.substring(dot + 1), "");
		}
		for (int i = 1; i < maps.size(); i++) {
			String m = maps.get(i);
			int eq = m.indexOf('=');
			String k = m.substring(0, eq);
			if (k.equals(v) || k.equals("*")) return atom(m.substring(eq + 1), ctx);
		}
		return v;
	}

	/** Splits on c outside parentheses. */
	static List<String> split(String s, char c) {
		List<String> l = new ArrayList<>();
		int depth = 0, b = 0;
		for (int i = 0; i < s.length(); i++) {
			char x = s.charAt(i);
			if (x == '(') depth++;
			else if (x == ')') depth--;
			else if (x == c && depth == 0) {
				l.add(s.substring(b, i));
				b = i + 1;
			}
		}
		l.add(s.substring(b));
		return l;
	}

	private static String atom(String a, Ctx ctx) {
		if (a.isEmpty()) return "";
		char c = a.charAt(0);
		String rest = a.substring(1);
		switch (c) {
			case '$':
				return ctx.params.getOrDefault(rest, "") == null ? "" : ctx.params.getOrDefault(rest, "");
			case '@': {
				boolean skip = rest.startsWith("^");
				if (skip) rest = rest.substring(1);
				List<Map<String, String>> chain = new ArrayList<>(ctx.scopes);
				if (ctx.current != null) chain.add(ctx.current);
				Iterator<Map<String, String>> i = chain.iterator();
				if (skip && i.hasNext()) i.next();
				while (i.hasNext()) {
					Map<String, String> r = i.next();
					if (r.containsKey(rest)) return r.get(rest);
				}
				return "";
			}
			case '%': {
				Map<String, String> u = ctx.store.table("users").byKey(ctx.userId);
				return u == null ? "" : u.getOrDefault(rest, "");
			}
			case '#':
			case '?': {
				String table = rest.substring(0, rest.indexOf('('));
				int n = select(ctx, table, condsOf(rest.substring(0, matching(rest, rest.indexOf('(')) + 1))).size();
				return c == '#' ? String.valueOf(n) : n > 0 ? "1" : "0";
			}
			case '*': {
				int close = matching(rest, rest.indexOf('('));
				String table = rest.substring(0, rest.indexOf('(')), field = rest.substring(close + 2);
				StringBuilder b = new StringBuilder();
				for (Map<String, String> r : select(ctx, table, condsOf(rest.substring(0, close + 1))))
					b.append(b.length() > 0 ? "," : "").append(r.getOrDefault(field, ""));
				return b.toString();
			}
			case '&':
				return fn(rest, ctx);
			default:
				return a;
		}
	}

	private static int matching(String s, int open) {
		int depth = 0;
		for (int i = open; i < s.length(); i++) {
			if (s.charAt(i) == '(') depth++;
			else if (s.charAt(i) == ')' && --depth == 0) return i;
		}
		throw new IllegalArgumentException("unbalanced: " + s);
	}

	private static String fn(String f, Ctx ctx) {
		String name = f, argText = "";
		int p = f.indexOf('(');
		if (p >= 0) {
			name = f.substring(0, p);
			argText = f.substring(p + 1, f.lastIndexOf(')'));
		}
		List<String> args = new ArrayList<>();
		if (p >= 0)
			for (String a : split(argText, ',')) args.add(eval(a, ctx));
		switch (name) {
			case "now": return now();
			case "ms": return String.valueOf(System.currentTimeMillis());
			case "date": return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			case "ok": return ctx.current != null ? (args.isEmpty() ? "success" : args.get(0)) : (args.size() < 2 ? "failure" : args.get(1));
			case "session": return ctx.current == null ? "" : ctx.store.newSession(first(ctx.current));
			case "url": return url(ctx.base, args.get(0));
			case "store": return ctx.store.putFile(args.size() > 1 ? args.get(1) : "file", decode(args.get(0)));
			case "b64": {
				byte[] b = ctx.store.file(args.get(0));
				return b == null ? "" : Base64.getEncoder().encodeToString(b);
			}
			case "len": return String.valueOf(decode(args.get(0)).length);
			case "add": return String.valueOf(toInt(args.get(0), 0) + toInt(args.get(1), 0));
			case "it": return args.isEmpty() ? ctx.it : ctx.itMap.getOrDefault(args.get(0), "");
			case "cdata": return "<![CDATA[" + args.get(0).replace("]]>", "]]]]><![CDATA[>") + "]]>";
			case "num": {
				try {
					return String.valueOf(Double.parseDouble(args.get(0).trim()));
				} catch (RuntimeException e) {
					return "0";
				}
			}
			case "sum":
			case "max": {
				double t = 0;
				for (String x : args.get(0).split(","))
					try {
						double d = Double.parseDouble(x.trim());
						t = name.equals("sum") ? t + d : Math.max(t, d);
					} catch (RuntimeException e) {
						// not a number: left out
					}
				return String.valueOf(t);
			}
			case "uid": return ctx.userId;
			case "qr": return Base64.getEncoder().encodeToString(qr(args.get(0)));
			case "initial": return args.get(0).isEmpty() ? "#" : args.get(0).substring(0, 1).toUpperCase();
			case "ext": {
				String n = args.get(0);
				return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1).toLowerCase() : "";
			}
			case "if": {
				String v = args.get(0);
				return !v.isEmpty() && !v.equals("0") && !v.equalsIgnoreCase("false") ? args.get(1) : args.size() > 2 ? args.get(2) : "";
			}
			case "eq": return args.get(0).equals(args.get(1)) ? args.get(2) : args.size() > 3 ? args.get(3) : "";
			case "count": return String.valueOf(ctx.store.table(args.get(0)).rows.size());
			case "sort": return String.join(",", new TreeSet<>(values(args.get(0)).stream().map(m -> m.get("")).toList()));
			case "list": {
				StringBuilder b = new StringBuilder();
				for (String x : args)
					if (!x.isEmpty()) b.append(b.length() > 0 ? "," : "").append(x);
				return b.toString();
			}
			case "in": return Arrays.asList(args.get(1).split(",")).contains(args.get(0)) ? arg(args, 2, "1") : arg(args, 3, "");
			case "names": {
				StringBuilder b = new StringBuilder();
				for (String id : args.get(0).split(",")) {
					Map<String, String> u = ctx.store.table("users").byKey(id.trim());
					if (u != null) b.append(b.length() > 0 ? "," : "").append(u.get("USERNAME"));
				}
				return b.toString();
			}
			default: throw new IllegalArgumentException("no function " + name);
		}
	}

	// ---------------------------------------------------------------- helpers
	private static String arg(List<String> args, int i, String def) {
		return args.size() > i ? args.get(i) : def;
	}

	static byte[] decode(String b64) {
		try {
			return Base64.getMimeDecoder().decode(b64 == null ? "" : b64.trim());
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** A PNG (200 x 200, black on white) of a QR code holding text, drawn by ZXing. */
	static byte[] qr(String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (WriterException | IOException e) {
			throw new IllegalArgumentException("qr: " + e.getMessage(), e);
		}
	}

	/** A stored file's name as a URL of this server; URLs stay as they are. */
	static String url(String base, String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
		return base + "/files/" + path;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String first(Map<String, String> r) {
		return r == null || r.isEmpty() ? "" : r.values().iterator().next();
	}

	static <T> T first(List<T> l) {
		return l.isEmpty() ? null : l.get(0);
	}

	static void element(StringBuilder out, String name, String v, boolean cdata) {
		out.append('<').append(name).append('>');
		if (v == null) v = "";
		if (!v.isEmpty() && (cdata || v.indexOf('<') >= 0 || v.indexOf('>') >= 0))
			out.append("<![CDATA[").append(v.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
		else out.append(v.replace("&", "&amp;"));
		out.append("</").append(name).append('>');
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
