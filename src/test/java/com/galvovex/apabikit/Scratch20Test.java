package com.galvovex.apabikit;

import com.welmerex.kcool.KcoolTestRunner;
import android.graphics.Bitmap;

import com.galvovex.apabikit.core.ApabiKitManager;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(KcoolTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Scratch20Test {
	static File book(String name) throws Exception {
		StringBuilder sb = new StringBuilder("示例图书\n");
		for (int c = 1; c <= 3; c++) {
			sb.append("第").append(c).append("章 标题").append(c).append("\n");
			for (int l = 0; l < 30; l++) sb.append("这是第").append(c).append("章的第").append(l).append("行文字。\n");
		}
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream fo = new FileOutputStream(f);
		fo.write(sb.toString().getBytes("UTF-8"));
		fo.close();
		return f;
	}

	static void pump(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	static void png(android.app.Activity a, String name) throws Exception {
		android.view.View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bmp));
		new File("/tmp/i20").mkdirs();
		FileOutputStream out = new FileOutputStream("/tmp/i20/" + name + ".png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void txt() throws Exception {
		File f = book("a.txt");
		android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		android.widget.FrameLayout box = new android.widget.FrameLayout(a);
		a.setContentView(box);
		ApabiKitScene s = ApabiKitScene.create(a, box, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT);
		System.out.println("scene=" + s);
		s.setSelectionCallBack((com.galvovex.apabikit.def.SelectionCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { com.galvovex.apabikit.def.SelectionCallback.class }, (o, m, x) -> m.getReturnType() == boolean.class ? false : null));
		com.galvovex.apabikit.def.FileHistoryInfo h = new com.galvovex.apabikit.def.FileHistoryInfo();
		s.setHistoryRecord(h);
		System.out.println("open=" + s.open(f.getPath(), null, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT));
		System.out.println("init=" + s.initReaderData());
		s.loadFromFile();
		s.initAndRefreshView();
		pump(10);
		System.out.println("pages=" + s.getPageCount() + " cur=" + s.getCurPageNo());
		png(a, "txt1");
		System.out.println("pct0=" + s.getPercent() + " cache=" + com.galvovex.apabikit.view.pagerender.RenderQueue.resultCache.keySet());
		s.flipScreen(1, false);
		pump(10);
		System.out.println("after flip cur=" + s.getCurPageNo() + " pct=" + s.getPercent() + " cache=" + com.galvovex.apabikit.view.pagerender.RenderQueue.resultCache.keySet());
		s.flipScreen(1, false);
		pump(10);
		System.out.println("after flip2 cur=" + s.getCurPageNo() + " pct=" + s.getPercent() + " cache=" + com.galvovex.apabikit.view.pagerender.RenderQueue.resultCache.keySet());
		png(a, "txt2");
		final java.util.List<Object> res = new java.util.ArrayList<Object>();
		s.setSearchCallback(new com.galvovex.apabikit.def.SearchCallback() {
			public boolean isSearchShowing() { return true; }
			public void onSearchResult(com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT r) { res.add(r); }
			public void showSearch(boolean show) { res.add("show " + show); }
		});
		System.out.println("search=" + s.startSearchInBook("第3章"));
		pump(20);
		System.out.println("res=" + res + " pct=" + s.getPercent());
		png(a, "txt3");
		s.searchNext();
		pump(20);
		System.out.println("res=" + res + " pct=" + s.getPercent());
		png(a, "txt4");
	}

	@Test
	public void doc() throws Exception {
		System.out.println("ready=" + ApabiKitManager.getInstance().isReady());
		File f = book("a.pdf");
		ApabiKitDoc d = ApabiKitDoc.create(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_PDF);
		System.out.println("open=" + d.open(f.getPath(), APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_PDF));
		ApabiKitDocInfo info = d.getDocInfo();
		System.out.println("info=" + info.title + " / " + info.author + " / " + info.number);
		Bitmap b = d.getCover(true, 68, 100);
		System.out.println("cover=" + b);
		if (b != null) { new File("/tmp/i20").mkdirs(); b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/i20/cover.png")); }
	}
}
