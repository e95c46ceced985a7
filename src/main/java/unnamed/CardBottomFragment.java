/*
 * Shows the bottom action bar of a card screen and decides from the card being viewed which
 * buttons it offers. The card comes from the hosting activity's intent extra "sendCardVO". A card
 * the user sent themselves hides tv_hz and pulls tv_share to the left edge. Any other card shows
 * tv_hz with tv_share 50dp to its right. A share click asks ShowCardsActivity to show
 * CardShareFragment, and a tv_hz click calls ActivityLauncher.openCards with 1.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.message.ShowCardsActivity;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.vo.CardVO;
import com.galravo.enjoystudy.R;

/**
 * 名片 底部
 */
public class CardBottomFragment extends BaseFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cards_bottom,container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initButtons looks views up through
        // getView(), which is only set once onCreateView has returned.
        initButtons();
    }
    private void initButtons(){

        TextView tv_hz = (TextView) getView().findViewById(R.id.tv_hz);
        TextView tv_share = (TextView) getView().findViewById(R.id.tv_share);

        // Read from the activity's intent, not from fragment arguments; vo is dereferenced right
        // away, so the extra must be present.
        CardVO vo = (CardVO)getActivity().getIntent().getSerializableExtra("sendCardVO");

        if (vo.isSendMySelf){
            //当前名片由自己发出
            tv_hz.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) tv_share.getLayoutParams()).leftMargin=0;

        }else{
            ((RelativeLayout.LayoutParams) tv_share.getLayoutParams()).leftMargin=DensityUtil.dip2px(getActivity(),50);
            tv_hz.setVisibility(View.VISIBLE);
            // The click listener is attached only in this branch, so a hidden tv_hz never gets
            // one.
            tv_hz.setOnClickListener(this);

        }

        tv_share.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The cast requires the host to be a ShowCardsActivity; the new CardShareFragment is
            // given no arguments here.
            case R.id.tv_share:
                ((ShowCardsActivity)getActivity()).showFragment(new CardShareFragment());
                break;
            case R.id.tv_hz:
                ActivityLauncher.openCards(getActivity(),1);
                break;
            default:
                break;
        }
    }
}
