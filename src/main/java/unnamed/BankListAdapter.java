/*
 * Shows the name of each BankVO in a one-text row and reuses rows through a BankHolder kept in the
 * row's tag; the adapter holds the caller's list reference and reads it on every call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.BankVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * Bank List Adapter
 */
public class BankListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankVO> bankList;

	public BankListAdapter(Context context, ArrayList<BankVO> bankList) {
		this.context = context;
		this.bankList = bankList;
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs follow the row's place rather than the bank.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		BankHolder viewHolder;
		// Inflation and the single lookup happen only for new rows; recycled rows get their holder
		// back from the tag.
		if (contentView == null) {
			viewHolder = new BankHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.item_choosebank_listview, null);
			viewHolder.nameText = (TextView) contentView.findViewById(R.id.text);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (BankHolder) contentView.getTag();
		}
		viewHolder.nameText.setText(bankList.get(position).name);
		return contentView;
	}
	
	class BankHolder {
		TextView nameText;

		private BankHolder() {}
	}

}
