/*
 * Builds the option list for one filter dropdown and renders each option as a tappable chip. The
 * constructor fills filterOptions once: an id-0 "全部" entry first, then the cities, subjects or
 * grade types held by MyApplication for condition type 1, 2 or 3, with the user's own city moved
 * up to sit right after "全部". getView highlights the option whose id equals selectedId and passes
 * the tapped option to the FilterOptionListener; the adapter itself never changes selectedId.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.DynamicFilterOptionVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicFilterAdapter extends BaseAdapter{
	private BaseActivity activity;
	
	/**
	 * Filled only in the constructor; getCount, getItem and getView all read it by position.
	 */
	private List<DynamicFilterOptionVO> filterOptions = new ArrayList<DynamicFilterOptionVO>();;
	
	/**
	 * Compared with each option's id in getView; passing 0 highlights the "全部" entry.
	 */
	private int selectedId;
	
	private FilterOptionListener optionListener;
	
	public DynamicFilterAdapter(BaseActivity activity, int dynamicFilterConditionType, int selectedId, FilterOptionListener dynamicFilterOptionInterface)
	{
		this.activity = activity;
		this.selectedId = selectedId;
		this.optionListener = dynamicFilterOptionInterface;
		
		filterOptions.clear();
		// Position 0 is the id-0 "全部" option for every condition type; an unknown type gets
		// nothing else.
		filterOptions.add(new DynamicFilterOptionVO(0, "全部"));
		
		switch(dynamicFilterConditionType)
		{
			//城市
			case 1:
				
				List<DynamicFilterOptionVO> openCityList = DynamicFilterOptionVO.convertFromCityVO(MyApplication.cities);
				
				//将我所在的城市移到最上
				if(MyApplication.getInstance().getUserInfo() != null 
				&& MyApplication.getInstance().getUserInfo().cityID > 0)
				{
					DynamicFilterOptionVO location = null;

					// Searches from the end, stops at the first match and removes it so the city
					// isn't listed twice. E.g. city ids 10, 20, 30 with user cityID 20 give 0, 20,
					// 10, 30; with no match the order is kept.
					for (int i = openCityList.size() - 1; i >= 0; i--)
					{
						DynamicFilterOptionVO dynamicFilterOptionVO = openCityList.get(i);
						if(dynamicFilterOptionVO != null && dynamicFilterOptionVO.id == MyApplication.getInstance().getUserInfo().cityID)
						{
							location = new DynamicFilterOptionVO();
							location.copyValue(dynamicFilterOptionVO);
							openCityList.remove(i);		
							break;
						}
					}
					
					if(location != null)
					{
						filterOptions.add(location);
					}
				}
				
				//末尾添加全部开通城市
				filterOptions.addAll(openCityList);
				
				break;
				
			//科目
			case 2:
				
				List<DynamicFilterOptionVO> openSubjectList = DynamicFilterOptionVO.convertFromSubjectVO(MyApplication.subjects);
				filterOptions.addAll(openSubjectList);
				
				break;
				
			//年级
			case 3:
				
				List<DynamicFilterOptionVO> openGradeTypeList = DynamicFilterOptionVO.convertFromGradeTypeVO(MyApplication.gradeTypes);
				filterOptions.addAll(openGradeTypeList);
				
				break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final FilterOptionViewHolder holder;
		
		// Rows are recycled: the holder is built and tagged once per inflated view and fetched
		// from the tag afterwards, so all state below is reset on each bind.
		if(convertView == null)
		{
			convertView = View.inflate(activity, R.layout.item_dynamic_filter_option, null);
			holder = new FilterOptionViewHolder();
			holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll);
			holder.optionText = (TextView)convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FilterOptionViewHolder)convertView.getTag();
		}
		
		final DynamicFilterOptionVO vo = (DynamicFilterOptionVO)getItem(position);
		if(vo != null)
		{
			// Both branches set colour and background, so a recycled chip never keeps another
			// option's highlight.
			if(selectedId == vo.id)
			{
				holder.optionText.setTextColor(activity.getResources().getColor(R.color.color_2897f2));
				holder.optionText.setBackgroundResource(R.drawable.shape_bg_card_border_2897f2);
			}
			else
			{
				holder.optionText.setTextColor(activity.getResources().getColorStateList(R.color.selector_textcolor_dynamic_filter_option));
				holder.optionText.setBackgroundResource(R.drawable.selector_btn_dynamic_filter_option);
			}
			
			holder.optionText.setText(vo.text);
			// Replaced on each bind so the captured vo matches this position; taps do nothing
			// while optionListener is null.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if(optionListener != null)
					{
						optionListener.onOptionSelected(vo);
					}
				}
			});
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return (filterOptions != null)?filterOptions.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Null past the end, in which case getView leaves the row as it was.
		return (filterOptions != null && filterOptions.size()>position)?filterOptions.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class FilterOptionViewHolder
	{
		LinearLayout rootLayout;
		
		TextView optionText;
	}
	
	public interface FilterOptionListener
	{
		public void onOptionSelected(DynamicFilterOptionVO data);
	}

}
