package com.ibm.mm.framework.rest.theme.utils;

import com.ibm.mm.framework.rest.Context;

public class Utils {

    static final String DEFAULT_USER = "default";

    // id1 maps to targetId, id2 maps to userId
    public static String[] parseId(String id/* uri */) {

        String[] targetId = new String[2];
        String id1, id2;

        if (id == null || id.length() == 0) {
            return null;
        }
        if (id.indexOf('@') == -1) {
            id1 = id.split(":")[2];
            id2 = null;
        } else {
            String splitId[] = id.split("@");
            id1 = splitId[1].split(":")[1];
            id2 = splitId[0].split(":")[2];
        }

        targetId[0] = id1;
        targetId[1] = id2;

        return targetId;
    }

    /**
     * Falls back to "default" when the request has no authenticated principal.
     */
    public static String getTargetUser(Context context) {
        String targetUser = null;

        targetUser = Utils.DEFAULT_USER;
        if (context.getRequest().getUserPrincipal() != null) {
            targetUser = context.getRequest().getUserPrincipal().getName();
        }

        return targetUser;
    }
    
}
