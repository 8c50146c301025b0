/*
 * Callback interface whose single method is invoked when the theme changes.
 */
package com.norrovan.csp.themes;

/**
 * 主题更改观察者
 */
public interface IThemeChange {
    void onThemeChange();
}
