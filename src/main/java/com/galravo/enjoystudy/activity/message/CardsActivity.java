/*
 * Lets the user pick a greeting card, edit its two-line caption and send the card as an image.
 * onCreate builds the views, hooks up the caption listeners and requests the card list; updateUi
 * fills cards, and showCards shows the card at selectedIndex and loads its large picture. Clicking
 * a thumbnail moves the selection, which is tracked both in selectedIndex and in the adapter's
 * selected-state array. Send renders bigCardLayout to a bitmap, a background thread writes it as a
 * PNG and registers it with the media store, and sendHandler returns the chosen CardVO with the
 * file path as the activity result.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CardVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CardAdapter;
import unnamed.DensityUtil;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

public class CardsActivity extends TransStatusBarBaseActivity{
    
    /**
     * Position in cards of the highlighted card; the matching entry of the adapter's
     * selected-state array must be its only true flag.
     */
    private int selectedIndex = 0;
    RecyclerView cardsList;
    ArrayList<CardVO> cards;
    CardAdapter cardsAdapter;
    RoundedImageView bigCardImage;
    EditText contentEdit;
    LinearLayout bigCardLayout;
    AsyncImgLoadEngine imageLoader;
    /**
     * Screen width minus the large card layout's left margin on both sides; also used as both
     * thumbnail dimensions requested for the big picture.
     */
    private int bigCardWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        initViews();
        bindListeners();
        requestCards(0);
    }

    private void bindListeners(){
        contentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Programmatic text changes hide the cursor, so it reappears only once the user
                // taps the field.
                contentEdit.setCursorVisible(true);
                StaticLogUtils.logEventWithTwoParams(CardsActivity.this,"card","text_click","templetid","1" ,"type", ChatActivity.isGroupChat?"1":"0");
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 最多两行，超出时删掉刚输入的字符
                if (contentEdit.getLineCount() > 2) {
                    // Example: with the caret after the 5th of 40 characters, the 5th character is
                    // removed; with the caret at the end, at the start, or over a range, the last
                    // character is removed instead. setText calls this watcher again, so trimming
                    // repeats one character at a time until the text fits in two lines, and then
                    // the caret moves to the end.
                    String str = s.toString();
                    int selectionStart = contentEdit.getSelectionStart();
                    int selectionEnd = contentEdit.getSelectionEnd();
                    if (selectionStart == selectionEnd && (selectionStart < str.length()) && selectionStart >= 1) {
                        str = str.substring(0, selectionStart - 1) + str.substring(selectionStart);
                    } else {
                        str = str.substring(0, s.length() - 1);
                    }
                    contentEdit.setText(str);
                    contentEdit.setSelection(contentEdit.getText().length());
                }
            }
        });
    }

    private void requestCards(int type){
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        String url = "";
        Bundle param = getParamsBundle();
        // Only type 0 has a URL; the type is also passed as the request id that comes back to
        // updateUi.
        switch (type) {
            case 0:
                url = host + "/v3/message/greetingcardlist";
                break;
        }
        request.requestPost(url, type, param, null, getDefaultNetworkHandler());
    }

    @Override
    protected void updateUi(BaseResult result, int type, String url, Bundle param, String content, boolean isNotLoading) {
        super.updateUi(result, type, url, param, content, isNotLoading);
        // The type is not checked because only the card list is requested; a non-200 status or a
        // missing list leaves cards as it was.
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("status") == 200) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray array = data.optJSONArray("greetingCardList");
                    if(array != null){
                        // Cleared in place because the adapter was built on this same ArrayList.
                        cards.clear();
                        for(int i = 0;i < array.length();i++){
                            CardVO vo = CardVO.buildFromJson(array.optJSONObject(i));
                            cards.add(vo);
                        }
                        showCards();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showCards() {
        // With no cards only a toast is shown and no send button is set up.
        if(cards.size() == 0){
            showToast("没有可以发送的贺卡");
        }else{
            setNaviRightButton("发送");
            int dip_82 = DensityUtil.dip2px(this,82);
            float oneWordWidth = contentEdit.getPaint().measureText("测");
            // Rough character capacity of two lines, with one CJK glyph as the unit: a 600 px
            // field with 40 px glyphs gives 600 / 40 * 2 = 30 characters, and longer descriptions
            // are cut to that.
            int length = (int) (((contentEdit.getWidth() / oneWordWidth) * 2));
            if (cards.get(selectedIndex).description.length() > length) {
                contentEdit.setText(cards.get(selectedIndex).description.substring(0,length));
            } else {
                contentEdit.setText(cards.get(selectedIndex).description);
            }
            contentEdit.setSelection(contentEdit.getText().toString().length());
            contentEdit.setCursorVisible(false);
            imageLoader.loadImage(BitmapUtil.getThumbnailUrl(cards.get(selectedIndex).bigPicUrl, bigCardWidth, bigCardWidth),
                    bigCardImage, R.drawable.default_big_cards, null);
            // Centres a short thumbnail row: 3 cards at 82 dp = 246 px each (density 3) take 738
            // px of a 1080 px screen, leaving 342 px, so 171 px of padding goes on each side.
            // Wider rows keep their padding.
            if(cards.size()*dip_82 < mScreenWidth){
                int difWidth = mScreenWidth-cards.size()*dip_82;
                cardsList.setPadding(difWidth/2, 0, difWidth/2, 0);
            }
            // Clears every flag and then marks selectedIndex, which keeps a single selection after
            // a reload.
            cardsAdapter.resetSelection();
            cardsAdapter.getSelectedStates()[selectedIndex] = true;
            cardsAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        setNaviHeadTitle("贺卡");
        RelativeLayout.LayoutParams lp;
        this.bigCardLayout = (LinearLayout)this.findViewById(R.id.ll_bigCards);
        bigCardWidth = mScreenWidth - ((RelativeLayout.LayoutParams)this.bigCardLayout.getLayoutParams()).leftMargin * 2;
        this.imageLoader = AsyncImgLoadEngine.getInstance();
        this.bigCardImage = (RoundedImageView)this.findViewById(R.id.iv_bigCards);
        this.contentEdit = (EditText)this.findViewById(R.id.et_cardsContent);
        this.contentEdit.setLongClickable(false);
        // Sized so about 15 characters span 85% of the card width less 30 dp: a 1000 px card with
        // 30 dp = 90 px gives 910 * 0.85 / 15 ≈ 51 px, which is then converted to sp.
        contentEdit.setTextSize(DensityUtil.px2sp(this, (int) (((bigCardWidth-DensityUtil.dip2px(this, 30))*0.85 / 15))));
        // 低版本通过反射设置光标样式
        if(Build.VERSION.SDK_INT < 21)
        {
            try {
                // Sets TextView's private mCursorDrawableRes field directly; if the field is
                // missing or inaccessible, the exception is swallowed and the default cursor
                // stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(contentEdit, R.drawable.cards_edittext_cursor);
            } catch (Exception ignored) {
            }
        }
        lp = (RelativeLayout.LayoutParams)this.bigCardLayout.getLayoutParams();
        // Integer division comes first, so a 1001 px width gives 500 * 3 = 1500 px, a 2:3 portrait
        // shape.
        final int bigCardHeight = bigCardWidth / 2 * 3;
        lp.height = bigCardHeight;
        this.cardsList = (RecyclerView)this.findViewById(R.id.rv_cards);
        this.cardsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        this.cardsList.setLayoutManager(layoutManager);
        this.cards = new ArrayList<CardVO>();
        cardsAdapter = new CardAdapter(this, cards,cardsList);
        this.cardsList.setAdapter(cardsAdapter);
        cardsAdapter.setOnCardClickListener(new CardAdapter.OnCardClickListener() {

            @Override
            public void onCardClick(int position) {
                StaticLogUtils.logEventWithTwoParams(CardsActivity.this,"card","templet_click","templetid","1", "type", ChatActivity.isGroupChat?"1":"0");
                // Clicking the already selected card does nothing; otherwise only the old and new
                // items are redrawn.
                if(selectedIndex != position){
                    cardsAdapter.getSelectedStates()[position] = true;
                    cardsAdapter.getSelectedStates()[selectedIndex] = false;
                    cardsAdapter.notifyItemChanged(position);
                    cardsAdapter.notifyItemChanged(selectedIndex);
                    float oneWordWidth = contentEdit.getPaint().measureText("测");
                    int length = (int) (((contentEdit.getWidth() / oneWordWidth) * 2));
                    if (cards.get(position).description.length() > length) {
                        contentEdit.setText(cards.get(position).description.substring(0,length));
                    } else {
                        contentEdit.setText(cards.get(position).description);
                    }
                    contentEdit.setSelection(contentEdit.getText().toString().length());
                    contentEdit.setCursorVisible(false);
                    // The placeholder is shown first so the previous card's picture is not left
                    // visible while the new one loads.
                    bigCardImage.setImageResource(R.drawable.default_big_cards);
                    imageLoader.loadImage(BitmapUtil.getThumbnailUrl(cards.get(position).bigPicUrl, bigCardWidth, bigCardWidth), bigCardImage, R.drawable.default_big_cards, null);
                    // Updated last because the lines above still need the old index to clear its
                    // flag.
                    selectedIndex = position;
                }
            }
        });

    }

    @Override
    public void onRightNaviBtnClick(View v) {
        // The cursor is hidden before the drawing cache is built so that it does not appear in the
        // sent image.
        contentEdit.setCursorVisible(false);
        // The edited caption is written back into the selected CardVO, which sendHandler later
        // returns as the result.
        cards.get(selectedIndex).description = contentEdit.getText().toString().trim();
        bigCardLayout.setDrawingCacheEnabled(true);
        // The cache is built on the main thread; the background thread below only reads the
        // resulting bitmap.
        bigCardLayout.buildDrawingCache();
        showProgressBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveAndSendImage(bigCardLayout.getDrawingCache());
            }
        }).start();
        StaticLogUtils.logEventWithThreeParams(this,"card","send_click","templetid","1" ,"text",cards.get(selectedIndex).description, "type", ChatActivity.isGroupChat?"1":"0");
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        super.onLeftNaviBtnClick(v);
        StaticLogUtils.logEventWithParam(this,"card", "back_click", "type", ChatActivity.isGroupChat?"1":"0");
    }

    /**
     * Synchronized on the activity so that repeated send taps write their files one at a time;
     * each file name carries a value from AppUtils.getTimeStamp().
     */
    private synchronized void saveAndSendImage(Bitmap bitmap) {
        Bitmap obmp = Bitmap.createBitmap(bitmap);
        if (obmp != null) {
            String strCaptureFilePath = BitmapUtil.SDCARD_ROOT + "/crazy_teacher/ScreenImages/";
            try {
                File path = new File(strCaptureFilePath);
                String filepath = strCaptureFilePath + "showcards" + AppUtils.getTimeStamp() + ".png";
                File file = new File(filepath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                if (null != fos) {
                    // PNG is lossless, so the quality value 90 has no effect.
                    obmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                }
                // Adds the saved file to the media store and asks the media scanner to index it.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), filepath, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + filepath)));
                // The path goes back through sendHandler, which was created on the main thread, so
                // the result is set there. If saving throws, the progress bar is hidden and the
                // failure shown instead.
                Message msg = sendHandler.obtainMessage();
                msg.obj = filepath;
                sendHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        showToast("发送失败");
                    }
                });
            }
        }
    }
    
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressBar();
            Intent intent = new Intent();
            // msg.obj is the file path from saveAndSendImage; it is stored in cardImgUrl so that
            // the CardVO returned under "sendCardVO" refers to the saved PNG.
            cards.get(selectedIndex).cardImgUrl = msg.obj.toString();
            intent.putExtra("sendCardVO", cards.get(selectedIndex));
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
