/*
 * Flat record of a site's name, url, host, logo, splash image list, discovery version and study
 * center.
 */
package com.weldemex.kuozhi.bean.site;

import java.util.List;

public class School {
    public String name;
    public String url;
    public String host;
    public String logo;
    public List<String> splashs;
    public int appDiscoveryVersion;
    public String studyCenter;
}
