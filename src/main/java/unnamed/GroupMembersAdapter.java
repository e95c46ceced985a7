/*
 * Lays out group members as a grid of four cells per list row, with an add-member cell and a
 * remove-member cell appended after the members. getCount and getView compute the same cell total,
 * members plus two, capped at 40 for the owner (ownerFlag 1) and 41 otherwise, and getView places
 * the add and remove cells at the tail of that total. Each cell takes its size from initIconSize
 * and initNameSize, its margins from buildItemLayoutParams and its content from bindMember,
 * setAddItem or setReductionItem, which also wire clicks through setItemClickListener. Clicks on
 * the two control cells go to the GroupMemberListener; clicks on a member open a profile screen.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {
	/**
	 * Member count at which the add cell shows a full-group toast instead of calling the listener;
	 * it starts from defaultMaxMembers and, being public, can be changed by callers.
	 */
	public int maxMembers;	//最大成员人数，默认500
	public static int defaultMaxMembers = 500;
	public boolean isEditable = false;
	public long ownerUserId;
	private PullListView listView;
	private GroupMemberListener listener;
	private BaseActivity activity;
	private List<ConnectVO> members;
	/**
	 * 1 marks the current user as owner; only then can the remove cell be visible, and the cell
	 * cap is 40 rather than 41.
	 */
	public int ownerFlag;

	private int screenWidth = 0;
	private int screenHeight = 0;

	AsyncImgLoadEngine imageLoader;
	int avatarSize;

	// 昵称显示的最大宽度
	private int nameMaxWidth;

	public GroupMembersAdapter(BaseActivity context, PullListView listView, List<ConnectVO> groupMembers, int isOwner, long ownerUserID,
                               GroupMemberListener listener) {
		// Screen width is copied once here and all cell sizes derive from it.
		this.screenWidth = context.mScreenWidth;
		this.screenHeight = context.mScreenHeight;
		this.activity = context;
		this.ownerFlag = isOwner;
		this.listView = listView;
		this.members = groupMembers;
		this.ownerUserId = ownerUserID;
		this.listener = listener;
		this.maxMembers = defaultMaxMembers;
		imageLoader = AsyncImgLoadEngine.getInstance();
		avatarSize = DensityUtil.dip2px(context, 65)/2;
		nameMaxWidth = DensityUtil.dip2px(context, 45);
	}

	/**
	 * Receives the two control-cell clicks; onAddFriendClick fires only while members.size() is
	 * below maxMembers.
	 */
	public interface GroupMemberListener {
		void onReductionClick();

		void onAddFriendClick();
	}

	@Override
	public int getCount() {
		// Two extra cells hold add and remove. Example: an owner with 45 members gives 47, capped
		// to 40; a non-owner gets 41, whose last row holds only the hidden remove cell.
		int msize = members.size() + 2;
		if(ownerFlag == 1){
			if(msize > 40){
				msize = 40;
			}
		}
		else {
			if(msize > 40){
				msize = 41;
			}
		}
		// Rounds up to whole rows of four: 9 cells give 3 rows, 8 give 2.
		return (msize % 4 == 0) ? msize / 4 : (msize / 4 + 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, since one row holds several members.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupMemberViewHolder holder = null;
		// A recycled view only keeps its container; every branch below removes and re-inflates all
		// cells in it.
		if (convertView == null) {
			holder = new GroupMemberViewHolder();
			convertView = View.inflate(activity,
					R.layout.item_list_groupdetail, null);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.item_list_groupdetail_ll);

			convertView.setTag(holder);
		} else {
			holder = (GroupMemberViewHolder) convertView.getTag();
		}
		// With no members the row is returned without any cells being rebuilt.
		if (members != null && members.size() > 0) {
			// Must match getCount's computation, or the tail positions chosen below would fall on
			// the wrong row.
			int msize = members.size() + 2;

			// 群成员入口有上限
			if(ownerFlag==1){
				if(msize>40){
					msize = 40;
				}
			}
			else {
				if(msize>40){
					msize = 41;
				}
			}

			// Every row is full here and the final row ends with add then remove. Example: 6
			// members give 8 cells; row 1 shows members 4 and 5, add at cell 6 and remove at cell
			// 7.
			if (msize % 4 == 0) {
				holder.container.removeAllViews();
				LinearLayout.LayoutParams layoutParams;
				View view;
				/**
				 * 设置给holder.container赋值
				 */
				for (int i = position * 4; i < (position + 1) * 4; i++) {
					view = LayoutInflater.from(activity).inflate(
							R.layout.item_gv_headerimage, null);
					layoutParams = buildItemLayoutParams(position, msize);
					view.setLayoutParams(layoutParams);
					RoundAngleImageView iv_icon = (RoundAngleImageView) view
							.findViewById(R.id.iv_icon);
					initIconSize(iv_icon);
					TextView tv_name = (TextView) view
							.findViewById(R.id.tv_name);
					initNameSize(tv_name);
					if (position == getCount() - 1 && i == ((position + 1) * 4 - 1)) {// 在最后一个显示位置时显示减群员按钮
						setReductionItem(iv_icon, tv_name, view, i);
					} else if (position == getCount() - 1 && i == ((position + 1) * 4 - 2)) {// 显示加号添加群成员
						setAddItem(iv_icon, tv_name, view, i);
					}else {
						bindMember(i, iv_icon, tv_name, view);
					}
					holder.container.addView(view);
				}
			} else if (msize % 4 == 1) {
				// One cell spills into the last row, so that row holds only remove and the add
				// cell closes the row before it. Example: 7 members give 9 cells; row 1 has
				// members 4 to 6 and add at 7, row 2 has remove.
				holder.container.removeAllViews();
				if (position == getCount() - 1) {
					View view = LayoutInflater.from(activity).inflate(
							R.layout.item_gv_headerimage, null);
					LinearLayout.LayoutParams layoutParams = buildItemLayoutParams(
							position, msize);
					view.setLayoutParams(layoutParams);
					ImageView iv_icon = (ImageView) view
							.findViewById(R.id.iv_icon);
					initIconSize(iv_icon);
					TextView tv_name = (TextView) view
							.findViewById(R.id.tv_name);
					initNameSize(tv_name);
					// position*4 is the index of the remove cell, the only cell in this row.
					setReductionItem(iv_icon, tv_name, view, (position + 1) * 4 - 4);
					holder.container.addView(view);

				} else {

					for (int i = position * 4; i < (position + 1) * 4; i++) {
						View view = LayoutInflater.from(activity).inflate(
								R.layout.item_gv_headerimage, null);
						LinearLayout.LayoutParams layoutParams = buildItemLayoutParams(
								position, msize);
						view.setLayoutParams(layoutParams);
						ImageView iv_icon = (ImageView) view
								.findViewById(R.id.iv_icon);
						initIconSize(iv_icon);

						TextView tv_name = (TextView) view
								.findViewById(R.id.tv_name);
						initNameSize(tv_name);
						if (position == getCount() - 2 && i == ((position + 1) * 4 - 1)) {
							setAddItem(iv_icon, tv_name, view, i);
						} else {
							bindMember(i, iv_icon, tv_name, view);
						}
						holder.container.addView(view);
					}
				}
			} else if ((msize % 4) > 1) {
				// The last row is partial. Example: 5 members give 7 cells, so row 1 holds cells 4
				// to 6: member 4, add at 5, remove at 6.
				holder.container.removeAllViews();
				View view;
				if (position == getCount() - 1) {
					for (int i = position * 4; i < position * 4 + msize % 4; i++) {
						view = LayoutInflater.from(activity).inflate(
								R.layout.item_gv_headerimage, null);
						LinearLayout.LayoutParams layoutParams = buildItemLayoutParams(
								position, msize);
						view.setLayoutParams(layoutParams);
						ImageView iv_icon = (ImageView) view
								.findViewById(R.id.iv_icon);
						initIconSize(iv_icon);

						TextView tv_name = (TextView) view
								.findViewById(R.id.tv_name);
						initNameSize(tv_name);

						if (i == position * 4 + msize % 4 - 1) {
							setReductionItem(iv_icon, tv_name, view, i);
						}

						// 显示加号添加群成员
						else if (i == position * 4 + msize % 4 - 2) {
							setAddItem(iv_icon, tv_name, view, i);
						}

						else {
							bindMember(i, iv_icon, tv_name, view);
						}
						holder.container.addView(view);
					}

				} else {
					// Rows before the last hold only members.
					for (int i = position * 4; i < (position + 1) * 4; i++) {
						view = LayoutInflater.from(activity).inflate(
								R.layout.item_gv_headerimage, null);
						LinearLayout.LayoutParams layoutParams = buildItemLayoutParams(
								position, msize);
						view.setLayoutParams(layoutParams);
						ImageView iv_icon = (ImageView) view
								.findViewById(R.id.iv_icon);
						initIconSize(iv_icon);
						TextView tv_name = (TextView) view
								.findViewById(R.id.tv_name);
						initNameSize(tv_name);
						bindMember(i, iv_icon, tv_name, view);
						holder.container.addView(view);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Row 0 gets a 17 dp top margin, plus 17 dp at the bottom when msize/4 is 1 (msize 4 to 7);
	 * the row at index msize/4, which exists only when msize is not a multiple of four, gets 10 dp
	 * top and 17 dp bottom; other rows get 10 dp top. Left and right are 10 dp each.
	 */
	public LinearLayout.LayoutParams buildItemLayoutParams(int position, int msize) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (position == 0) {
			layoutParams.topMargin = DensityUtil.dip2px(activity, 17);
			if(msize/4==1){
				layoutParams.bottomMargin = DensityUtil.dip2px(activity, 17);
			}
			else {
				layoutParams.bottomMargin = 0;
			}
		} else if (position == msize/4) {
			layoutParams.topMargin = DensityUtil.dip2px(activity, 10);
			layoutParams.bottomMargin = DensityUtil.dip2px(activity, 17);
		} else {
			layoutParams.topMargin = DensityUtil.dip2px(activity, 10);
			layoutParams.bottomMargin = 0;
		}
		layoutParams.leftMargin = DensityUtil.dip2px(activity, 10);
		layoutParams.rightMargin = DensityUtil.dip2px(activity, 10);
		return layoutParams;
	}

	// 初始化群成员头像大小
	public void initIconSize(ImageView iv_icon) {
		// 设置缩略图大小
		RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) iv_icon
				.getLayoutParams());
		if (lp != null) {
			// Four icons share the screen width minus 80 dp; e.g. on a 1080 px screen where 80 dp
			// is 240 px, each icon is a 210 px square. The cast requires the icon's layout params
			// to be RelativeLayout params.
			lp.width = (screenWidth - DensityUtil.dip2px(activity, 80)) / 4;
			lp.height = (screenWidth - DensityUtil.dip2px(activity, 80)) / 4;
			iv_icon.setLayoutParams(lp);
		}
	}

	// 初始化群成员nameView的大小
	public void initNameSize(TextView tv_name) {
		// 设置name宽度
		RelativeLayout.LayoutParams lp2 = ((RelativeLayout.LayoutParams) tv_name
				.getLayoutParams());
		if (lp2 != null) {
			// The name width equals the icon width, so each label spans exactly its icon's column.
			lp2.width = (screenWidth - DensityUtil.dip2px(activity, 80)) / 4;
			tv_name.setLayoutParams(lp2);
		}
	}

	// 设置删除模式Item
	public void setReductionItem(ImageView iv_icon, TextView tv_name, View view, int i) {
		iv_icon.setImageResource(R.drawable.reduction_icon);
		tv_name.setText("");
		tv_name.setVisibility(View.GONE);
		// Tag 0 routes clicks to onReductionClick.
		setItemClickListener(iv_icon, 0, i);
		//群主才能执行删除模式
		if(ownerFlag==1){
			// An owner sees the remove cell only with at least two members, and non-owners never
			// see it, though it is still counted in the cell total.
			if (members.size() < 2) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		else {
			view.setVisibility(View.GONE);
		}
		// Clears the verification badge so the control cell shows none.
		VerifiedFlagHelper.removeFlag(tv_name);
	}

	// 设置添加成员模式Item
	public void setAddItem(ImageView iv_icon, TextView tv_name, View view,
                           int i) {
		iv_icon.setImageResource(R.drawable.add_icon);
		tv_name.setText("");
		tv_name.setVisibility(View.GONE);
		// Tag 1 routes clicks to the full-group check and then onAddFriendClick; this cell is
		// visible for every user.
		setItemClickListener(iv_icon, 1, i);
		view.setVisibility(View.VISIBLE);
		VerifiedFlagHelper.removeFlag(tv_name);
	}

	// 绑定好友数据
	public void bindMember(final int i, ImageView iv_icon, TextView tv_name,
                           View view) {
		// i indexes members directly; getView only passes indices below members.size() here
		// because the add and remove cells always take the last two cell indices.
		ConnectVO groupMemberVO = members.get(i);
		// The default avatar shows at once; a non-empty headIcon then starts an async load of a
		// 120 by 120 thumbnail.
		iv_icon.setImageResource(R.drawable.default_avatar);
		if(!StringUtil.isEmpty(groupMemberVO.headIcon)) {
			BaseActivity ba = activity;
			imageLoader.displayCircleImage(BitmapUtil.getThumbnailUrl(groupMemberVO.headIcon,120,120), iv_icon, Boolean.valueOf(ba.bLoadingLvImage), MyApplication.getInstance().getDefaultAvatar(), Boolean.valueOf(false));
		}
		// The group nickname wins over the general nickname; with neither, the name is blank.
		if(!StringUtil.isEmpty(groupMemberVO.userGroupNickName)) {
			tv_name.setText(groupMemberVO.userGroupNickName);
		} else if(!StringUtil.isEmpty(groupMemberVO.nickName)){
			tv_name.setText(groupMemberVO.nickName);
		} else {
			tv_name.setText("");
		}

		// Otherwise an authenticated member gets addFlagLayout bounded by nameMaxWidth, and
		// everyone else has any badge removed.
		if(groupMemberVO.userType ==1){ //是否是老师
			VerifiedFlagHelper.addFlagWithWidth(tv_name, nameMaxWidth);
		} else if(groupMemberVO.isAuthened) {
			VerifiedFlagHelper.addFlagLayout(tv_name, nameMaxWidth, true, -1);
		} else {
			VerifiedFlagHelper.removeFlag(tv_name);
		}
		// Tag 2 makes a click open this member's profile.
		setItemClickListener(iv_icon, 2, i);
		view.setVisibility(View.VISIBLE);
	}

	// 设置item点击事件
	public void setItemClickListener(ImageView iv_icon, final int tag,
			final int i) {
		iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags come from setReductionItem (0), setAddItem (1) and bindMember (2); i is
				// read only for tag 2.
				if (tag == 0) { // 删除
					if (listener != null) {
						listener.onReductionClick();
					}
				} else if (tag == 1) {// 加成员
					// The event is logged before the capacity check, so it fires even when the
					// group is full.
					StaticLogUtils.logEventWithParam(activity, "contacts_group_detail", "invite_click","iscreate", ""+ownerFlag);
					// maxMembers defaults to 500; at or above it, only a toast appears.
					if(members.size()>=maxMembers){
						activity.showToast("当前群聊人数已满，无法添加");
					}else {
						listener.onAddFriendClick();
					}
				} else {// 查看好友详情
					StaticLogUtils.logEventWithTwoParams(activity, "contacts_group_detail", "head_pic_click", "conversationid", members.get(i)._id, "iscreate", ""+ownerFlag);
					// 群成员是老师时打开老师页面
					if(members.get(i).userType==1){
						// _id must parse as a long, since Long.parseLong throws
						// NumberFormatException otherwise.
						ActivityLauncher.openTeacherIntro(activity, Long.parseLong(members.get(i)._id));
					}
					else {
						ActivityLauncher.openContactDetail(activity, Long.parseLong(members.get(i)._id));
					}
					
				}
			}
		});
	}

	/**
	 * Keeps only the row's LinearLayout, because the cells are rebuilt on every getView call.
	 */
	class GroupMemberViewHolder {
		LinearLayout container;
	}
}
