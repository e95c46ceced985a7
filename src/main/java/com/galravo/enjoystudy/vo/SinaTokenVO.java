/*
 * Holds an access token, its expiry and a uid, all as unparsed strings.
 */
package com.galravo.enjoystudy.vo;

public class SinaTokenVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	public String access_token;
	public String expires_in;
	public String uid;
}
