/*
 * Builds a UserInfoVO from the data object of a JSON response whose status is 200; empty input,
 * malformed JSON or any other status yields null.
 */
package unnamed;

import android.text.TextUtils;

import com.galravo.enjoystudy.vo.UserInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser {
	public static UserInfoVO parseUserInfo(String jsonResult){
		UserInfoVO user = null;
		if(!TextUtils.isEmpty(jsonResult)){
			try{
				JSONObject json = new JSONObject(jsonResult);
				if(json.optInt("status")==200){
					user=UserInfoVO.buildFromJson(json.optJSONObject("data"));
				}
			} catch (JSONException e) {
			}
		}
		return user;
	}
}
