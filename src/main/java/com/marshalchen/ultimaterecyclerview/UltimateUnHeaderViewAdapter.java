/*
 * Adapts a data list into a RecyclerView with an optional header at position 0 and an optional
 * footer at the last position, each of which getItemCount adds to getDataCount. Subclasses supply
 * the data count and build holders from a header view, a footer view or the parent.
 */
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class UltimateUnHeaderViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected View footerView = null;
    protected UltimateRecyclerView.CustomRelativeWrapper headerView = null;
    public boolean loadMoreEnabled = false;

    public abstract int getDataCount();

    public enum AdapterAnimationType {
        AlphaIn, SlideInBottom, ScaleIn, SlideInLeft, SlideInRight
    }

    public interface AnimationListener {

    }

    protected AnimationListener animationListener = null;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder;
        // Types 2 and 3 both wrap footerView, hidden when there is no data; type 1 with no header
        // falls through to a normal data holder.
        if (viewType == 2) {
            holder = createHolder(footerView);
            if (getDataCount()==0)
                holder.itemView.setVisibility(View.GONE);
        } else if (viewType == 1 && headerView != null) {
            holder = createHolder((View)headerView);
        } else if (viewType == 3){
            holder = createHolder(footerView);
            if (getDataCount()==0)
                holder.itemView.setVisibility(View.GONE);
            return holder;
        } else {
            holder = createHolder(parent);
        }

        return holder;
    }
    public abstract VH createHolder(ViewGroup parent);
    public abstract VH createHolder(View customview);
    
    public void setFooterView(View customview) {
        footerView = customview;
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first. With 5 data items plus header and footer (7 items),
        // position 6 is the footer, 0 the header and 1 to 5 data. With only a header and no data,
        // position 0 is the header.
        if(position == getItemCount() - 1 && footerView != null)
            return loadMoreEnabled? 3:2;
        if(position == 0 && headerView != null)
            return 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (headerView != null) count++;
        if (footerView != null) count++;
        return getDataCount() + count;// 0 for no header and no footer
    }
}
