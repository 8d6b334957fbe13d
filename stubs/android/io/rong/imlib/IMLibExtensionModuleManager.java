/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): tells whether a hardware
 * resource (camera, microphone) is held by a call of the call replacement.
 */
package io.rong.imlib;

import io.rong.calllib.RongCallClient;
import io.rong.imlib.model.HardwareResource;

public class IMLibExtensionModuleManager {
    private static final IMLibExtensionModuleManager INSTANCE = new IMLibExtensionModuleManager();

    public static IMLibExtensionModuleManager getInstance() {
        return INSTANCE;
    }

    /** @return true when the resource is in use by a running call. */
    public boolean onRequestHardwareResource(HardwareResource.ResourceType type) {
        return RongCallClient.getInstance().getCallSession() != null;
    }
}
