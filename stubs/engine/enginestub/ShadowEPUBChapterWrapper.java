// Stand-in for the native reading engine (libxekdpkmercepub): a chapter of an EPUB book.
// A page lookup fills the layout result (ret 0, page count, 1-based page, percent and the reflow
// position of the page start) and answers the page handle, or 0 with ret 1.
package enginestub;

import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EbChapterInfo;
import com.galvovex.epubkit.EbParseLayoutResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = EPUBChapterWrapper.class, isInAndroidSdk = false)
public class ShadowEPUBChapterWrapper {
	@RealObject
	private EPUBChapterWrapper real;

	private long chapter() {
		return ReflectionHelpers.getField(real, "chapter");
	}

	private long page(int pageNo, EbParseLayoutResult r) {
		TextBook book = TextBook.get(chapter());
		if (book == null || !book.hasPage(pageNo)) {
			r.ret = 1;
			return 0;
		}
		int start = book.pageStart(pageNo);
		r.ret = 0;
		r.pageCount = book.pageCount();
		r.pageNo = pageNo;
		r.percent = (float) pageNo / r.pageCount;
		r.paraIndex = book.paraOf(start);
		r.elemIndex = start - book.paraStart(r.paraIndex);
		return TextBook.handle(chapter(), pageNo, 0);
	}

	// -1 is the last page.
	@Implementation
	protected long nativeGetPageByPageNo(int pageno, EbParseLayoutResult layoutResult) {
		TextBook book = TextBook.get(chapter());
		return page(pageno == -1 && book != null ? book.pageCount() : pageno, layoutResult);
	}

	@Implementation
	protected long nativeGetPageByPercent(float percent, EbParseLayoutResult layoutResult) {
		TextBook book = TextBook.get(chapter());
		int n = book == null ? 0 : book.pageCount();
		return page(Math.max(1, Math.min(n, (int) Math.ceil(percent * n))), layoutResult);
	}

	@Implementation
	protected long nativeGetPageByReflowPos(int paraNo, int wordNo, EbParseLayoutResult layoutResult) {
		TextBook book = TextBook.get(chapter());
		return page(book == null ? 0 : book.pageOfPos(book.paraStart(paraNo) + wordNo), layoutResult);
	}

	@Implementation
	protected long nativeGetPageByTarget(String target, EbParseLayoutResult layoutResult) {
		return page(1, layoutResult);
	}

	@Implementation
	protected int nativeGetChapterInfo(EbChapterInfo chapterInfo) {
		TextBook book = TextBook.get(chapter());
		if (book == null) {
			return 1;
		}
		chapterInfo.sizePercent = ShadowEPUBDocWrapper.SHARES.getOrDefault(chapter(), 1f);
		chapterInfo.contentSize = book.text.length();
		return 0;
	}

	@Implementation
	protected int nativeParseAndPaginate() {
		TextBook book = TextBook.get(chapter());
		return book == null ? 0 : book.pageCount();
	}
}
