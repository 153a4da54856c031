/*
 * Turns XML app lists into AdAppData objects. analyzeXML walks the direct app children of the root
 * element and reads their name, desc, icon and url child elements, matching names without regard
 * to case. getAdApps fetches such a document over HTTP and hands its stream to analyzeXML.
 */
package net.cybelia.spring2011.util;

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

import net.cybelia.spring2011.data.AdAppData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AdsAppsUtils {

	private static final String APP = "app";
	private static final String DESC = "desc";
	private static final String ICON = "icon";
	private static final String NAME = "name";
	private static final String URL = "url";

	/**
	 * Returns null only for a null stream; a parse or read failure is logged and yields an empty
	 * list, because the failure happens in parse before any entry is added.
	 */
	public static ArrayList<AdAppData> analyzeXML(InputStream inputStream) {
		ArrayList<AdAppData> adApps = null;
		if (null != inputStream) {
			adApps = new ArrayList<AdAppData>();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not expand entity references from downloaded documents
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(inputStream);
				Element root = document.getDocumentElement();
				if (root.getNodeType() == Node.ELEMENT_NODE) {
					NodeList contentList = root.getChildNodes();
					int len = contentList.getLength();
					for (int i = 0; i < len; i++) {
						Node content = contentList.item(i);
						// Only direct children of the root are examined, so app elements nested
						// deeper are ignored; whitespace text nodes fail the element check and are
						// skipped.
						if (content.getNodeType() == Node.ELEMENT_NODE && content.getNodeName().equalsIgnoreCase(APP)) {
							// A field with no matching child stays null, and a repeated child
							// overwrites the earlier value, so the last one wins.
							String name = null, desc = null, icon = null, url = null;
							NodeList fields = content.getChildNodes();
							int length = fields.getLength();
							for (int n = 0; n < length; n++) {
								Node node = fields.item(n);
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									if (node.getNodeName().equalsIgnoreCase(NAME)) {
										name = getNodeValue(node);
									} else if (node.getNodeName().equalsIgnoreCase(DESC)) {
										desc = getNodeValue(node);
									} else if (node.getNodeName().equalsIgnoreCase(ICON)) {
										icon = getNodeValue(node);
									} else if (node.getNodeName().equalsIgnoreCase(URL)) {
										url = getNodeValue(node);
									}
								}
							}
							// Every app element yields one entry, even if all four fields are
							// null.
							adApps.add(new AdAppData(name, desc, icon, url));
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
		return adApps;
	}

	public static ArrayList<AdAppData> getAdApps(String urlStr) {
		ArrayList<AdAppData> adApps = null;
		if (!TextUtils.isEmpty(urlStr)) {
			String link = urlStr;
			if (!link.matches("(?i)https?://.*")) {
				link = "http://" + link;
			}
			InputStream inputStream = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(link);
				connection = (HttpURLConnection) url.openConnection();
				// Both connecting and reading give up after 6000 ms, and the failure is caught
				// below.
				connection.setConnectTimeout(6000);
				connection.setReadTimeout(6000);
				int responseCode = connection.getResponseCode();
				// Any response other than 200 leaves the stream null, so analyzeXML returns null.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parsing runs after the catch blocks, so every failure before it reaches here with a
			// null stream and produces a null result rather than an exception.
			adApps = analyzeXML(inputStream);
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return adApps;
	}

	/**
	 * Joins the values of all child nodes, such as text split around a CDATA section, then turns
	 * each whitespace character into a space and trims the result: "  My\nApp " gives "My App".
	 */
	private static String getNodeValue(Node node) {
		StringBuffer nodeValue = new StringBuffer();
		NodeList contentList = node.getChildNodes();
		int length = contentList.getLength();
		for (int i = 0; i < length; i++) {
			nodeValue.append(contentList.item(i).getNodeValue());
		}
		return nodeValue.toString().replaceAll("\\s", " ").trim();
	}
}
