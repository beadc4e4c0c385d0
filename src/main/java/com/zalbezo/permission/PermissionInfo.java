/*
 * Declares accessors for a permission entry's name, description and Android permission strings.
 */
package com.zalbezo.permission;

public final class PermissionInfo {
    public String getName(){
        throw null;
    }
    public String getDescription(){
        throw null;
    }
    public String[] getPermissions(){
        throw null;
    }
}
