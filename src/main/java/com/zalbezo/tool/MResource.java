/*
 * Resolves resource ids at run time from a type and a name, so SDK code can reach the host app's
 * resources by string.
 */
package com.zalbezo.tool;

import android.content.Context;

public class MResource {
    /**
     * The id of a resource of this app's package, looked up by type and name; 0 when none exists.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
