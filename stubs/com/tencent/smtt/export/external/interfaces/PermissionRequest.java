// Stand-in for the Tencent X5 page permission request com.tencent.smtt.export.external.interfaces.PermissionRequest.
package com.tencent.smtt.export.external.interfaces;

public interface PermissionRequest {
    String[] getResources();

    void grant(String[] resources);
}
