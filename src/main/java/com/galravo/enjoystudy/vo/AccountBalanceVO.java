package com.galravo.enjoystudy.vo;

import java.util.List;

/**
 * 账户余额
 *
 */
public class AccountBalanceVO extends BaseVO {
	/**
	 * 账户余额
	 */
	public double accountAmount;
	/**
	 * 账户说明
	 */
	public String accountDesc;
	/**
	 * 账单历史
	 */
	public List<BillVO> billingList;

}
