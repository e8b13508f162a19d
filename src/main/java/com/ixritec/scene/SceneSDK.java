package com.ixritec.scene;

/**
 * Entry of the scene SDK: smart scenes are kept by the cloud under Server.baseScene and reached
 * through the machtalk SDK's HTTP layer, so the SDK needs no set-up of its own.
 */
public class SceneSDK {

    private SceneSDK() {
    }

    public static SceneRequestManager getRequestManager() {
        return SceneRequestManager.instance();
    }
}
