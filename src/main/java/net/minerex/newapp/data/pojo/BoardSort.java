/*
 * Serializable pair of an integer maxindex and a map from string keys to integers; the map starts
 * empty.
 */
package net.minerex.newapp.data.pojo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BoardSort implements Serializable{
	public int maxindex;
	public Map<String, Integer> sortMap = new HashMap<String, Integer>();
}
