package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.*;

@RunWith(KcoolTestRunner.class)
public class Scratch13Test {
	@Test
	public void t() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out; System.out.println("LOGIN " + TestServer.login().isValidResult());
		RspFindNormalPmPageList r = (RspFindNormalPmPageList) HttpManager.doPostWebServiceEvent(new ReqFindNormalPmPageList("1", "10"), RuntimeEnvironment.getApplication());
		System.out.println("R " + r + " " + (r == null ? "" : r.isValidResult() + " " + r.getmXml()));
	}
}
