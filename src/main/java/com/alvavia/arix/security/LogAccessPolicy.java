/*
 * Staff log access requires both operator status and the alerts permission.
 */
package com.alvavia.arix.security;

public final class LogAccessPolicy {
    private LogAccessPolicy() {}

    public static boolean canReceiveStaffLogs(boolean isOp, boolean hasAlertsPermission) {
        return isOp && hasAlertsPermission;
    }
}
