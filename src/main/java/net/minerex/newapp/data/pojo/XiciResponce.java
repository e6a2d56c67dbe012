/*
 * Abstract serializable base that pairs a typed result with an access token, timing and length
 * values.
 */
package net.minerex.newapp.data.pojo;

import java.io.Serializable;

public abstract class XiciResponce<T> implements Serializable{
	private static final long serialVersionUID = 7272200921990105868L;
	public String accesstoken;
	public double timespend;
	public int strlen;
	public T result;
}
