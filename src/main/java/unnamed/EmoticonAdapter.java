/*
 * Binds a list of emoticon entries to grid cells. The single groupType given to the adapter picks
 * the layout, the image scaling and how each picture is loaded. Types 0 and 1 inflate the basic
 * row layout, and types 2 and 3 the dynamic one. getView reuses a recycled view when given one,
 * rebinds scaling, image and label on every call, and reads each entry through getExpression.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.EmoticonsPackageVO;
import com.galravo.enjoystudy.R;

import java.util.List;
import java.util.Locale;

/**
 * 系统表情对应的adapter
 * 
 */
public class EmoticonAdapter extends BaseAdapter {

	private Context context;
	private List<EmoticonsPackageVO.EmoticonVO> expressions;
	private int groupType;
	private boolean showName;
	private String country;
	
	public EmoticonAdapter(Context context, List<EmoticonsPackageVO.EmoticonVO> data, int groupType) {
		this(context, data, groupType, false);
	}
	
	public EmoticonAdapter(Context context, List<EmoticonsPackageVO.EmoticonVO> data, int groupType, boolean isShowName) {
		this.context = context;
		this.groupType = groupType;
		this.expressions = data;
		this.showName = isShowName;
		// The country is read once here, so a locale change after construction does not switch the
		// label language.
		country = Locale.getDefault().getCountry();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			switch (groupType) {
				case 0:
					convertView = View.inflate(context, R.layout.row_expression_basic, null);
					break;
				case 1:
					convertView = View.inflate(context, R.layout.row_expression_basic, null);
					break;
				case 2:
					convertView = View.inflate(context, R.layout.row_expression_dynamic, null);
					break;
				case 3:
					convertView = View.inflate(context, R.layout.row_expression_dynamic, null);
					break;
			}
		}

		ImageView ivExpression = (ImageView) convertView.findViewById(R.id.iv_expression);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);

		// Scale type is set on every bind, not only at inflation, so a recycled view is reset too.
		switch (groupType) {
			case 0:
				ivExpression.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				break;
			case 1:
				ivExpression.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			case 2:
				ivExpression.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
			case 3:
				ivExpression.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
		}

		EmoticonsPackageVO.EmoticonVO emoticonVO = getExpression(position);
		String code = emoticonVO.code;

		// The delete key and all type 0 entries load the drawable resource whose name equals the
		// code, and getIdentifier yields 0 if no such drawable exists. Other types ask
		// EmoticonHelper for the drawable.
		if ("delete_expression".equals(code)) {
			int id = context.getResources().getIdentifier(code, "drawable", context.getPackageName());
			AsyncImgLoadEngine.getInstance().loadImageRes(ivExpression, id);
		} else {
			switch (groupType) {
				case 0:
					int id = context.getResources().getIdentifier(code, "drawable", context.getPackageName());
					AsyncImgLoadEngine.getInstance().loadImageRes(ivExpression, id);
					break;
				default:
					ivExpression.setImageDrawable(EmoticonHelper.getEmoticonDrawable(context, code));
					break;
			}
		}
		
		String name = null;
		// CN locales show the chs name, and every other country the cht name.
		if(country.equalsIgnoreCase("CN")){
			name = emoticonVO.chs;
		}else{
			name = emoticonVO.cht;
		}
		if(showName && !TextUtils.isEmpty(name)){
			
			// Only types 2 and 3 show a label, with brackets stripped, so [smile] becomes smile.
			// Every other case hides the label, so a recycled view never keeps a stale one.
			if (2 == groupType || 3 == groupType) {
				tvName.setVisibility(View.VISIBLE);
				name = name.replace("[", "").replace("]", "");
				tvName.setText(name);
			} else {
				tvName.setVisibility(View.GONE);
			}
		}else{
			tvName.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return expressions == null ? 0 : expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return getExpression(position);
	}
	
	public EmoticonsPackageVO.EmoticonVO getExpression(int position){
		// A null list gives null here and 0 from getCount, while an out-of-range position throws
		// from List.get.
		return expressions == null ? null : expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
