/*
 * Lists the friend requests stored by InviteMessageDao in a PullListView with refresh, load-more
 * and auto-load turned off. Opening the screen resets the unread count of the "item_new_friends"
 * entry to 0. onCreate loads the messages before initViews, because the adapter is built from
 * inviteList.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.InviteMessage;
import com.galravo.enjoystudy.chat.User;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.List;

import unnamed.FriendRequestAdapter;
import unnamed.InviteMessageDao;

public class FriendRequestActivity extends BaseActivity  implements PullListView.PullListViewListener
{
    private PullListView listView;
    private FriendRequestAdapter friendAdapter;
    private InviteMessageDao inviteDao;
    private List<InviteMessage> inviteList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        loadInvites();
        initViews();
    }

    /**
     * 加载好友请求
     */
    private void  loadInvites() {
        // 读取邀请消息
        inviteDao=new InviteMessageDao(this);
        // Reads the stored messages once; the list does not change while the screen is open.
        inviteList = inviteDao.getMessages();
    }

    private void initViews()
    {
        setNaviHeadTitle("好友请求");
        listView = (PullListView) findViewById(R.id.lv);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);//取消刷新
        listView.supportAutoLoad(false);
        listView.setPullListViewListener(this);
        setPullListView(listView);
        friendAdapter = new FriendRequestAdapter(this, inviteList, listView);
        //设置全部已读
        User user = MyApplication.getInstance().getUserMap().get("item_new_friends");
        // The application's user map must contain "item_new_friends", or this line throws.
        user.setUnreadCount(0);
        listView.setAdapter(friendAdapter);
    }



    /**
     * Left empty because refreshing and loading more are both disabled on this list.
     */
    @Override
    public void onRefresh()
    {

    }


    @Override
    public void onLoadMore(int pageNumber)
    {

    }



}
