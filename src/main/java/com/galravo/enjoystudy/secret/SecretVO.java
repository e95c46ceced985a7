/*
 * Data holder with two string fields and a long expiry timestamp that starts at 0.
 */
package com.galravo.enjoystudy.secret;

import com.galravo.enjoystudy.vo.BaseVO;

public class SecretVO extends BaseVO{
	private static final long serialVersionUID = 1L;
	
	public String value;
	
	public String encrypt_value;
	
	public long expired_time_stamp = 0L;
	
}
