package com.lecloud.skin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamsHelperTest {

    @Test
    public void sortByDefinitionPutsEachLabelIntoItsSlot() {
        HashMap<String, String> urls = new HashMap<String, String>();
        urls.put("s1", "流畅");
        urls.put("s2", "高清");
        urls.put("s3", "1080P 超清");
        urls.put("s4", "4 K");
        urls.put("s5", "杜比");
        HashMap<String, String> alt = new HashMap<String, String>();
        alt.put("s1", "720P");
        StreamsHelper helper = StreamsHelper.getInstance();
        helper.addUrls(urls);
        helper.addAltUrls(alt);

        // The result has 9 slots, one per tier, and tiers without a match stay null. "none"
        // matches no label and goes to slot 0.
        String[] gears = helper.sortByDefinition(new String[] {"s1", "s2", "s3", "s4", "s5", "none"}, false);
        // the first tier that matches wins (1080P before 超清); unknown keys fall into slot 0, the last one kept
        assertArrayEquals(new String[] {"none;未知", "s4;4 K", "s3;1080P 超清", null, null, null, "s2;高清", null, "s1;流畅"}, gears);

        // the alternate map is read only when asked for
        assertEquals("s1;720P", helper.sortByDefinition(new String[] {"s1"}, true)[3]);
        // s2 is not in the alternate map, so with true the answer is "未知" even though the main map
        // has "高清".
        assertEquals("未知", helper.getUrl("s2", true));
    }
}
