/*
 * Runs an Alipay payment and reports how it ends. PayHandler.pay reaches doPay, which starts a
 * worker thread that calls PayTask.pay with the order string and posts the raw result string to
 * resultHandler as message 1. On the handler's thread that string is parsed into a PayResult and
 * passed to the callback with the success flag, the raw text and the message mapped from the
 * status code. buildOrderInfo and generateOutTradeNo assemble an order string of quoted key=value
 * fields with a 15-character trade number.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class AliPayHandler extends PayHandler {

    public AliPayHandler(Context context, PayCallback callback) {
        super(context, callback);
    }

    @Override
    protected boolean isPayable() {
       // Always true, so PayHandler.pay goes on to doPay whenever the activity is not finishing.
       return true;
    }

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this object; that thread must have one, and the callback runs there rather than on the pay
	 * thread.
	 */
	Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult result = new PayResult((String) msg.obj);
            switch (msg.what) {
                case 1: {
                    if (callback != null) {
                        // The message lookup yields null for a status code missing from the map,
                        // or when parsing left the status null.
                        callback.onPayEnd(result.isSuccess(), (String) msg.obj, PayResult.resultMessages.get(result.resultStatus));
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void doPay(String orderInfo) {
        payWithAlipay(orderInfo);
    }

    private void payWithAlipay(final String orderInfo) {

        try {
            LogUtil2.info("AliPay", orderInfo);
            final Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // The context must be an Activity; this cast runs on the worker thread,
                    // outside the catch below, which only guards creating and starting the thread.
                    PayTask alipay = new PayTask((Activity) context);
                    // PayTask.pay blocks until the payment flow ends, which is why it runs off the
                    // calling thread.
                    String result = alipay.pay(orderInfo, true);
                    LogUtil2.info("AliPay", "result = " + result );
                    // Code 1 is the only message code that handleMessage acts on.
                    resultHandler.sendMessage(resultHandler.obtainMessage(1,result));
                }
            };
            // Start pay thread
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            LogUtil2.error("AliPay", e.getMessage() );
            Toast.makeText(context, "Failure calling remote service", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String buildOrderInfo(String goodsName, String totalFee) {
        // 商户网站唯一订单号
        String out_trade_no = generateOutTradeNo();
        // 商品名称
        String subject = goodsName;
        // 商品详情
        String body = goodsName;
        // 商品金额
        String total_fee = totalFee;

        // Each value is wrapped in double quotes and the fields are joined by &; goodsName and
        // totalFee go in as given, while the two URLs are percent-encoded by URLEncoder.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append("YOUR_PARTNER_ID");
        sb.append("\"&out_trade_no=\"");
        sb.append(out_trade_no);
        sb.append("\"&subject=\"");
        sb.append(subject);
        sb.append("\"&body=\"");
        sb.append(body);
        sb.append("\"&total_fee=\"");
        sb.append(total_fee);
        sb.append("\"&notify_url=\"");
        sb.append(URLEncoder.encode("http://notify.shop.example/index.jsp"));
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"UTF-8");
        sb.append("\"&return_url=\"");
        sb.append(URLEncoder.encode("http://m.alipay.com"));
        sb.append("\"&payment_type=\"1");
        sb.append("\"&seller_id=\"");
        sb.append("seller@shop.example");

        sb.append("\"&it_b_pay=\"");
        sb.append("1m");
        sb.append("\"");
        return new String(sb);
    }

    private String generateOutTradeNo(){
        // Ten digits of month, day and time in UTC+8, then a random int, cut to the first 15
        // characters; for example 0315142530 followed by 1804289383 gives 031514253018042.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date();
        String temp = sdf.format(date);

        Random r = new Random();
        String outTradeNo = temp + r.nextInt();
        outTradeNo = outTradeNo.substring(0,15);// 取15位
        LogUtil2.debug("AliPay", "outTradeNo: " + outTradeNo );

        return outTradeNo;
    }
}
