/*
 * Wraps another RecyclerView adapter and shows header views before its items and footer views
 * after them. Positions run as headers, then inner items, then footers. getItemViewType encodes
 * each header and footer as a negative type, and onCreateViewHolder recovers the view's index from
 * that type. Every other view type, and every bind, is passed to the inner adapter with the header
 * count subtracted from the position.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterWrapperAdapter<T extends RecyclerView.Adapter>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final T innerAdapter;

    public HeaderFooterWrapperAdapter(T base) {
        this.innerAdapter = base;
    }

    /**
     * Appends the view to the end of the footers. This method sends no change notification to the
     * RecyclerView.
     */
    public void addFooter(@NonNull View view) {
        // @NonNull is only an annotation, so this check is what rejects null at runtime.
        if (view == null) {
            throw new IllegalArgumentException("You can't have a null footer!");
        }
        footerViews.add(view);
    }

    // header view types start at -1000, footer view types at -2000
    private boolean isHeaderViewType(int viewType) {
        // For example, with three headers the types -1000, -999 and -998 are headers.
        return viewType >= -1000 && viewType < headerViews.size() - 1000;
    }

    private boolean isFooterViewType(int viewType) {
        return viewType >= -2000 && viewType < footerViews.size() - 2000;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (isHeaderViewType(viewType)) {
            // Maps the type back to its header index, e.g. -998 gives 2.
            int whichHeader = Math.abs(viewType + 1000);
            View headerView = headerViews.get(whichHeader);
            viewHolder = new RecyclerView.ViewHolder(headerView) {
            };
        } else if (isFooterViewType(viewType)) {
            int whichFooter = Math.abs(viewType + 2000);
            View footerView = footerViews.get(whichFooter);
            viewHolder = new RecyclerView.ViewHolder(footerView) {
            };
        } else {
            viewHolder = innerAdapter.onCreateViewHolder(viewGroup, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer positions are skipped because their views are fixed and need no
        // binding.
        if (position >= headerViews.size() && position < headerViews.size() + innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(viewHolder, position - headerViews.size());
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return position - 1000;
        } else if (position < headerViews.size() + innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(position - headerViews.size());
        }
        // For example, with one header and ten items, position 11 gives -2000, which is the first
        // footer.
        return position - 2000 - headerViews.size() - innerAdapter.getItemCount();
    }
}
