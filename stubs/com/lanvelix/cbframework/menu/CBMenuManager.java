// Stand-in for the payment SDK's CBMenuManager: an empty menu tree.
package com.lanvelix.cbframework.menu;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class CBMenuManager {

	public static Document getRootMenu() {
		return DocumentHelper.createDocument(DocumentHelper.createElement("menu"));
	}
}
