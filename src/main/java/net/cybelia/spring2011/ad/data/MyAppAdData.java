/*
 * Ad entry for an app whose icon is a local resource id, stored next to the inherited image, name,
 * description and link.
 */
package net.cybelia.spring2011.ad.data;

/**
 * 自有应用，图标为本地资源
 */
public class MyAppAdData extends AbstractAdData {
    /**
     * 图标资源
     */
    private int icon;

    public MyAppAdData(String image, String name, String desc, String url, int icon) {
        super(image, name, desc, url);
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
