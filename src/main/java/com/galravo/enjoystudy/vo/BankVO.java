/*
 * Holds a bank entry: a numeric id, a type, a sort index, a title and a name. Nothing in this
 * class fills or checks these fields.
 */
package com.galravo.enjoystudy.vo;

public class BankVO extends BaseVO {

	private static final long serialVersionUID = 65591153488449818L;

	/**
	 * id
	 */
	public  int _id;

	/**
	 * type
	 */
	public  String type;

	/**
	 * index
	 */
	public  int index;

	/**
	 * title
	 */
	public  String title;
	
	/**
	 * bank name
	 */
	public  String name;
}
