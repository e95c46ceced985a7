/*
 * Lets the user pick one member of a chat group and returns that member to the caller as the
 * activity result. The group id comes from the "hxGroupId" extra. Members are read from the chat
 * database on a background thread and then shown through filterMembers, so the loaded list reaches
 * the screen only in filtered form. The search bar starts hidden and the right navigation button
 * reveals it; each text change refilters the full member list into a new list that replaces the
 * adapter's list. Tapping a row puts that member in the "GroupMemberVO" extra with RESULT_OK and
 * finishes.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.db.GroupMemberVO1;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ChatDbUtils;

public class SelectGroupMemberActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MemberAdapter adapter;

    private RelativeLayout searchLayout;
    private EditText searchEditText;
    private LinearLayout cancelLayout;
    private String groupId;
    /**
     * Full, unfiltered member list. It starts as the empty list from initRecyclerView and is
     * replaced by the background load. After the first filter pass the adapter holds a separate
     * filtered list.
     */
    private ArrayList<GroupMemberVO1> members;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_member);

        // getStringExtra gives null when the extra is absent, and that value is passed to the
        // member query unchanged.
        groupId = getIntent().getStringExtra("hxGroupId");

        initView();
        // Must run before setListeners and loadMembers, because both use the adapter created here.
        initRecyclerView();
        setListeners();
        loadMembers();
    }

    private void initView() {
        setNaviHeadTitle("选择回复的人");
        setNaviRightButton(R.drawable.search_white, "搜索联系人");
        searchLayout = (RelativeLayout) findViewById(R.id.searcher);
        // Stays hidden until onRightNaviBtnClick shows it.
        searchLayout.setVisibility(View.GONE);

        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancle);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                // Clearing the text fires onTextChanged with "", which every nickname contains, so
                // the full list comes back.
                searchEditText.setText(null);
                hideSoftInput();
            }
        });
        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each edit filters from the full members list, not from the last result, so
                // deleting characters widens the results again.
                filterMembers(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        searchLayout.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        showSoftInput();
    }


    // 获取联系人信息
    private void loadMembers() {
        // The database read runs off the main thread. Only the adapter update is posted back to
        // the UI thread.
        new Thread() {
            public void run() {
                super.run();
                members = ChatDbUtils.getGroupMembers(groupId, ""+getMyApplication().userInfo.userID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Applies whatever is in the search box at that moment, so a query
                                // typed before the load finished still filters the freshly loaded
                                // list.
                                filterMembers(searchEditText.getText().toString());
                            }
                        });
                    }
                });
            }
        }.start();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Shown as an empty list until loadMembers replaces the field. The adapter keeps this list
        // until filterMembers hands it a new one.
        members = new ArrayList<>();
        adapter = new MemberAdapter(this, members);
        recyclerView.setAdapter(adapter);
    }

    // 联系人过滤
    private void filterMembers(String word) {
        // A member is kept when its group_nickname, or the key from getSearchKey, contains the
        // word; String.contains is case-sensitive. For example, "li" matches a member whose
        // group_nickname lacks "li" but whose matching memoNamePY has it.
        ArrayList<GroupMemberVO1> temps = new ArrayList<GroupMemberVO1>();
        // While members is null the adapter is left unchanged.
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).group_nickname.contains(word) ||
                        getSearchKey(members.get(i)).contains(word)) {
                    temps.add(members.get(i));
                }
            }
            // From here on, adapter positions index this filtered list, which is what the click
            // handler reads.
            adapter.members = temps;
            adapter.notifyDataSetChanged();
        }
    }

    private String getSearchKey(GroupMemberVO1 member){
        // Returns the PY value of whichever of memoName, groupNickName or contactName equals the
        // shown group_nickname, checked in that order. If none match it returns "", which only the
        // empty query contains.
        if(!TextUtils.isEmpty(member.memoName) && member.memoName.equals(member.group_nickname))
            return member.memoNamePY;
        if(!TextUtils.isEmpty(member.groupNickName) && member.groupNickName.equals(member.group_nickname))
            return member.groupNickNamePY;
        if(!TextUtils.isEmpty(member.contactName) && member.contactName.equals(member.group_nickname))
            return member.contactNamePY;
        return "";
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new MemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads from adapter.members, the filtered list, so the position maps to the row
                // the user saw. The cast requires GroupMemberVO1 to be Serializable.
                setResult(RESULT_OK, new Intent().putExtra("GroupMemberVO", (Serializable) adapter.members.get(position)));
                finish();
            }
        });
    }


    /**
     * Shows each member's avatar and group nickname. filterMembers swaps its list directly through
     * the members field.
     */
    public static class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {


        private ArrayList<GroupMemberVO1> members;
        private BaseActivity context;
        private AsyncImgLoadEngine imageLoader = AsyncImgLoadEngine.getInstance();


        public MemberAdapter(BaseActivity context, ArrayList<GroupMemberVO1> members) {
            this.context = context;
            this.members = members;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids do not follow a member when the filter changes.
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return members == null ? 0 : members.size();
        }

        public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied by a parent.
            View root  =  View.inflate(context, R.layout.item_select_group_member, null);
            return new ViewHolder(root);
        }

        public void bindItem(ViewHolder holder, int position) {
            holder.setIsRecyclable(true);
            GroupMemberVO1 vo = members.get(position);
            // Requests a 120 by 120 thumbnail of the member's avatar, passes the activity's
            // bLoadingLvImage flag, and uses the application's default avatar as the fallback
            // image.
            imageLoader.displayImage(BitmapUtil.getThumbnailUrl(vo.member_avatar, 120, 120), holder.avatarView, null, context.bLoadingLvImage, true,
                    MyApplication.getInstance().getDefaultAvatar());
            holder.nameView.setText(vo.group_nickname);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        MemberAdapter.OnItemClickListener listener;

        class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView avatarView;
            TextView nameView;
            RelativeLayout itemLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView
                        .findViewById(R.id.iv_icon);
                nameView = (TextView) itemView
                        .findViewById(R.id.tv_name);
                itemLayout = (RelativeLayout) itemView
                        .findViewById(R.id.rl_item);

                // The listener is set once per holder, and the position is read at click time, so
                // a recycled holder reports the row it now shows.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks made before a listener is set, or while the row has no
                        // position after a filter, are ignored.
                        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                            listener.onItemClick(getAdapterPosition());
                    }
                });

            }
        }
    }

}
