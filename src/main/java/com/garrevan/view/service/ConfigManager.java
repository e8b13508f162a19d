/*
 * Parses each model's config.xml from external storage into a Config and caches it in a static map
 * keyed by model id. loadConfig must run first, and until it does, getConfig and getConfigById
 * return null. Parsing copies the root <config> attributes onto the Config. readHelp keeps the
 * inner markup of a <help> child as text, and readNotify turns each <dvid> under <notify> into a
 * DvidInfo. The map is created lazily and is not synchronized.
 */
package com.garrevan.view.service;

import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.Config;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.XmlParserUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigManager {
	private static final String TAG = ConfigManager.class.getSimpleName();
	/**
	 * Null until the first loadConfig call; a later load for the same model id replaces the
	 * earlier entry.
	 */
	private static Map<String, Config> configMap = null; // key: modelId

	/**
	 * Same lookup as getConfigById, but without the null check on the argument.
	 */
	public static Config getConfig(String ezDetailId) {
		return configMap == null ? null : configMap.get(ezDetailId);
	}

	public static Config getConfigById(String modelId) {
		return configMap == null || modelId == null ? null : configMap
				.get(modelId);
	}

	private static String readHelp(Node helpNode) {
		// serialize the node, then keep only the inner markup of <help>
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Transformer tFormer = TransformerFactory.newInstance()
					.newTransformer();
			tFormer.transform(new DOMSource(helpNode), new StreamResult(baos));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// For "<?xml ...?><help id="1"><p>x</p></help>" the start moves past the first '>' after
		// "<help" and the end stops at the last "</help>", giving "<p>x</p>". If serialization
		// failed, the buffer is empty: both searches return -1, the start becomes 0, the end -1 is
		// below it, and "" is returned. A self-closing <help/> also yields "" because no closing
		// tag is found.
		String helpXml = baos.toString();
		int index1 = helpXml.indexOf("<help");
		index1 = helpXml.indexOf(">", index1) + 1;
		int index2 = helpXml.lastIndexOf("</help>");
		return index2 < index1 ? "" : helpXml.substring(index1, index2).trim();
	}

	private static void readNotify(Config config, Node notify) {
		NodeList dvids = notify.getChildNodes();
		for (int k = 0; k < dvids.getLength(); k++) {
			Node dvid = dvids.item(k);
			// Whitespace text and any other elements under <notify> are skipped.
			if (dvid.getNodeType() == Node.ELEMENT_NODE
					&& dvid.getNodeName().equals("dvid")) {
				NamedNodeMap attributes = dvid.getAttributes();
				if (attributes != null) {
					DvidInfo di = new DvidInfo();
					for (int j = 0; j < attributes.getLength(); j++) {
						Node attribute = attributes.item(j);
						di.setAttribute(attribute.getNodeName(),
								attribute.getNodeValue());
					}

					// Conditions are read from the <dvid> element itself after all its attributes
					// have been copied.
					di.setCondition(XmlParserUtil.readConditions(dvid, null));

					config.addDvid(di);
				}
			}
		}
	}

	public static boolean loadConfig(String modelId, String modelVer) {
		if (configMap == null) {
			configMap = new HashMap<String, Config>();
		}
		InputStream in = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			// Turning off external entities stops the parser from resolving outside references; a
			// parser that rejects these features still goes on with its defaults.
			try {
				builderFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			in = FileUtil.readSdcardFile(modelVer, "config.xml");
			// Returns early when the folder named by modelVer has no config.xml.
			if (in == null) {
				Log.e(TAG, "Device config xml load fail.");
				return false;
			}
			Document document = builder.parse(in);
			Node config = document.getDocumentElement();
			// Any other root element is rejected without caching anything.
			if (!config.getNodeName().equals("config")) {
				return false;
			}
			Config ct = new Config();

			NamedNodeMap attributes = config.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				ct.setAttribute(attribute.getNodeName(),
						attribute.getNodeValue());
			}

			NodeList chilren = config.getChildNodes();
			for (int i = 0; i < chilren.getLength(); i++) {
				Node child = chilren.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = child.getNodeName();
					if (nodeName.equals("help")) {
						ct.setHelp(readHelp(child));
					} else if (nodeName.equals("notify")) {
						readNotify(ct, child);
					}
				}
			}
			// Only a fully parsed config is cached; a missing file, a wrong root or an exception
			// all return false and leave the map unchanged.
			configMap.put(modelId, ct);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
