/*
 * Plain JUnit checks, run without Robolectric, of the phone rule, of isEmpty and of the empty
 * answers JsonData gives.
 */
package com.solrovo;

import com.solrovo.json.JsonData;
import com.solrovo.utils.StringUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        // Exactly 11 digits starting with 1 pass; 10 or 12 digits, a leading 2 or a letter fail.
        assertTrue(StringUtils.isPhone("13800000000"));
        assertFalse(StringUtils.isPhone("1380000000"));
        assertFalse(StringUtils.isPhone("138000000000"));
        assertFalse(StringUtils.isPhone("23800000000"));
        assertFalse(StringUtils.isPhone("1380000000a"));
        assertFalse(StringUtils.isPhone(null));
        assertTrue(StringUtils.isEmpty(""));
        assertTrue(StringUtils.isEmpty(null));
        // A space is not empty, because isEmpty checks only null and length.
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    public void jsonDataAnswersEmptyValuesForMissingKeysIndexesAndBadInput() {
        JsonData json = JsonData.create("{\"errCode\":\"0\",\"datas\":[{\"msgId\":\"7\"}]}");
        assertEquals("0", json.optString("errCode"));
        assertEquals("", json.optString("errMsg"));
        assertEquals(1, json.optJson("datas").length());
        assertEquals("7", json.optJson("datas").optJson(0).optString("msgId"));
        // Index 3 is past the single item, so the answer is empty.
        assertEquals("", json.optJson("datas").optJson(3).optString("msgId"));
        assertEquals(0, json.optJson("banner").length());
        // Asking an array for a key gives an empty JsonData, and calls chained from it stay empty.
        assertEquals("", json.optJson("datas").optJson("banner").optJson(0).optString("imgName"));
        // An object's length is 0; only arrays count items.
        assertEquals(0, json.length());
        // Empty, null, non-JSON and truncated input all give the empty JsonData.
        for (String bad : new String[]{"", null, "<html>", "[1,"}) {
            assertEquals("", JsonData.create(bad).optString("errCode"));
            assertEquals(0, JsonData.create(bad).optJson("datas").length());
        }
    }
}
