/*
 * Shows cards in a RecyclerView as fixed-width tiles, each with a title, a thumbnail loaded
 * asynchronously and a border that reflects a per-position selection flag. The RecyclerView
 * callbacks hand off to createCardHolder and bindCard. Selection is kept in a boolean array
 * indexed by position, which callers read and write through getSelectedStates and replace with
 * resetSelection. Clicks are reported by position to an optional listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CardVO;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter {

	private ArrayList<CardVO> cards;
	private boolean[] selectedStates;
	private Context context;
	private int cardWidth;
	private int imageWidth;
	private int imageHeight;
	private RecyclerView recyclerView;
	AsyncImgLoadEngine imageLoader;

	public CardAdapter(Context context, ArrayList<CardVO> cards, RecyclerView recyclerView) {
		this.context = context;
		this.cards = cards;
		// Sizes are fixed at construction by passing 82, 62 and 93 through DensityUtil.dip2px: 82
		// is the tile width, and 62 by 93 is the thumbnail size handed to
		// BitmapUtil.getThumbnailUrl.
		cardWidth = DensityUtil.dip2px(context, 82);
		imageWidth = DensityUtil.dip2px(context, 62);
		imageHeight = DensityUtil.dip2px(context, 93);
		// There is one flag per card, all false at the start, and the array length is fixed to the
		// list size at this point.
		selectedStates = new boolean[this.cards.size()];
		imageLoader = AsyncImgLoadEngine.getInstance();
		this.recyclerView = recyclerView;
	}

	public CardViewHolder createCardHolder(ViewGroup group, int viewType) {
	    View itemView = View.inflate(context,R.layout.item_cards, null);
	    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	    itemView.setLayoutParams(params);
	    CardViewHolder viewHolder = new CardViewHolder(itemView);
	    return viewHolder;
	}

	public void bindCard(CardViewHolder holder, final int position) {
	    final CardVO card = cards.get(position);
	    holder.titleView.setText(card.title);
	    // The placeholder is set first so a recycled holder does not show the previous card's
	    // image while the new one loads; the cast requires the context to be a BaseActivity.
	    holder.cardImage.setImageResource(R.drawable.default_cards);
		imageLoader.displayCircleImage(
				BitmapUtil.getThumbnailUrl(card.picUrl, imageWidth, imageHeight), holder.cardImage,
				((BaseActivity) context).bLoadingLvImage, MyApplication.getInstance().getDefaultImage(), false);
	    if (selectedStates[position]) {
	    	holder.borderLayout.setBackgroundResource(R.drawable.card_selected);
	    } else {
	    	holder.borderLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
	    }
	    // The listener field is read at click time, so a listener set after binding still takes
	    // effect; position is the value captured when the row was bound.
	    holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCardClick(position);
				}
			}
		});
	}
	
	
	@Override
	public int getItemCount() {
		return cards.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
		return createCardHolder(group, i);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		bindCard((CardViewHolder) holder, i);
	}
	
	/**
	 * Returns the live array, not a copy, so setting an entry changes the border drawn the next
	 * time that position is bound.
	 */
	public boolean[] getSelectedStates() {
		return selectedStates;
	}
	
	/**
	 * Swaps in a fresh all-false array sized to the current list; arrays obtained earlier no
	 * longer affect drawing, and no rows are re-bound here.
	 */
	public void resetSelection() {
		selectedStates = new boolean[cards.size()];
	}
	

	static class CardViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		RelativeLayout borderLayout;
		RoundedImageView cardImage;
		
		
		public CardViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_cardTitle);
			borderLayout = (RelativeLayout) itemView.findViewById(R.id.rl_blueBorder);
			cardImage = (RoundedImageView) itemView.findViewById(R.id.iv_card);
		}
		
	}
	
	OnCardClickListener listener;
	public interface OnCardClickListener {
		void onCardClick(int pos);
	}
	public void setOnCardClickListener(OnCardClickListener listener) {
		this.listener = listener;
	}
}
