/*
 * Plain data holder for a theme's descriptive fields, with its publish and invalid times as Date;
 * it has no behaviour.
 */
package com.norrovan.csp.themes;

import java.util.Date;

/**
 * 主题信息，取自主题目录下的 Manifest.xml
 */
public class ThemeInfo {
    public String version;
    public String themeName;
    public String displayName;
    public String description;
    public String appMinVersion;
    public String appMaxVersion;
    public String platform;
    public Date publishTime;
    public String publisher;
    public Date invalidTime;
}
