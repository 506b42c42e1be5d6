/*
 * Serializable data holder for one media item, filled through its three public fields.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.io.Serializable;

/**
 * 一个音视频：编号、名称和播放地址
 */
public class Media implements Serializable {
	private static final long serialVersionUID = 5318207162645384711L;
	public String mid;
	public String name;
	public String playURL;
}
