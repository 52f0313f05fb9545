package com.galvovex.apabikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.APABIKIT_TEXT_ALIGN;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.doc.pdf.PdfFontRegister;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.pagerender.RenderQueue;
import com.galvovex.apabikit.view.txt.TXTPageView;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import enginestub.ShadowCEBXFileWrapper;

/** The reader SDK's TXT, EPUB and password-protected CEBX scenes and its document info, on the engine stand-in. */
@RunWith(KcoolTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApabiKitTest {
	static final String TEXT = book();

	/** A title line, then three chapters of a heading and 30 lines each. */
	static String book() {
		StringBuilder sb = new StringBuilder("示例图书\n");
		for (int c = 1; c <= 3; c++) {
			sb.append("第").append(c).append("章 标题").append(c).append("\n");
			for (int l = 0; l < 30; l++)
				sb.append("这是第").append(c).append("章的第").append(l).append("行文字。\n");
		}
		return sb.toString();
	}

	/** The threads running a page renderer. */
	static Set<Thread> renderThreads() {
		Set<Thread> render = new HashSet<Thread>();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(RenderQueue.class.getName()))
					render.add(t);
		});
		return render;
	}

	final Set<Thread> renderersBefore = renderThreads();

	/** A closed scene's renderer clears the shared catalog as it ends, so it must end before the next test opens a book. */
	@After
	public void renderersEnd() throws Exception {
		TestServer.await(() -> renderersBefore.containsAll(renderThreads()));
	}

	static String write(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(TEXT.getBytes("UTF-8"));
		out.close();
		return f.getPath();
	}

	/** A callback whose methods record their name and arguments in calls and answer false or null. */
	@SuppressWarnings("unchecked")
	static <T> T callback(Class<T> type, List<String> calls) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> {
			calls.add(m.getName() + (a == null ? "" : ":" + a[0]));
			return m.getReturnType() == boolean.class ? false : null;
		});
	}

	/** Opens a file in a scene on a page of its own, as a caller of the SDK does, and shows it. */
	static ApabiKitScene open(APABIKIT_DOC_TYPE type, String file, List<String> calls) {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout box = new FrameLayout(page);
		page.setContentView(box);
		ApabiKitScene scene = ApabiKitScene.create(page, box, type);
		scene.setSelectionCallBack(callback(SelectionCallback.class, calls));
		scene.setSearchCallback(callback(SearchCallback.class, calls));
		scene.setDividePageUIUpdater(callback(DividePageUpdater.class, calls));
		scene.setHistoryRecord(new FileHistoryInfo());
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL, scene.open(file, null, type));
		assertTrue(scene.initReaderData());
		scene.startCatalogTask();
		scene.loadFromFile();
		scene.initAndRefreshView();
		return scene;
	}

	static TXTPageView txtPage() {
		return (TXTPageView) BaseReaderView.getRenderer().getCurrentPageView();
	}

	@Test
	public void txtShowTurnAndSearch() throws Exception {
		List<String> calls = new ArrayList<String>();
		ApabiKitScene scene = open(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT, write("book.txt"), calls);
		// the first page is drawn and the next one made ready
		TestServer.await(() -> RenderQueue.resultCache.containsKey(1L));
		assertEquals(0, txtPage().getStartPos());
		long end = txtPage().getEndPos();
		scene.flipScreen(1, false);
		TestServer.await(() -> txtPage().getStartPos() == end);
		assertTrue(scene.getPercent() > 0);

		// the search goes to the page of the first match
		int hit = TEXT.indexOf("第3章");
		assertTrue(scene.startSearchInBook("第3章"));
		TestServer.await(() -> calls.contains("onSearchResult:APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT")
				&& txtPage().getStartPos() <= hit && hit < txtPage().getEndPos());
		scene.onDestroy();
		// with its renderer gone, the volume menu flag is turned away instead of throwing
		scene.setVolumeViewMenuShowed(true);
	}

	@Test
	public void txtUtf16WithBomKeepsItsText() throws Exception {
		// a UTF-16LE file with its BOM, whose "不" (bytes 0D 4E) is no carriage return
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
		out.write(("这不是第一行。\n" + TEXT).getBytes("UTF-16LE"));
		out.close();
		List<String> calls = new ArrayList<String>();
		ApabiKitScene scene = open(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT, f.getPath(), calls);
		TestServer.await(() -> RenderQueue.resultCache.containsKey(1L));
		// the first page begins with the first line as written
		assertEquals("这不是第一行。\n", txtPage().getText().substring(0, 8));
		scene.onDestroy();
	}

	@Test
	public void epubPagesAndChapters() throws Exception {
		List<String> calls = new ArrayList<String>();
		ApabiKitScene scene = open(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_EPUB, write("book.epub"), calls);
		// the book is paged once its first page shows (3 chapters of 2 pages), then shown again
		TestServer.await(() -> calls.contains("updatePageNums:6"));
		assertEquals(6, scene.getPageCount());
		assertEquals(1, scene.getCurPageNo());
		TestServer.await(() -> RenderQueue.resultCache.containsKey(1L));
		scene.flipScreen(1, false);
		TestServer.await(() -> scene.getCurPageNo() == 2);

		List<String> titles = new ArrayList<String>();
		for (CatalogData c : scene.getCatalog().getChildren())
			titles.add(c.getTitle());
		assertEquals("[第1章 标题1, 第2章 标题2, 第3章 标题3]", titles.toString());
		scene.gotoPage(scene.getCatalog().getChildren().get(2).getPosition());
		TestServer.await(() -> scene.getCurPageNo() == 5);
		assertEquals("第3章 标题3", scene.getChapterTitle(new PositionData(5)));
		scene.onDestroy();
	}

	@Test
	public void docInfoAndCover() throws Exception {
		ApabiKitDoc doc = ApabiKitDoc.create(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL,
				doc.open(write("book.cebx"), APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX));
		ApabiKitDocInfo info = doc.getDocInfo();
		assertEquals("示例图书", info.title);
		assertEquals(5, info.number);
		// the cover comes sampled down to fit 68 x 100
		Bitmap cover = doc.getCover(true, 68, 100);
		assertNotNull(cover);
		assertTrue(cover.getWidth() < 100 && cover.getHeight() < 150);
		doc.close();
		ApabiKitDoc.destroy(doc);
	}

	@Test
	public void pdfFontRegisterWithoutDocument() throws Exception {
		// a register made with no document registers the fonts, but has no document to set them on
		PdfFontRegister register = new PdfFontRegister();
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		assertTrue(register.initialize(RuntimeEnvironment.getApplication(), dir, "", ""));
		assertTrue(register.registerFonts(RuntimeEnvironment.getApplication(), false));
		assertFalse(register.registerFonts(RuntimeEnvironment.getApplication(), true));
	}

	@Test
	public void epubKeepsRightAlignment() throws Exception {
		List<String> calls = new ArrayList<String>();
		ApabiKitScene scene = open(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_EPUB, write("align.epub"), calls);
		TestServer.await(() -> calls.contains("updatePageNums:6"));
		ApabiKitSettings settings = new ApabiKitSettings();
		settings.setTextAlginType(APABIKIT_TEXT_ALIGN.APABIKIT_TEXT_ALIGN_RIGHT);
		assertTrue(scene.updateSetting(settings));
		assertEquals(SettingsBaseInfo.ALIGN_TYPE_RIGHT, SettingsInfo.getInstance().getEPUBSettings().getAlign());
		scene.onDestroy();
	}

	@Test
	public void epubSearchNextGoesForward() throws Exception {
		List<String> calls = new ArrayList<String>();
		ApabiKitScene scene = open(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_EPUB, write("book.epub"), calls);
		TestServer.await(() -> calls.contains("updatePageNums:6"));
		TestServer.await(() -> RenderQueue.resultCache.containsKey(1L));
		// "第2行" is on the first page of each chapter: pages 1, 3 and 5
		assertTrue(scene.startSearchInBook("第2行"));
		TestServer.await(() -> calls.contains("onSearchResult:APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT"));
		assertEquals(1, scene.getCurPageNo());
		assertTrue(scene.searchNext());
		TestServer.await(() -> scene.getCurPageNo() == 3);
		scene.onDestroy();
	}

	/** The engine stand-in with every CEBX book locked by a password (the key itself is not checked). */
	@Implements(value = CEBXFileWrapper.class, isInAndroidSdk = false)
	public static class ShadowLockedCebxFile extends ShadowCEBXFileWrapper {
		@Implementation
		@Override
		protected int GetDocSecurityType(int index) {
			return CEBXFileWrapper.XEK_SECURITY_LOCAL;
		}
	}

	@Test
	@Config(shadows = ShadowLockedCebxFile.class)
	public void cebxAsksForPasswordUntilGiven() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout box = new FrameLayout(page);
		page.setContentView(box);
		ApabiKitScene scene = ApabiKitScene.create(page, box, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
		scene.setHistoryRecord(new FileHistoryInfo());
		String file = write("locked.cebx");
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY,
				scene.open(file, null, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX));
		// asking again before a password is given is still a security refusal, not an open book
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY,
				scene.open(file, null, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX));
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL,
				scene.openSecurity(file, "1234", APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX));
		assertTrue(scene.initReaderData());
		assertEquals(5, scene.getPageCount());
		scene.onDestroy();
	}
}
