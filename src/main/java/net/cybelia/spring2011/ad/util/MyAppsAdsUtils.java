/*
 * Builds app ad lists from two XML sources. One is a bundled XML resource read with a pull parser,
 * where each app tag's attributes give the entry and names and descriptions may refer to string
 * resources. The other is a remote or cached XML body read as a DOM tree, where each app element's
 * child elements give icon, name, description and link. getAdApps downloads a URL itself and
 * passes the stream to analyzeXML, which AppsAdsUtils also calls on cached bodies. Parse and
 * network errors are printed and swallowed, so callers get null or a partial list instead of an
 * exception.
 */
package net.cybelia.spring2011.ad.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.spring2011.ad.data.AppAdData;
import net.cybelia.spring2011.ad.data.MyAppAdData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 广告应用
 */
public class MyAppsAdsUtils {
    /**
     * These names are attribute names in the resource XML and child element names in the remote
     * XML, where they are matched ignoring case.
     */
    private static final String APP = "app";
    private static final String NAME = "name";
    private static final String DESC = "desc";
    private static final String ICON = "icon";
    private static final String URL = "url";
    private static final String IMAGE = "image";

    /**
     * Returns a list that is never null; it holds whatever entries were read before any parse
     * error.
     */
    public static ArrayList<MyAppAdData> getMyAppsAds(Context context, int xmlRes) {
        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(xmlRes);
        ArrayList<MyAppAdData> appAdDatas = null;
        try {
            appAdDatas = new ArrayList<>();
            // Each pass looks at the current event and then calls next at the bottom, until the
            // end of the document.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && parser.getName().endsWith(APP)) {
                    String name = parser.getAttributeValue(null, NAME);
                    // If the attribute is the name of a string resource, its text replaces the
                    // attribute; otherwise getIdentifier returns 0 and the literal attribute text
                    // is kept.
                    int stringId = res.getIdentifier(name, "string", context.getPackageName());
                    if (stringId != 0) {
                        name = res.getString(stringId);
                    }

                    String desc = parser.getAttributeValue(null, DESC);
                    stringId = res.getIdentifier(desc, "string", context.getPackageName());
                    if (stringId != 0) {
                        desc = res.getString(stringId);
                    }

                    String icon = parser.getAttributeValue(null, ICON);
                    // The icon becomes a drawable resource id, or 0 when no drawable has that
                    // name.
                    int resId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

                    String image = parser.getAttributeValue(null, IMAGE);
                    String url = parser.getAttributeValue(null, URL);

                    appAdDatas.add(new MyAppAdData(image, name, desc, url, resId));
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed on success and on error.
            parser.close();
        }
        return appAdDatas;
    }

    public static ArrayList<AppAdData> getAdApps(String appsAdsUrl) {
        InputStream is = null;
        HttpURLConnection conn = null;
        if (!TextUtils.isEmpty(appsAdsUrl)) {
            if (!appsAdsUrl.matches("(?i)https?://.*"))
                appsAdsUrl = "http://" + appsAdsUrl;
            try {
                URL url = new URL(appsAdsUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each time out after 6 × 1000 = 6000 ms.
                conn.setConnectTimeout(6 * 1000);
                conn.setReadTimeout(6 * 1000);
                // Any status other than 200 leaves the stream null, and analyzeXML then returns
                // null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Parsing runs before the stream is closed and the connection is dropped, and both steps
        // are skipped for whatever was never opened.
        ArrayList<AppAdData> adApps = analyzeXML(is);
        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (conn != null)
            conn.disconnect();
        return adApps;
    }

    /**
     * A null stream gives null; otherwise the list is non-null, and it is empty if the document
     * fails to parse.
     */
    public static ArrayList<AppAdData> analyzeXML(InputStream is) {
        ArrayList<AppAdData> adsApps = null;
        if (is != null) {
            adsApps = new ArrayList<>();
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document document = builder.parse(is);
                Element root = document.getDocumentElement();
                // Only direct children of the root element are examined, so the expected layout is
                // root, then app elements, then name, desc, icon and url elements inside each app.
                if (root.getNodeType() == Node.ELEMENT_NODE) {
                    NodeList elements = root.getChildNodes();
                    int appsCount = elements.getLength();
                    for (int i = 0; i < appsCount; i++) {
                        Node appNode = elements.item(i);
                        if (appNode.getNodeType() == Node.ELEMENT_NODE) {
                            if (appNode.getNodeName().equalsIgnoreCase(APP)) {
                                NodeList appNodes = appNode.getChildNodes();
                                int fieldCount = appNodes.getLength();
                                String name = null;
                                String desc = null;
                                String icon = null;
                                String url = null;
                                // A missing field stays null, and if a field appears twice the
                                // last one wins.
                                for (int j = 0; j < fieldCount; j++) {
                                    Node fieldNode = appNodes.item(j);
                                    if (fieldNode.getNodeType() == Node.ELEMENT_NODE) {
                                        if (fieldNode.getNodeName().equalsIgnoreCase(NAME)) {
                                            name = getNodeValue(fieldNode);
                                        } else if (fieldNode.getNodeName().equalsIgnoreCase(DESC)) {
                                            desc = getNodeValue(fieldNode);
                                        } else if (fieldNode.getNodeName().equalsIgnoreCase(ICON)) {
                                            icon = getNodeValue(fieldNode);
                                        } else if (fieldNode.getNodeName().equalsIgnoreCase(URL)) {
                                            url = getNodeValue(fieldNode);
                                        }
                                    }
                                }
                                // An entry is added for every app element, even one with no
                                // recognised fields.
                                adsApps.add(new AppAdData(icon, name, desc, url));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
        return adsApps;
    }

    /**
     * Joins the values of all child nodes, turns every whitespace character into a space and trims
     * the ends. For example "\n  Foo\tBar\n" becomes "   Foo Bar " and then "Foo Bar", while inner
     * runs are not collapsed, so "Foo\n Bar" gives "Foo  Bar".
     */
    private static String getNodeValue(Node node) {
        StringBuffer sb = new StringBuffer();
        NodeList nodeList = node.getChildNodes();
        int nodeCount = nodeList.getLength();
        for (int i = 0; i < nodeCount; i++) {
            Node childNode = nodeList.item(i);
            sb.append(childNode.getNodeValue());
        }
        return sb.toString().replaceAll("\\s", " ").trim();
    }

}
