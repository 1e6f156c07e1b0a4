package com.snail.jj.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** form and notice pages are opened with their parameters in the query string */
public class HttpUtilTest {

    @Test
    public void parametersAreEncodedAndJoinedToTheUrl() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("formId", 12);
        params.put("name", "请假 单&1");
        params.put("skipped", null);
        assertEquals("http://oa.jj.workchat.example/form.html?formId=12&name=%E8%AF%B7%E5%81%87+%E5%8D%95%261",
                HttpUtil.parstUrl("http://oa.jj.workchat.example/form.html", params));
        assertEquals("http://h/p?a=1&formId=12&name=%E8%AF%B7%E5%81%87+%E5%8D%95%261",
                HttpUtil.parstUrl("http://h/p?a=1", params));
        assertEquals("http://h/p?formId=12&name=%E8%AF%B7%E5%81%87+%E5%8D%95%261",
                HttpUtil.parstUrl("http://h/p?", params));
    }
}
