package com.alvavia.arix.security;

public final class LogAccessPolicy {
    private LogAccessPolicy() {}

    /**
     * Both conditions are required; either one false denies access.
     */
    public static boolean canReceiveStaffLogs(boolean hasAlertsPermission, boolean logAlertsEnabled) {
        return hasAlertsPermission && logAlertsEnabled;
    }
}
