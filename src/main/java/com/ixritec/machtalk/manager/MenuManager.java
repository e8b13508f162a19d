/*
 * Thin public facade over MenuManagerImpl. Every method forwards its arguments unchanged to the
 * object returned by MenuManagerImpl.instance() and returns its result, so callers never hold the
 * implementation directly.
 */
package com.ixritec.machtalk.manager;

import com.ixritec.machtalk.bean.Menu;
import com.ixritec.machtalk.http.core.ICallback;

import org.json.JSONObject;

public class MenuManager {

    /**
     * Always passes true as the implementation's second getMenu argument, so callers of this
     * facade cannot choose the other value.
     */
    public Menu getMenu(String modelId) {
        return MenuManagerImpl.instance().getMenu(modelId, true);
    }

    public void load(String modelId, String startPacketUrl, String zipMd5,
                     ICallback l) {
        MenuManagerImpl.instance().load(modelId, startPacketUrl, zipMd5, l);
    }

    public void downLoad(String url, ICallback l) {
        MenuManagerImpl.instance().downLoad(url, l);
    }

    public void sendMenuJson(String modelId, String did) {
        MenuManagerImpl.instance().sendMenuJson(modelId, did);
    }

    public void sendExecCmd(String did, String script, String step, String value) {
        MenuManagerImpl.instance().sendExecCmd(did, script, step, value);
    }

    public String getRealStep(Menu m, JSONObject values) {
        return MenuManagerImpl.instance().getRealStep(m, values);
    }

    public boolean isNewProtocol(int prot) {
        return MenuManagerImpl.instance().isNewProtocol(prot);
    }
}
