/*
 * Extracts the status code from a raw payment result and maps codes to display messages. The
 * constructor parses at once: the text before the first semicolon is split at '=' and braces are
 * stripped, so resultStatus={9000};memo={} yields 9000. A parse failure is printed and leaves
 * resultStatus null; isSuccess is true only for 9000.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class PayResult {
	String resultStatus;
	String result = null;
	String memo = null;
	String resultData = null;
	public final static Map<String,String> resultMessages = new HashMap<String, String>();
	boolean parsed = false;
	/** 
	 * 支付结果映射
	 * */	
	static {
		resultMessages.put("9000", "订单支付成功");
		resultMessages.put("8000", "支付结果确认中");
		resultMessages.put("4000", "订单支付失败");
		resultMessages.put("6001", "用户中途取消支付操作");
		resultMessages.put("6002", "网络连接出错");
	}
	
	private String rawResult;

	public PayResult(String rawResult) {

		this.rawResult = rawResult;

		try {
			parseStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析Status字段
	 */
	public void parseStatus() {
		try{
			String resultStatus = rawResult.split(";")[0]
					.split("=")[1].replace("{", "").replace("}","");
					this.resultStatus = resultStatus;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		if (rawResult == null) {
			return false;
		}
		return "9000".equals(resultStatus);
	}
}
