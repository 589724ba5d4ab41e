/*
 * Checks that SecretActivity and UserAgreementActivity each show their title string in the action
 * bar and their body string as visible text. A shared check reads both through fixed positions in
 * the layout.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.sprb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

	@Test
	public void privacyPolicyAndUserAgreementShowTitleAndText() {
		check(Robolectric.buildActivity(SecretActivity.class).setup().get(), R.string.secret_str, R.string.secret_text);
		check(Robolectric.buildActivity(UserAgreementActivity.class).setup().get(), R.string.user_agreement_str, R.string.user_agreement_text);
	}

	/**
	 * The body must be the first child of the first child of actionbar_content. If that nesting
	 * changes, the casts throw ClassCastException instead of failing an assertion.
	 */
	private void check(Activity a, int title, int text) {
		assertEquals(a.getString(title), ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		View page = ((ViewGroup) a.findViewById(R.id.actionbar_content)).getChildAt(0);
		TextView body = (TextView) ((ViewGroup) page).getChildAt(0);
		assertEquals(a.getString(text), body.getText().toString());
		assertTrue(body.isShown());
	}
}
