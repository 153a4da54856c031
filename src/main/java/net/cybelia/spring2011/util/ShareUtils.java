/*
 * Builds the share list by walking the XML resource R.xml.shares once from start to end. Each
 * element whose tag name ends in "share" becomes a ShareItem with its id, display name and icon
 * attribute.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.data.ShareItem;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 分享工具类
 * 
 * 主要负责应用内分享列表分享
 */
public class ShareUtils {

  /**
   * 获取分享列表
   * 
   * @param context 上下文
   */
  public static ArrayList<ShareItem> getShares(Context context) {
    ArrayList<ShareItem> shares = null;
    Resources resources = context.getResources();
    XmlResourceParser parser = resources.getXml(R.xml.shares);
    try {
      shares = new ArrayList<ShareItem>();
      while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
        if (parser.getEventType() == XmlResourceParser.START_TAG) {
          final String name = parser.getName();
          // endsWith matches "share" and also any longer tag name ending in it.
          if (name.endsWith("share")) {
            int shareId = 0;
            String idText = parser.getAttributeValue(null, "id");
            // A missing, empty or non-numeric id leaves 0.
            if (!TextUtils.isEmpty(idText) && TextUtils.isDigitsOnly(idText)) shareId = Integer.parseInt(idText);
            String shareName = parser.getAttributeValue(null, "name");
            // When the name attribute matches a string resource, that resource's text becomes the
            // label; otherwise the raw attribute text stays as the label.
            int nameResId = resources.getIdentifier(shareName, "string", context.getPackageName());
            if (nameResId != 0) shareName = resources.getString(nameResId);
            String icon = parser.getAttributeValue(null, "icon");
            shares.add(new ShareItem(shareId, shareName, icon));
          }
        }
        parser.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }finally{
        parser.close();
    }
    return shares;
  }
}
