// Stand-in for the native reading engine (libxekdpkmercepub): CEBXStructureDocWrapper's natives, the
// reflow view of the TextBook its handle names. A flow position is (paragraph, character in it); a
// reflowed page is a run of rows: every paragraph wrapped to the display width at the render scale
// (an empty paragraph is one row), as many rows as the display height holds.
package enginestub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderOption;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CEBXStructureDocWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXStructureDocWrapper {
	@RealObject
	private CEBXStructureDocWrapper real;
	private int color = Color.BLACK;

	private TextBook book() {
		long h = ReflectionHelpers.getField(real, "mhandle");
		return TextBook.get(h);
	}

	// Text offset of a flow position; (-1, -1) is the document end.
	private static int offset(TextBook b, CxFlowPosition p) {
		return p.paraIndex < 0 ? b.text.length() : Math.min(b.text.length(), b.paraStart(p.paraIndex) + Math.max(0, p.elemIndex));
	}

	private static boolean toFlow(TextBook b, int off, CxFlowPosition p) {
		p.paraIndex = b.paraOf(off);
		p.elemIndex = off - b.paraStart(p.paraIndex);
		return true;
	}

	// Length of a paragraph, or -1 past the last one.
	private static int paraLength(TextBook b, int para) {
		if (para > b.paraOf(b.text.length())) {
			return -1;
		}
		int s = b.paraStart(para), e = b.text.indexOf('\n', s);
		return (e < 0 ? b.text.length() : e) - s;
	}

	@Implementation
	protected boolean IsEmpty() {
		return book() == null;
	}

	@Implementation
	protected boolean SetTextColor(int a, int r, int g, int b) {
		color = Color.argb(a, r, g, b);
		return true;
	}

	// The character at a point of a fixed page.
	@Implementation
	protected boolean GetFlowPosition(CxFixedPosition fixed, CxFlowPosition flow) {
		TextBook b = book();
		int[] at = b == null || !b.hasPage((int) fixed.pagenum) ? null : b.hit((int) fixed.pagenum, fixed.xpos, fixed.ypos, false);
		return at != null && toFlow(b, b.lines.get(at[0])[0] + at[1], flow);
	}

	// A character of a text ref (line slot) of a fixed page.
	@Implementation
	protected boolean GetFlowPosition(long page, CxGRefElemPos pos, CxFlowPosition flow) {
		TextBook b = book();
		int line = b == null ? -1 : b.lineOf(TextBook.handle(0, (int) page, (int) pos.grefID));
		return line >= 0 && toFlow(b, b.lines.get(line)[0] + pos.charIndex, flow);
	}

	@Implementation
	protected boolean GetFixedPosition(CxFlowPosition flow, CxFixedPosition fixed) {
		TextBook b = book();
		if (b == null) {
			return false;
		}
		int off = offset(b, flow), line = b.lineOfPos(off);
		fixed.pagenum = b.pageOfLine(line);
		fixed.xpos = b.xs(line)[Math.min(off - b.lines.get(line)[0], b.lineText(line).length())];
		fixed.ypos = b.top(line);
		return true;
	}

	// The page, with the text ref (line slot) and character in it.
	@Implementation
	protected long GetFixedPosition(CxFlowPosition flow, CxGRefElemPos pos) {
		TextBook b = book();
		if (b == null) {
			return 0;
		}
		int off = offset(b, flow), line = b.lineOfPos(off);
		pos.grefID = line % TextBook.LINES + 1;
		pos.charIndex = off - b.lines.get(line)[0];
		return b.pageOfLine(line);
	}

	@Implementation
	protected boolean GetNextFlowPosition(CxFlowPosition p) {
		TextBook b = book();
		if (b == null || p.paraIndex < 0) {
			return false;
		}
		if (p.elemIndex + 1 < paraLength(b, p.paraIndex)) {
			p.elemIndex++;
			return true;
		}
		if (paraLength(b, p.paraIndex + 1) < 0) {
			return false;
		}
		p.paraIndex++;
		p.elemIndex = 0;
		return true;
	}

	@Implementation
	protected boolean GetPreviousFlowPosition(CxFlowPosition p) {
		TextBook b = book();
		if (b == null || p.paraIndex < 0 || p.paraIndex == 0 && p.elemIndex <= 0) {
			return false;
		}
		if (p.elemIndex > 0) {
			p.elemIndex--;
		} else {
			p.paraIndex--;
			p.elemIndex = Math.max(0, paraLength(b, p.paraIndex) - 1);
		}
		return true;
	}

	@Implementation
	protected String GetTextContent(CxFlowPosition from, CxFlowPosition to) {
		TextBook b = book();
		return b == null ? null : b.text.substring(Math.min(offset(b, from), offset(b, to)), Math.max(offset(b, from), offset(b, to)));
	}

	// A page of rows: with topalign 1 the row of posbase sits baseypos down the page (0: the page
	// starts there; a page height: the page ends just before it); with topalign 2 the page starts there.
	@Implementation
	protected boolean RenderOnBitmap(Bitmap bitmap, CxFlowRenderOption option, CxFlowRenderResult result) {
		TextBook b = book();
		if (b == null || bitmap == null) {
			return false;
		}
		float s = option.scale > 0 ? (float) option.scale : 1f, lh = TextBook.LINE * s;
		List<int[]> rows = rows(b, option.dispbox.right - option.dispbox.left, s);
		int off = offset(b, option.posbase), base = 0;
		while (base + 1 < rows.size() && rows.get(base + 1)[0] <= off) {
			base++;
		}
		int count = Math.max(1, (int) ((option.dispbox.bottom - option.dispbox.top) / lh));
		int first = option.topalign == 2 ? base : Math.max(0, base - (int) (option.baseypos / lh));
		int last = Math.min(rows.size(), first + count);
		if (!option.measureonly) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(color);
			p.setTextSize(TextBook.FONT * s);
			p.setTypeface(Typeface.MONOSPACE);
			Canvas c = new Canvas(bitmap);
			for (int i = first; i < last; i++) {
				c.drawText(b.text.substring(rows.get(i)[0], rows.get(i)[1]), option.dispbox.left,
						option.dispbox.top + (i - first) * lh + TextBook.FONT * s, p);
			}
		}
		result.rowcount = last - first;
		toFlow(b, rows.get(first)[0], result.posstart);
		toFlow(b, last < rows.size() ? rows.get(last)[0] : b.text.length(), result.posend);
		result.docbegin = first == 0;
		result.docend = last >= rows.size();
		return true;
	}

	// Rows of the whole text, [start, end) offsets.
	private static List<int[]> rows(TextBook b, float width, float scale) {
		List<int[]> rows = new ArrayList<int[]>();
		int start = 0;
		for (String para : b.text.split("\n", -1)) {
			int from = start, end = start + para.length();
			float x = 0;
			for (int i = start; i < end; i++) {
				float w = TextBook.charWidth(b.text.charAt(i)) * scale;
				if (x + w > width && i > from) {
					rows.add(new int[] { from, i });
					from = i;
					x = 0;
				}
				x += w;
			}
			rows.add(new int[] { from, end });
			start = end + 1;
		}
		return rows;
	}
}
