/*
 * Callback a context implements to hear that the public page configuration was stored.
 */
package com.zenmevio.app.operations;

public interface HBPublicPageConfigDelegate {
    void setOnPublicPageConfig();
}
