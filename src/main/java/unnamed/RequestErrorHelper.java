/*
 * Marks a JSON object as a failed request: it always adds request_exception set to true and a
 * success code chosen from the exception's type.
 */
package unnamed;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器的失败处理
 */
public class RequestErrorHelper {

    /**
     * @param jsonObject 可以为空，该函数将自动加入request_exception、success项
     * @return 加入标记后的对象（传入为空时为新建的对象）
     */
    public static JSONObject markRequestFailure(Exception e, JSONObject jsonObject) {
        // A null jsonObject is replaced by a new object, which is marked and returned.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("request_exception", true);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A SocketTimeoutException gives success 2; any other exception, including a null e, gives
        // 3.
        if (e instanceof SocketTimeoutException) {
            try {
                jsonObject.put("success", 2);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                jsonObject.put("success", 3);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject;
    }
}
