/*
 * A named album that gathers image path strings, and its list starts out empty.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

/**
 * 相簿VO
 * 
 */
public class AlbumVO extends BaseVO {

	public String albumName;

	public ArrayList<String> albumIamges;

	public AlbumVO(String albumName) {
		this.albumName = albumName;
		albumIamges = new ArrayList<String>();
	}
}
