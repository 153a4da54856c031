/*
 * Plain app ad record whose icon, name, description and link are held by the base class.
 */
package net.cybelia.spring2011.ad.data;

/**
 * 广告应用
 */
public class AppAdData extends AbstractAdData {
    public AppAdData(String icon, String name, String desc, String url) {
        super(icon, name, desc, url);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
