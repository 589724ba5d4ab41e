/*
 * Feeds JSON strings to the three action-live parsers. It checks that well-formed input comes back
 * as a result whose getData() fields match the JSON. It also checks that empty, null, truncated or
 * wrongly shaped input gives null instead of a result.
 */
package com.lecloud.skin.actionlive.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lecloud.skin.actionlive.model.ActionInfo;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionLiveParsersTest {

	@Test
	public void theParsersTurnTheirJsonIntoResultsAndAnswerNullForEmptyOrBrokenInput() {
		// startTime 1700000000 is read as a long, and activityStatus as the int 1.
		ActionInfo info = new ActionInfoParser().parseModel("{\"activityId\":\"A1\",\"activityName\":\"Launch\",\"activityStatus\":1,\"startTime\":1700000000}").getData();
		assertEquals("A1", info.getActivityId());
		assertEquals(1, info.getActivityStatus());
		assertEquals(1700000000L, info.getStartTime());
		assertEquals(37, new LinePeopleParser().parseModel("{\"activityId\":\"A1\",\"count\":37}").getData().getCount());
		ActionLiveConfig config = new ActionLiveConfigParser().parseModel("{\"logoUrl\":\"http://img.example/l.png\",\"showOnlineCount\":true}").getData();
		assertEquals("http://img.example/l.png", config.getLogoUrl());
		assertTrue(config.isShowOnlineCount());

		// Null and empty input answer null rather than throwing.
		assertNull(new ActionInfoParser().parseModel(""));
		assertNull(new LinePeopleParser().parseModel(null));
		assertNull(new ActionLiveConfigParser().parseModel(""));
		assertNull(new ActionInfoParser().parseModel("{\"activityStatus\":\"live\""));
		assertNull(new LinePeopleParser().parseModel("[1,2]"));
		assertNull(new ActionLiveConfigParser().parseModel("{\"showOnlineCount\":"));
	}
}
