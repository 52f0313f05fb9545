package com.welmerex.kcool.dm.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.WSXJPMActivity;

@RunWith(RobolectricTestRunner.class)
public class DmInspectionTest {

	@Before
	public void login() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		TestServer.login();
	}

	@Test
	public void typeListOpensZonesOfThatType() throws Exception {
		WSInspectionMainActivity main = Robolectric.buildActivity(WSInspectionMainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(com.welmerex.kcool.R.id.list_view);
		TestServer.await(() -> list.getCount() > 0);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WSXJPMActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra(WSInspectionMainActivity.INSPECTION_TYPE));
		assertEquals("305", next.getStringExtra(WSInspectionMainActivity.PMID));
	}
}
