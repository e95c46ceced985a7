package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a wheel its item views: each is inflated from the item layout and its TextView (the
 * item text resource, or the root when that is 0) shows getItemText. With no item layout a plain
 * TextView is made.
 */
public abstract class WheelTextAdapter {

	protected Context context;
	private int itemResource;
	private int itemTextResource;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected WheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemResource(int layoutId) {
		this.itemResource = layoutId;
	}

	public void setItemTextResource(int id) {
		this.itemTextResource = id;
	}

	protected abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();

	public View getItemView(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (itemResource != 0) {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			} else {
				TextView tv = new TextView(context);
				tv.setGravity(android.view.Gravity.CENTER);
				tv.setTextSize(18);
				view = tv;
			}
		}
		TextView textView = itemTextResource != 0 ? (TextView) view.findViewById(itemTextResource)
				: view instanceof TextView ? (TextView) view : null;
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return view;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		if (!observers.contains(observer)) observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** Makes the wheels showing this adapter rebuild their items. */
	public void notifyDataChangedEvent() {
		for (DataSetObserver o : new ArrayList<DataSetObserver>(observers)) {
			o.onChanged();
		}
	}
}
