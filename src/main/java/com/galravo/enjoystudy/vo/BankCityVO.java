package com.galravo.enjoystudy.vo;

/**
 * The Boolean fields are boxed and default to null, so check them before unboxing in a condition.
 */
public class BankCityVO extends BaseVO {

	public static final long serialVersionUID = -9041297551084036659L;

	/**
	 * Node id
	 */
	public  int id;

	/**
	 * Level
	 */
	public  int type;

	/**
	 * parent Node id
	 */
	public  int pid;

	/**
	 * Node name
	 */
	public  String name; 

	/**
	 * is parent
	 */
	public  Boolean parent;

	/**
	 * Node state (open/close)
	 */
	public  Boolean open;

	/**
	 * No check
	 */
	public  Boolean nocheck;
	
	/**
	 * Icon
	 */
	public  String iconSkin;
}
