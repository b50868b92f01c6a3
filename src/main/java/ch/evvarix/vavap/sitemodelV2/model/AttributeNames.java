/*
 * Constant string keys for attributes such as last access and user, three kinds of state, and the
 * assigned serial, device and device timestamp; the interface only holds constants.
 */
package ch.evvarix.vavap.sitemodelV2.model;

public interface AttributeNames {

    public static final String LAST_ACCESS = "lastaccess";
    public static final String LAST_USER = "lastuser";
    public static final String STATE = "state";
    public static final String OEMSTATE = "oemstate";
    public static final String DOWNLOAD_STATE = "downloadstate";
    public static final String ASSIGNED_SERIAL = "assignedserial";
    public static final String ASSIGNED_DEVICE = "assigneddevice";
    public static final String ASSIGNED_DEVICE_TIMESTAMP = "assigneddevicetimestamp";
}
