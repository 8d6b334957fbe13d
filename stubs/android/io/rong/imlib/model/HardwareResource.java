/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): hardware resource kinds.
 */
package io.rong.imlib.model;

public class HardwareResource {
    public enum ResourceType {
        VIDEO, AUDIO
    }
}
