/*
 * Helpers for theme REST requests: parseId splits a URI string into target and user ids, and
 * getTargetUser takes the requester's name from the request principal, or "default" when there is
 * none.
 */
package com.ibm.mm.framework.rest.theme.utils;

import com.ibm.mm.framework.rest.Context;

public class Utils {

    static final String DEFAULT_USER = "default";

    // The first entry is the target id, the second the user id
    public static String[] parseId(String id/* uri */) {

        String[] ids = new String[2];
        String targetId, userId;

        // A null or empty URI gives null, not an array.
        if (id == null || id.length() == 0) {
            return null;
        }
        // Without '@', the target is the third colon-separated field. With '@', the target is the
        // second field after it and the user is the third field before it.
        if (id.indexOf('@') == -1) {
            targetId = id.split(":")[2];
            userId = null;
        } else {
            String splitId[] = id.split("@");
            targetId = splitId[1].split(":")[1];
            userId = splitId[0].split(":")[2];
        }

        ids[0] = targetId;
        ids[1] = userId;

        return ids;
    }

    public static String getTargetUser(Context context) {
        String targetUser = null;

        targetUser = Utils.DEFAULT_USER;
        // An unauthenticated request has no principal and so falls back to "default".
        if (context.getRequest().getUserPrincipal() != null) {
            targetUser = context.getRequest().getUserPrincipal().getName();
        }

        return targetUser;
    }
    
}
