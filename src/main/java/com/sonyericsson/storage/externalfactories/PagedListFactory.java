/*
 * Saves a PagedList as a Node holding its page size and one list child per page. It restores the
 * list by adding a fresh page for each child and refilling it element by element. The "version"
 * entry picks whether pages are read as LinkedList (1) or ArrayList (2), and writing always uses
 * 2.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.util.PagedList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PagedListFactory extends NodeFactory {

	/**
	 * @see NodeFactory#createNode(Object)
	 */
	@Override
	public Node createNode(Object object) {
		@SuppressWarnings("rawtypes")
		PagedList pl = (PagedList)object;
		Node ret = new Node();
		// Version 2 stores the pages as ArrayLists, version 1 as LinkedLists
		int version = 2;
		ret.putInt("version", version);
		// The page size is saved so restored pages keep the same capacity limit that addToPage
		// enforces.
		ret.putInt("pagesize", pl.getPageSize());
		for (int i = 0; i < pl.pageCount(); i++) {
			@SuppressWarnings("rawtypes")
			ArrayList page = (ArrayList)pl.getPage(i);
			ret.addChild(ArrayList.class, NodeManager.toNode(page));
		}
		return ret;
	}

	/**
	 * @see NodeFactory#createObject(Node)
	 */
	@Override
	public Object createObject(Node node) {
		@SuppressWarnings("rawtypes")
		PagedList ret = null;
		if (node != null) {
			@SuppressWarnings("rawtypes")
			Class clazz;
			// A missing version means 1, so pages are then fetched as LinkedList children.
			int version = node.getInt("version", 1);
			if (version == 1) {
				clazz = LinkedList.class;
			} else { // version == 2
				clazz = ArrayList.class;
			}
			// A missing page size falls back to Integer.MAX_VALUE, as the no-argument PagedList
			// constructor does, so no page ever counts as full.
			ret = new PagedList<Object>(node.getInt("pagesize", Integer.MAX_VALUE));
			// Only children registered under the chosen list class are read; children of the other
			// class are skipped.
			List<Node> children = node.getChildrenOf(clazz);
			int pIndex = -1;
			if (children != null) {
				for (Node n : children) {
					// pIndex starts at -1 and is incremented before addPage, so it always names
					// the page just added: the first child fills page 0, the second page 1.
					pIndex++;
					ret.addPage();
					@SuppressWarnings("unchecked")
					List<Object> childList = (List<Object>)NodeManager.toObject(clazz, n);
					for (Object o : childList) {
						// addToPage throws IllegalStateException if a stored page holds more
						// elements than the saved page size.
						ret.addToPage(pIndex, o);
					}
				}
			}
		}
		return ret;
	}
}
