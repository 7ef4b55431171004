/*
 * Callback a context implements to hear that the mobile configuration was stored.
 */
package com.zenmevio.app.operations;

public interface HBBurgerMenuConfigDelegate {
    void setOnBurgerMenuConfig();
}
