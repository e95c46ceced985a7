/*
 * Shows a chosen card at full size with its description, plays an upward slide of the card panel,
 * and hosts bottom fragments that act on the card. The card arrives in the "sendCardVO" extra.
 * showFragment passes it to later fragments under the same key and stacks them for back
 * navigation. A broadcast with the showcards finish action closes the screen from elsewhere. A
 * result for request code 1 copies the returned card's fields into the held card, sends it as a
 * chat message, and finishes. The receiver is registered in onCreate and unregistered in
 * onDestroy, and finish always plays the downward exit animation.
 */
package com.galravo.enjoystudy.activity.message;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CardVO;
import com.makeramen.roundedimageview.RoundedImageView;

import unnamed.BaseFragment;
import unnamed.CardBottomFragment;
import unnamed.ChatUtils;
import unnamed.DensityUtil;

public class ShowCardsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The card shown here. onActivityResult overwrites its fields one by one before it is sent.
     */
    CardVO card;
    BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcards);
        registerFinishReceiver();
        initView(savedInstanceState);
        setupCloseButton();
    }

    private void registerFinishReceiver() {
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("intent.action.receiver.showcards.finish".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        // Registered on this activity's context; unregisterFinishReceiver in onDestroy removes it.
        registerReceiver(finishReceiver, new IntentFilter("intent.action.receiver.showcards.finish"));
    }

    private void unregisterFinishReceiver() {
        // The null guard and reset make a second call do nothing.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    private void setupCloseButton() {
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    private void initView(Bundle savedInstanceState) {
        // Screen width minus 150dp. For example, a 1080px screen at density 3 gives 1080 - 450 =
        // 630px.
        int bigImgWidth = mScreenWidth - DensityUtil.dip2px(this, 150);
        card = (CardVO) getIntent().getSerializableExtra("sendCardVO");
        RoundedImageView iv_bigCards = (RoundedImageView) findViewById(R.id.iv_bigCards);
        TextView tv_cardsContent = (TextView) findViewById(R.id.tv_cardsContent);
        // Sizes the text from the card width. With 630px this is (int)(630 * 0.85 / 15) = 35px
        // before conversion to sp.
        tv_cardsContent.setTextSize(DensityUtil.px2sp(this, (int) (bigImgWidth * 0.85 / 15)));
        // Loads a square thumbnail matching the card width, with default_big_cards as the
        // placeholder.
        AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(card.bigPicUrl, bigImgWidth, bigImgWidth),
                iv_bigCards, R.drawable.default_big_cards, null);
        tv_cardsContent.setText(card.description);
        // Adds the first fragment only on a fresh start, since after recreation the
        // FragmentManager restores it. It is not on the back stack, so Back does not remove it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out,
                            R.animator.slide_left_in, R.animator.slide_right_out)
                    .replace(R.id.content, new CardBottomFragment(), CardBottomFragment.class.getSimpleName()).commit();
        }
        // 改变卡片背景的高度和topMargin
        final LinearLayout ll_bigCards = (LinearLayout) findViewById(R.id.ll_bigCards);
        int[] ll_bigCardsLocation = new int[2];
        // The panel's screen position is captured here, during onCreate, and used as the
        // animation's start value.
        ll_bigCards.getLocationOnScreen(ll_bigCardsLocation);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_bigCards.getLayoutParams();
        // Height is 3/2 of the width, using integer division. For example, 630 gives 945, and 631
        // also gives 315 * 3 = 945. The top margin for 630 is 189.
        lp.height = bigImgWidth / 2 * 3;
        lp.topMargin = (int) (bigImgWidth * 0.3);
        final int finalLlRedPocketTop = ll_bigCardsLocation[1];
        // Equals the top margin, so the panel rises by exactly that amount, 189px for a 630px
        // width.
        final int finalHeight = (int) (bigImgWidth * 0.3);
        // Waits 1000 ms, then animates translationY over another 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 卡片背景上移动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(ll_bigCards, "translationY", finalLlRedPocketTop, finalLlRedPocketTop - finalHeight);
                animator.setDuration(1000);
                animator.start();
            }
        }, 1000);
    }

    /**
     * Every fragment shown this way gets the current card under "sendCardVO". It is added to the
     * back stack so Back returns to the previous fragment, and getSimpleClassName serves as its
     * tag.
     */
    public void showFragment(BaseFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sendCardVO", card);
        fragment.setArguments(bundle);
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out,
                        R.animator.slide_left_in, R.animator.slide_right_out)
                .replace(R.id.content, fragment, fragment.getSimpleClassName()).addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled result, or missing data is ignored.
        if (1 == requestCode && resultCode == RESULT_OK && data != null) {
            CardVO crosscard = (CardVO) data.getSerializableExtra("sendCardVO");
            // Copies six fields into the existing card rather than replacing it, so the card's
            // other fields keep their original values.
            card.description = crosscard.description;
            card.bigPicUrl = crosscard.bigPicUrl;
            card.picUrl = crosscard.picUrl;
            card.cardID = crosscard.cardID;
            card.cardImgUrl = crosscard.cardImgUrl;
            card.title = crosscard.title;
            ChatUtils.sendCardMessage(this, card, new ChatUtils.RequestOverHandler() {
                @Override
                public void onRequestOver(Object obj) {
                    // The screen closes and the toast shows only once the send request reports
                    // back.
                    finish();
                    showToast("发送成功");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        unregisterFinishReceiver();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish(). The 0 means the screen being returned to gets no enter
        // animation.
        overridePendingTransition(0, R.anim.down_anim_exit_actiivty);
    }
}
