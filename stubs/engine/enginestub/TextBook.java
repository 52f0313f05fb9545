// Stand-in for the native reading engine (libxekdpkmercepub): the plain-text document model that
// every *Wrapper shadow in this package shares. A book file is read as text and laid out in lines
// on a fixed page box (in points), a fixed number of lines to a page. Handles are fake: the
// document number in the high 32 bits, the page in bits 12-31, a line slot (1-based) in bits 0-11.
package enginestub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TextBook {
	static final float W = 420, H = 595, MARGIN = 36, FONT = 16, LINE = 26;
	static final int LINES = 20;
	static final Pattern HEADING = Pattern.compile(
			"^(第[0-9零一二三四五六七八九十百千〇两]+[章节回卷部篇集]|(Chapter|CHAPTER|Part|PART)\\s+\\S+).{0,40}$");
	// A line "[video:name.mp4]" is a video embedded in the page: the file of that name beside the book.
	static final Pattern VIDEO = Pattern.compile("^\\[video:([^/\\\\\\]]+)\\]$");
	private static final Map<Long, TextBook> BOOKS = new ConcurrentHashMap<Long, TextBook>();
	private static final AtomicLong NEXT = new AtomicLong(1);

	final String path;
	final String text;
	final String title;
	final List<int[]> lines = new ArrayList<int[]>();
	final List<Integer> headings = new ArrayList<Integer>();
	private final Map<String, byte[]> parts = new HashMap<String, byte[]>();

	private TextBook(String path, String text) {
		this.path = path;
		this.text = text;
		this.title = titleOf(text);
		float width = W - 2 * MARGIN;
		int start = 0;
		for (String para : text.split("\n", -1)) {
			if (HEADING.matcher(para.trim()).matches()) {
				headings.add(lines.size());
			}
			int from = start, end = start + para.length();
			float x = 0;
			for (int i = start; i < end; i++) {
				float w = charWidth(text.charAt(i));
				if (x + w > width && i > from) {
					lines.add(new int[] { from, i });
					from = i;
					x = 0;
				}
				x += w;
			}
			lines.add(new int[] { from, end });
			start = end + 1;
		}
	}

	// Reads a book as text; null when the file is missing or is not text in that charset.
	static String read(String path, Charset cs) {
		try {
			String s = cs.newDecoder().decode(ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()))).toString();
			return s.replace("\uFEFF", "").replace("\r", "").replace('\t', ' ');
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	// The first line that is not blank.
	static String titleOf(String text) {
		for (String para : text.split("\n")) {
			if (para.trim().length() > 0) {
				return para.trim();
			}
		}
		return "";
	}

	static long open(String path, String text) {
		long h = NEXT.getAndIncrement() << 32;
		BOOKS.put(h, new TextBook(path, text));
		return h;
	}

	static TextBook get(long handle) {
		return handle == 0 ? null : BOOKS.get(handle & 0xFFFFFFFF00000000L);
	}

	static void close(long handle) {
		BOOKS.remove(handle & 0xFFFFFFFF00000000L);
	}

	static long handle(long doc, int page, int slot) {
		return (doc & 0xFFFFFFFF00000000L) | ((long) page << 12) | slot;
	}

	static int pageOf(long handle) {
		return (int) (handle >>> 12) & 0xFFFFF;
	}

	static int slotOf(long handle) {
		return (int) handle & 0xFFF;
	}

	static float charWidth(char c) {
		return c < 0x1100 ? FONT * 0.6f : FONT;
	}

	// The text cut at its headings (chapters); what comes before the second heading is the first.
	List<String> chapters() {
		List<String> parts = new ArrayList<String>();
		int from = 0;
		for (int i = 1; i < headings.size(); i++) {
			parts.add(text.substring(from, lines.get(headings.get(i))[0]));
			from = lines.get(headings.get(i))[0];
		}
		parts.add(text.substring(from));
		return parts;
	}

	int pageCount() {
		return (lines.size() + LINES - 1) / LINES;
	}

	boolean hasPage(int page) {
		return page >= 1 && page <= pageCount();
	}

	int firstLine(int page) {
		return (page - 1) * LINES;
	}

	int endLine(int page) {
		return Math.min(lines.size(), page * LINES);
	}

	int pageOfLine(int line) {
		return line / LINES + 1;
	}

	int pageStart(int page) {
		return lines.get(firstLine(page))[0];
	}

	int pageEnd(int page) {
		return page < pageCount() ? pageStart(page + 1) : text.length();
	}

	int pageOfPos(long pos) {
		return pageOfLine(lineOfPos(pos));
	}

	// Paragraph number of a text position, and where a paragraph starts.
	int paraOf(int pos) {
		int n = 0;
		for (int i = text.indexOf('\n'); i >= 0 && i < pos; i = text.indexOf('\n', i + 1)) {
			n++;
		}
		return n;
	}

	int paraStart(int para) {
		int pos = 0;
		for (int n = 0; n < para && pos >= 0; n++) {
			pos = text.indexOf('\n', pos);
			pos = pos < 0 ? -1 : pos + 1;
		}
		return pos < 0 ? text.length() : pos;
	}

	int lineOfPos(long pos) {
		int i = 0;
		while (i + 1 < lines.size() && lines.get(i + 1)[0] <= pos) {
			i++;
		}
		return i;
	}

	// The line a handle's slot names, or -1 for none or an empty line.
	int lineOf(long handle) {
		int line = firstLine(pageOf(handle)) + slotOf(handle) - 1;
		return hasPage(pageOf(handle)) && slotOf(handle) > 0 && line < endLine(pageOf(handle)) && !empty(line) ? line : -1;
	}

	boolean empty(int line) {
		return lines.get(line)[0] == lines.get(line)[1];
	}

	String lineText(int line) {
		return text.substring(lines.get(line)[0], lines.get(line)[1]);
	}

	// The video file a line names, or null when the line is no video.
	File video(int line) {
		Matcher m = VIDEO.matcher(lineText(line).trim());
		return m.matches() ? new File(new File(path).getParentFile(), m.group(1)) : null;
	}

	// The whole paragraph a line belongs to.
	String paragraph(int line) {
		int ps = text.lastIndexOf('\n', lines.get(line)[0] - 1) + 1, pe = text.indexOf('\n', ps);
		return text.substring(ps, pe < 0 ? text.length() : pe);
	}

	float top(int line) {
		return MARGIN + (line % LINES) * LINE;
	}

	float bottom(int line) {
		return top(line) + FONT + 4;
	}

	// Left edge of every character of a line, and the right edge of the last one.
	float[] xs(int line) {
		String s = lineText(line);
		float[] x = new float[s.length() + 1];
		x[0] = MARGIN;
		for (int i = 0; i < s.length(); i++) {
			x[i + 1] = x[i] + charWidth(s.charAt(i));
		}
		return x;
	}

	void pageBox(int boxType, CommonRect r) {
		if (boxType == 2) {
			r.SetRectValue(MARGIN, MARGIN, W - MARGIN, H - MARGIN);
		} else {
			r.SetRectValue(0, 0, W, H);
		}
	}

	void lineBox(int line, CommonRect r) {
		float[] x = xs(line);
		r.SetRectValue(x[0], top(line), x[x.length - 1], bottom(line));
	}

	// One text code per line: the line's text, box and character centres.
	void textCode(int line, CxTextCodeInfo tc) {
		String s = lineText(line);
		float[] x = xs(line);
		tc.Newtext(s.toCharArray());
		tc.Setbox(x[0], top(line), x[x.length - 1], bottom(line));
		tc.Newcharmargins(s.length());
		for (int i = 0; i < s.length(); i++) {
			tc.charmargins[i] = (x[i] + x[i + 1]) / 2;
		}
		tc.xpos = x[0];
		tc.ypos = top(line) + FONT;
	}

	// {line, char} at a point of a page; with exact, only on a line's band.
	int[] hit(int page, double px, double py, boolean exact) {
		int best = -1;
		double dist = Double.MAX_VALUE;
		for (int i = firstLine(page); i < endLine(page); i++) {
			if (empty(i)) {
				continue;
			}
			double d = py < top(i) ? top(i) - py : py > bottom(i) ? py - bottom(i) : 0;
			if (d < dist) {
				dist = d;
				best = i;
			}
		}
		if (best < 0 || exact && dist > (LINE - FONT) / 2 + 1) {
			return null;
		}
		float[] x = xs(best);
		int ch = 0;
		while (ch < x.length - 2 && px >= x[ch + 1]) {
			ch++;
		}
		return new int[] { best, ch };
	}

	// Text from the character at (l, t) to the one at (r, b), with one rect for each line part (y up when flip).
	String textBetween(int page, double l, double t, double r, double b, List<CommonRect> rects, boolean flip) {
		int[] from = hit(page, l, flip ? H - t : t, false), to = hit(page, r, flip ? H - b : b, false);
		if (from == null || to == null) {
			return "";
		}
		int s = lines.get(from[0])[0] + from[1], e = lines.get(to[0])[0] + to[1];
		if (s > e) {
			int k = s;
			s = e;
			e = k;
		}
		addRects(page, s, e + 1, rects, flip);
		return text.substring(s, e + 1);
	}

	private void addRects(int page, int s, int e, List<CommonRect> rects, boolean flip) {
		for (int i = firstLine(page); i < endLine(page); i++) {
			int[] ln = lines.get(i);
			int a = Math.max(s, ln[0]), z = Math.min(e, ln[1]);
			if (a < z) {
				float[] x = xs(i);
				CommonRect rc = new CommonRect();
				rc.SetRectValue(x[a - ln[0]], flip ? H - bottom(i) : top(i), x[z - ln[0]], flip ? H - top(i) : bottom(i));
				rects.add(rc);
			}
		}
	}

	// Offsets of pattern in text[from, to).
	List<Integer> find(String pattern, boolean caseSensitive, int from, int to) {
		List<Integer> hits = new ArrayList<Integer>();
		for (int i = from; pattern != null && pattern.length() > 0 && i + pattern.length() <= to; i++) {
			if (text.regionMatches(!caseSensitive, i, pattern, 0, pattern.length())) {
				hits.add(i);
				i += pattern.length() - 1;
			}
		}
		return hits;
	}

	// Matches on one page as search results: rects (y up when flip), the paragraph, the match in it.
	List<CommonSearchResult> findInPage(int page, String pattern, boolean caseSensitive, boolean flip) {
		List<CommonSearchResult> res = new ArrayList<CommonSearchResult>();
		if (!hasPage(page)) {
			return res;
		}
		for (int at : find(pattern, caseSensitive, lines.get(firstLine(page))[0], lines.get(endLine(page) - 1)[1])) {
			List<CommonRect> rects = new ArrayList<CommonRect>();
			addRects(page, at, at + pattern.length(), rects, flip);
			CommonSearchResult r = new CommonSearchResult();
			r.Newrects(rects.size());
			for (CommonRect rc : rects) {
				r.Setrects(rc.left, rc.top, rc.right, rc.bottom);
			}
			int ps = text.lastIndexOf('\n', at) + 1, pe = text.indexOf('\n', at);
			r.Newtext(text.substring(ps, pe < 0 ? text.length() : pe).toCharArray());
			r.matchBegin = at - ps;
			r.matchLength = pattern.length();
			res.add(r);
		}
		return res;
	}

	// Draws a page's lines on the bitmap; clip is the page area (in points) the bitmap shows.
	boolean render(Bitmap bmp, int page, CommonRect clip, boolean flip) {
		if (bmp == null || !hasPage(page)) {
			return false;
		}
		float l = 0, t = 0, r = W, b = H;
		if (clip != null && clip.left != clip.right && clip.top != clip.bottom) {
			l = Math.min(clip.left, clip.right);
			r = Math.max(clip.left, clip.right);
			t = flip ? H - Math.max(clip.top, clip.bottom) : Math.min(clip.top, clip.bottom);
			b = flip ? H - Math.min(clip.top, clip.bottom) : Math.max(clip.top, clip.bottom);
		}
		float s = Math.min(bmp.getWidth() / (r - l), bmp.getHeight() / (b - t));
		Canvas c = new Canvas(bmp);
		c.scale(s, s);
		c.translate(-l, -t);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.BLACK);
		p.setTextSize(FONT);
		p.setTypeface(Typeface.MONOSPACE);
		for (int i = firstLine(page); i < endLine(page); i++) {
			if (!empty(i)) {
				c.drawText(lineText(i), MARGIN, top(i) + FONT, p);
			}
		}
		return true;
	}

	// A page drawn on white at the page box size, as PNG bytes (the cover picture).
	byte[] png(int page) {
		Bitmap bmp = Bitmap.createBitmap((int) W, (int) H, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		render(bmp, page, null, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// Extension parts (the reading data) go to a file beside the book on Save.
	synchronized void setPart(String id, byte[] data) {
		parts.put(id, data);
	}

	synchronized byte[] getPart(String id) {
		byte[] data = parts.get(id);
		try {
			File f = new File(path + "." + id);
			return data != null || !f.isFile() ? data : Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	synchronized boolean save() {
		try {
			for (Map.Entry<String, byte[]> e : parts.entrySet()) {
				Files.write(new File(path + "." + e.getKey()).toPath(), e.getValue());
			}
			parts.clear();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
