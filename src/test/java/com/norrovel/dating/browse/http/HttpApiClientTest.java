/*
 * Checks the request URL that HttpApiClient.getBrowserList builds from a FilterBean, without
 * sending it. One filter is turned into a URL twice, first for page 0 with location type 0 and
 * then for page 1 with location type 1. Both URLs are read back through OkHttp's HttpUrl query
 * accessors.
 */
package com.norrovel.dating.browse.http;

import com.norrovel.dating.lib.bean.FilterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The browse query: multi-valued choices repeat their key, region only with a region type, paging ids past page 0. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiClientTest {

    @Test
    public void filterBecomesQuery() {
        FilterBean filter = new FilterBean();
        filter.setPersonality("2,8");
        filter.setEthnicity("1,4");
        filter.setCountry("US");
        filter.setLocationType(0);
        filter.setSort_by(HttpApiClient.NEWEST);
        // Page 0 with location type 0 leaves out both r_country and hst_id, though the country and
        // the id 77 are passed in.
        HttpUrl url = HttpApiClient.getBrowserList(0, 30, 77, filter).request().url();
        // Comma-joined choices become one query value per item, so "2,8" reads back as the list
        // [2, 8].
        assertEquals("[2, 8]", url.queryParameterValues("match_personality").toString());
        assertEquals("[1, 4]", url.queryParameterValues("match_ethnicity").toString());
        assertNull(url.queryParameter("r_country"));
        assertNull(url.queryParameter("hst_id"));
        // HttpApiClient.NEWEST is sent as the value "2".
        assertEquals("2", url.queryParameter("sort_by"));

        filter.setLocationType(1);
        // Moving to page 1 adds hst_id from the third argument, and location type 1 adds the
        // country.
        url = HttpApiClient.getBrowserList(1, 30, 77, filter).request().url();
        assertEquals("US", url.queryParameter("r_country"));
        assertEquals("77", url.queryParameter("hst_id"));
        assertTrue(url.encodedPath().endsWith("/5.0/match_filter"));
    }
}
