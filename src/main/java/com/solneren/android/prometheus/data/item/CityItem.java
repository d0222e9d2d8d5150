/*
 * One node of the province and city tree: an id and a name, with children holding the next level
 * and left null until set.
 */
package com.solneren.android.prometheus.data.item;

import java.util.List;

/**
 * 省/市节点
 */
public class CityItem {
	private String id;
	private String name;
	private List<CityItem> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityItem> getChildren() {
		return children;
	}

	public void setChildren(List<CityItem> children) {
		this.children = children;
	}
}
