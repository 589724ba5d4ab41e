/*
 * Hosts MallFragment, checks that its bridge web view loaded the shop URL, and uses the Browser
 * helper to finish the page and keep its HTML. The tests then call the page's JavaScript bridge
 * handlers directly. appMemberLogin either starts LoginActivity or, once a user is logged in,
 * answers the user id at once. appMemberShare takes the page's SHARE object and opens the share
 * dialog. Answers to the page are read back as the last JavaScript the web view evaluated.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.Browser;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.LoginActivity;
import com.ralnoro.sprb.stub.StubServer;
import com.wpl.jsbridge.BridgeWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

	private FragmentActivity host;
	private BridgeWebView web;
	private String page;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MallFragment mall = new MallFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mall).commitNow();
		web = (BridgeWebView) mall.getView().findViewById(R.id.fuwu_webview);
		assertEquals("http://mall.example/app/shopping.php?i=5", shadowOf(web).getLastLoadedUrl());
		// The page text is kept so each test can first check that the page really calls the
		// handler it then invokes.
		page = Browser.finish(web);
	}

	@Test
	public void theShopPageLoads() {
		assertTrue(page.contains("Harbour mug"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void memberLoginOpensLoginAndAnswersTheUserIdAfterIt() throws Exception {
		assertTrue(page.contains("callHandler('appMemberLogin'"));
		Browser.callHandler(web, "appMemberLogin", "");
		Intent login = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) a.findViewById(R.id.user_email_et)).setText("test@news.example");
		((EditText) a.findViewById(R.id.user_pass_et)).setText("secret");
		a.findViewById(R.id.login).performClick();
		Await.until(a::isFinishing);
		// The login result is delivered by hand. The fragment then answers the pending callback
		// js1 with the user id 1.
		shadowOf(host).receiveResult(login, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("WebViewJavascriptBridge._answer(\"js1\",\"1\")", shadowOf(web).getLastEvaluatedJavascript());

		// logged in now: the next ask is answered at once
		assertEquals("WebViewJavascriptBridge._answer(\"js1\",\"1\")", Browser.callHandler(web, "appMemberLogin", ""));
		// No second login screen is started.
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void memberShareSendsThePagesTitleLinkAndText() throws Exception {
		// The non-greedy group stops at the first closing brace followed by a semicolon. Because .
		// does not match line breaks, the SHARE literal must sit on one line to be found.
		Matcher m = Pattern.compile("var SHARE = (\\{.*?\\});").matcher(page);
		assertTrue(m.find());
		assertTrue(page.contains("callHandler('appMemberShare', JSON.stringify(SHARE))"));
		Browser.callHandler(web, "appMemberShare", m.group(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("City Daily Shop", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the page's description, a newline, then the page link.
		assertEquals("Local goods picked by our newsroom.\nhttp://mall.example/app/shopping.php?i=5", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(host.getString(R.string.share_suc_str), ShadowToast.getTextOfLatestToast());
	}
}
