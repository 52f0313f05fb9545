// Stand-in for the native reading engine (libxekdpkmercepub): TXTDocWrapper's natives over a
// TextBook. Positions are character offsets in the text; the engine counts pages from 0.
package enginestub;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonInt;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.ITXTCallBackHandler;
import com.galvovex.txtkit.TPKCatalog;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKRenderInfo;
import com.galvovex.txtkit.TPKSearchOption;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = TXTDocWrapper.class, isInAndroidSdk = false)
public class ShadowTXTDocWrapper {
	@RealObject
	private TXTDocWrapper real;

	private TextBook book() {
		return TextBook.get(real.GetDoc());
	}

	// Sets the wrapper on a 1-based page; 0 when there is one, else 1.
	private int toPage(TXTPageWrapper page, int pageNo) {
		boolean ok = book() != null && book().hasPage(pageNo);
		page.page = ok ? TextBook.handle(real.GetDoc(), pageNo, 0) : 0;
		return ok ? 0 : 1;
	}

	@Implementation
	protected int nativeGetDocInfo(TPKDocInfo docInfo) {
		if (book() == null) {
			return 1;
		}
		docInfo.textEncoding = TPKDocInfo.TEXT_ENCODING_UTF16LE;
		docInfo.docSize = book().text.length();
		docInfo.catalogs.clear();
		for (int line : book().headings) {
			TPKCatalog c = new TPKCatalog();
			c.NewTitle(book().paragraph(line).trim().toCharArray());
			c.pos = book().lines.get(line)[0];
			ReflectionHelpers.callInstanceMethod(docInfo, "addCatalog", ClassParameter.from(TPKCatalog.class, c));
		}
		docInfo.catalogCount = docInfo.catalogs.size();
		return 0;
	}

	@Implementation
	protected int nativeGetPageCount() {
		return book() == null ? 0 : book().pageCount();
	}

	@Implementation
	protected int nativeGetPage(TXTPageWrapper page, int pageNumber) {
		return toPage(page, pageNumber + 1);
	}

	@Implementation
	protected int nativeGetPageByPos(TXTPageWrapper page, int textPos) {
		return toPage(page, book() == null ? 0 : book().pageOfPos(textPos));
	}

	// The SDK passes the wrapper to fill first and the current page second.
	@Implementation
	protected int nativeGetNextPage(TXTPageWrapper page, TXTPageWrapper nextPage) {
		return toPage(page, TextBook.pageOf(nextPage.page) + 1);
	}

	@Implementation
	protected int nativeGetPrevPage(TXTPageWrapper block_in, TXTPageWrapper block_out) {
		return toPage(block_in, TextBook.pageOf(block_out.page) - 1);
	}

	@Implementation
	protected int nativeGetPageNumByPos(long textPos, CommonLong pagePos) {
		if (book() == null) {
			return 1;
		}
		pagePos.longValue = book().pageOfPos(textPos) - 1;
		return 0;
	}

	@Implementation
	protected int nativeGetPosByPageNum(long iPage, CommonLong p_textPos) {
		if (book() == null || !book().hasPage((int) iPage + 1)) {
			return 1;
		}
		p_textPos.longValue = book().pageStart((int) iPage + 1);
		return 0;
	}

	@Implementation
	protected int nativeRenderPage(TPKRenderInfo renderInfo, Bitmap bitmap, TXTPageWrapper page) {
		return book() != null && book().render(bitmap, TextBook.pageOf(page.page), null, false) ? 0 : 1;
	}

	@Implementation
	protected int nativeGetText(long txtStartPos, long txtEndPos, CommonString utf16TextData) {
		if (book() == null) {
			return 1;
		}
		int len = book().text.length();
		utf16TextData.NewResult(book().text.substring((int) Math.min(Math.max(txtStartPos, 0), len), (int) Math.min(Math.max(txtEndPos, txtStartPos), len)));
		return 0;
	}

	// Every match from startFromLine (a text position) on, handed up through addResult.
	@Implementation
	protected int nativeSearchText(TPKSearchOption searchoption, TPKSearchResultManager searchResultManager,
			CommonInt maxResult, long startFromLine, ITXTCallBackHandler callBacker) {
		if (book() == null || searchoption.pattern == null || searchoption.pattern.length() == 0) {
			return 1;
		}
		String text = book().text;
		for (int at : book().find(searchoption.pattern, searchoption.caseSensitive, (int) Math.max(startFromLine, 0), text.length())) {
			TPKSearchResult r = new TPKSearchResult();
			int ps = text.lastIndexOf('\n', at) + 1, pe = text.indexOf('\n', at);
			r.textPos = at;
			r.text = text.substring(ps, pe < 0 ? text.length() : pe);
			r.matchBegin = at - ps;
			r.matchLength = searchoption.pattern.length();
			ReflectionHelpers.callInstanceMethod(searchResultManager, "addResult", ClassParameter.from(TPKSearchResult.class, r));
		}
		maxResult.intValue = 100; // progress: done
		return 0;
	}
}
