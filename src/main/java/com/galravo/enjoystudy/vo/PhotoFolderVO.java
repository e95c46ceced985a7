/*
 * Groups photos under a folder name given at construction, with a cover image path and a file
 * count stored alongside.
 */
package com.galravo.enjoystudy.vo;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class PhotoFolderVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	public PhotoFolderVO( String folderName ) {
        folder_name = folderName;
    }
    public String folder_name;
    public String logo_img;
    public int file_count;
    /**
     * Starts as an empty list, so photos can be added at once; this class does not update
     * file_count from it.
     */
    public ArrayList<PhotoVO> photoList = new ArrayList<PhotoVO>();
}
