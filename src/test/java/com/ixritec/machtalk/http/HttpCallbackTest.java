package com.ixritec.machtalk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.bean.export.Group;
import com.ixritec.machtalk.bean.export.ServerTime;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cloud's reply envelope {code, data, total} as HttpCallback reads it for each kind of T.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpCallbackTest {
    private Object success;
    private int total = -1;
    private String failure;

    @Test
    public void beanNeedsCodeZeroAndData() {
        HttpCallback<ServerTime> cb = new HttpCallback<ServerTime>() {
            @Override
            public void onSuccess(ServerTime t) {
                success = t;
            }

            @Override
            public void onFailed(String result) {
                failure = result;
            }
        };
        cb.onSuccess("{\"code\":\"0\",\"data\":{\"ts\":1500}}");
        assertEquals(1500, ((ServerTime) success).getTs());

        success = null;
        cb.onSuccess("{\"code\":\"0\"}");
        assertNull(success);
        assertEquals("{\"code\":\"0\"}", failure);
    }

    @Test
    public void nonZeroCodeFails() {
        String reply = "{\"code\":\"-3004\",\"msg\":\"not logged in\"}";
        new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer t) {
                success = t;
            }

            @Override
            public void onFailed(String result) {
                failure = result;
            }
        }.onSuccess(reply);
        assertNull(success);
        assertEquals(reply, failure);
    }

    @Test
    public void customGetsTheWholeBody() {
        String reply = "{\"code\":0,\"sk\":\"K1\"}";
        new HttpCallback<Custom>() {
            @Override
            public void onSuccess(Custom t) {
                success = t.getContent();
            }

            @Override
            public void onFailed(String result) {
                failure = result;
            }
        }.onSuccess(reply);
        assertEquals(reply, success);
    }

    @Test
    public void listComesWithTotal() {
        new HttpCallback<List<Group>>() {
            @Override
            public void onSuccess(List<Group> t) {
            }

            @Override
            public void onSuccess(List<Group> t, int count) {
                success = t;
                total = count;
            }

            @Override
            public void onFailed(String result) {
                failure = result;
            }
        }.onSuccess("{\"code\":0,\"total\":12,\"data\":[{\"id\":3,\"name\":\"Kitchen\",\"dids\":[\"d1\"]}]}");
        List<Group> groups = (List<Group>) success;
        assertEquals(12, total);
        assertEquals("Kitchen", groups.get(0).getName());
        assertEquals("d1", groups.get(0).getDids().get(0));
    }
}
