/*
 * Provides one shared instance with two unrelated helpers for the client tab handlers. The first
 * reads two flags out of a request's nested maps and returns them as strings. The second reads an
 * XML tab file into nested insertion-ordered maps: the root's element children become tabs and
 * their element children become sub-tabs. Both levels go through children, so whitespace and
 * comments between tags never become entries. Nothing is cached, so each call parses the file
 * again.
 */
package com.adventnet.me.itom.client;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers of the web client's tab handlers: the Applications Manager (APM) facts of a request and
 * the parser of the client tab files under conf/Client.
 */
public class ClientHandlerUtil
{
	private static final ClientHandlerUtil INSTANCE = new ClientHandlerUtil();

	public static ClientHandlerUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The APM facts of a request as "true"/"false" strings: isAPMBVuser, the user is limited to
	 * device groups or business views (permission devGrouporBVRestricted), which APM monitors
	 * belong to none of; isAPMProfInProbe, the server is a central one, whose APM integration
	 * profiles live on its probes.
	 */
	public HashMap<String,String> getAPMDetails(HashMap requestDataMap)
	{
		HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
		// The request map must carry userMeta with a permissions map, and productMeta; both are
		// dereferenced directly, so a missing one throws NullPointerException.
		HashMap permissions = (HashMap) ((HashMap) requestDataMap.get("userMeta")).get("permissions");
		HashMap<String,String> apmDetails = new HashMap<String,String>();
		// A missing permission counts as false, giving "false". A missing isCentralServer goes
		// through String.valueOf(Object) and gives "null", not "false".
		apmDetails.put("isAPMBVuser", String.valueOf(permissions.getOrDefault("devGrouporBVRestricted", false)));
		apmDetails.put("isAPMProfInProbe", String.valueOf(productMeta.get("isCentralServer")));
		return apmDetails;
	}

	/**
	 * Parses a client tab file: each child of the root is a tab and each child of a tab a sub-tab,
	 * both named by their "id" attribute. Returns tab id -> sub-tab id -> the sub-tab's attributes,
	 * all in the file's order, or null when the file cannot be read or parsed.
	 */
	public LinkedHashMap<String, LinkedHashMap<String,LinkedHashMap<String,String>>> clientXMLParser(String path)
	{
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
			LinkedHashMap<String, LinkedHashMap<String,LinkedHashMap<String,String>>> tabs = new LinkedHashMap<>();
			for (Element tab : children(root))
			{
				LinkedHashMap<String,LinkedHashMap<String,String>> subTabs = new LinkedHashMap<>();
				for (Element subTab : children(tab))
				{
					LinkedHashMap<String,String> attributes = new LinkedHashMap<>();
					NamedNodeMap attributeNodes = subTab.getAttributes();
					// The attribute map also holds the id attribute itself, next to the other
					// attributes.
					for (int i = 0; i < attributeNodes.getLength(); i++)
					{
						attributes.put(attributeNodes.item(i).getNodeName(), attributeNodes.item(i).getNodeValue());
					}
					// A sub-tab with no id attribute is stored under the empty string that
					// getAttribute returns. A repeated id replaces the earlier entry but keeps its
					// first position in the order; the same holds for tabs below.
					subTabs.put(subTab.getAttribute("id"), attributes);
				}
				tabs.put(tab.getAttribute("id"), subTabs);
			}
			return tabs;
		}
		catch (Exception e)
		{
			// Any failure, from a missing file to malformed XML, is logged at level 1 and turned
			// into null, so callers must check for null.
			OpManagerLogger.printErr(1, "Cannot parse the client tab file " + path, e);
			return null;
		}
	}

	/**
	 * Keeps only the element nodes among the direct children, in document order, and drops text,
	 * comment and processing-instruction nodes.
	 */
	private static List<Element> children(Element parent)
	{
		NodeList nodes = parent.getChildNodes();
		List<Element> elements = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}
}
