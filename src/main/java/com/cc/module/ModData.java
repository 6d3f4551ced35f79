/*
 * Holds one list row as a mutable bean: a name, a state label, an optional path and a check flag.
 * The three-argument constructor leaves path null, and state has no setter, so it only changes
 * with a new row.
 */
package com.cc.module;

/**
 * One list row: a mod, a setting or a file-browser entry.
 */
public class ModData {
	private String name;
	private String state;
	private String path;
	/**
	 * The check flag is a boxed Boolean, so a row built with null makes getCheck return null, and
	 * unboxing that in a condition throws.
	 */
	private Boolean check;

	public ModData(String name, String state, String path, Boolean check) {
		this.name = name;
		this.state = state;
		this.path = path;
		this.check = check;
	}

	public ModData(String name, String state, Boolean check) {
		this(name, state, null, check);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Boolean getCheck() {
		return check;
	}

	public void setCheck(Boolean check) {
		this.check = check;
	}
}
