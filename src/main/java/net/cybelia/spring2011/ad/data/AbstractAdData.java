/*
 * Holds one ad entry: an image link, a name, a description and a target link. Only translate
 * changes the entry after construction, and it rewrites the name and description in place;
 * subclasses add fields specific to their kind of ad.
 */
package net.cybelia.spring2011.ad.data;

import android.content.Context;

import net.cybelia.spring2011.data.ITranslate;
import net.cybelia.spring2011.util.TranslateUtils;

/**
 * 广告数据：图片、名称、描述和链接
 */
public abstract class AbstractAdData implements ITranslate {
    /**
     * 图片url
     */
    private String image;
    /**
     * 名称
     */
    private String name;
    /**
     * 描述
     */
    private String desc;
    /**
     * 链接
     */
    private String url;

    public AbstractAdData(String image, String name, String desc, String url) {
        this.image = image;
        this.name = name;
        this.desc = desc;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void translate(Context context) {
        // Only the name and the description are replaced by what TranslateUtils returns; the image
        // and the url keep their constructor values.
        name = TranslateUtils.translate(context, name);
        desc = TranslateUtils.translate(context, desc);
    }

    @Override
    public String toString() {
        // Starts with the runtime class's simple name, so a MyAppAdData prints as "MyAppAdData
        // [image=..., ...]"; fields added by subclasses, such as icon, are not printed.
        return getClass().getSimpleName() + " [image=" + image + ", name=" + name + ", desc=" + desc + ", url=" + url + "]";
    }
}
