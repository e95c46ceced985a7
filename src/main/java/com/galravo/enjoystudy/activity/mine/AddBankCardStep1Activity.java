/*
 * Collects the details for binding a bank card: the holder's name, the card number and the branch
 * name, plus a bank and a city. The bank and city come back from two picker activities in
 * onActivityResult and are kept in bankVO, cityID and districtID. The next button checks each
 * field in order and only then sends a GET request to the save-binding endpoint. The reply reaches
 * updateUi. On status 200 it opens the account screen, then the withdrawal amount screen, then
 * sends a "with_draw_successful" broadcast. Any other status shows the server's message.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BankVO;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * 添加银行卡输入界面
 */
public class AddBankCardStep1Activity extends BaseActivity {
    private EditText cardOwnerEdit;
    private EditText cardNoEdit;
    private TextView bankVal;
    private EditText textSubVal;
    private TextView cityVal;
    /**
     * Set only when the bank picker returns; its _id is sent as the bank id.
     */
    private BankVO bankVO;
    /**
     * Both ids stay 0 until the city picker returns, and become 0 again if that result lacks the
     * extras.
     */
    private int districtID;
    private int cityID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_add_step1);

        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("绑定银行卡");

        cardNoEdit = (EditText) findViewById(R.id.cardNumber);
        cardOwnerEdit = (EditText)findViewById(R.id.cardOwner);
        bankVal = (TextView)findViewById(R.id.bankVal);
        textSubVal = (EditText)findViewById(R.id.textSubVal);
        cityVal = (TextView)findViewById(R.id.cityVal);
    }

    /**
     * Checks fields top to bottom and stops at the first failure, so only one toast shows. Values
     * are trimmed, so a field of spaces counts as empty. Bank and city are judged by their
     * displayed text, which only the pickers fill.
     */
    public void onNextClicked(View v) {
        String cardOwner = cardOwnerEdit.getText().toString().trim();
        if (StringUtil.isNotEmpty(cardOwner)) {
            // Only the length is checked: a 15-character entry is rejected, and 16 or more passes
            // whatever the characters are.
            if (cardNoEdit.getText().toString().trim().length() >= 16) {
                if (StringUtil.isNotEmpty(bankVal.getText().toString().trim())) {
                    if (StringUtil.isNotEmpty(textSubVal.getText().toString().trim())) {
                        if (StringUtil.isNotEmpty(cityVal.getText().toString().trim())) {
                            submitBankCardBinding();
                        }
                        else {
                            showToast("开户城市不能为空");
                        }
                    }
                    else {
                        showToast("支行名称不能为空");
                    }
                }
                else {
                    showToast("所在银行不能为空");
                }

            }
            else {
                showToast("请输入正确的银行卡号");
            }
        }
        else {
            showToast("请输入正确的姓名");
        }
    }

    public void onBankCityClicked(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ChooseBankCityActivity.class);
        startActivityForResult(intent, 0);
    }

    public void onBankNameClicked(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ChooseBankKindActivity.class);
        startActivityForResult(intent, 3);
    }

    private void submitBankCardBinding() {
        showProgressBar();
        // The base bundle from getParamsBundle is extended with the card fields under their
        // json_prefix keys.
        Bundle params = getParamsBundle();
        RequestNetworkProxy request = new RequestNetworkProxy(this);

        params.putInt("json_prefixbankid", bankVO._id);
        params.putInt("json_prefixcityID", cityID);
        params.putInt("json_prefixdistrictID", districtID);
        params.putString("json_prefixbranchName", textSubVal.getText().toString().trim());

        params.putString("json_prefixaccountName", cardOwnerEdit.getText().toString().trim());
        params.putString("json_prefixbankCardNo", cardNoEdit.getText().toString().trim());

        String url = host + "/v3/student/billing/savebankcardbinding";
        Handler handler = getDefaultNetworkHandler();
        request.setNeedAttachedAuthId(false);
        // Flag 0 returns through the default handler to updateUi, which hides the progress bar
        // shown above.
        request.requestGet(url, 0, params, null, handler);
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        // Hidden before parsing, so it goes away whatever the status and even if parsing fails.
        hideProgressBar();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonResult);

            if (json.optInt("status") == 200) {
                Intent intent = new Intent();
                intent.setClass(AddBankCardStep1Activity.this, AccountActivity.class);
                // CLEAR_TOP returns to an AccountActivity already in the stack and closes the
                // screens above it; hasbankcard tells it a card is now bound.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("hasbankcard", true);

                startActivity(intent);


                Intent intent1 = new Intent();
                intent1.setClass(AddBankCardStep1Activity.this, WithDrawInputAmountActivity.class);
                JSONObject obj = json.optJSONObject("data");
                if (obj != null) {
                    // getDouble throws if maxAmount is missing. Control then jumps to the catch
                    // after the account screen has started, but before the withdrawal screen and
                    // the broadcast.
                    double balance = obj.getDouble("maxAmount");
                    String bankCardShortName = obj.optString("bankcard");
                    intent1.putExtra("balance", balance);
                    intent1.putExtra("bankCardShortName", bankCardShortName);
                }
                startActivity(intent1);

                Intent intent2 = new Intent();
                intent2.setAction("with_draw_successful");
                sendBroadcast(intent2);
            }
            else {
                // Any status other than 200 shows the server's message, including a missing
                // status, which optInt reads as 0.
                showToast(json.optString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two pickers are told apart by result code, 3 for the bank and 0 for the city, not by
        // the request code they were started with.
        if (resultCode == 3) {
            if (data != null) {
                bankVO = (BankVO) data.getSerializableExtra("bank");
                bankVal.setText(bankVO.name);
            }
        }
        else if (resultCode == 0) {
            if (data != null) {

                String cityName = data.getStringExtra("city");
                cityVal.setText(cityName);

                cityID = data.getIntExtra("cityID", 0);
                districtID = data.getIntExtra("districtID", 0);
            }
        }

    }
}
