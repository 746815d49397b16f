/*
 * A plain holder that AdConfigManager fills from each entry of the config's arrays.
 */
package com.zenrimex.obj;

/**
 * One network entry of the config; fields missing from the config stay empty or 0.
 */
public class Ration {
	public String nid = "";
	public String name = "";
	public int type;
	public int weight;
	public String key = "";
	public String key2 = "";
	public String packagename = "";
}
