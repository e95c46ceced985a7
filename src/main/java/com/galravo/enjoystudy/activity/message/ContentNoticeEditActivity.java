/*
 * Hosts NoticeEditFragment, which edits a text announcement. The intent's "groupId" and "annc"
 * extras are passed on as fragment arguments under the same keys, and every activity result is
 * forwarded to the fragment.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.AnncDetailVO;

import unnamed.NoticeEditFragment;

/**
 * 公告
 *
 */
public class ContentNoticeEditActivity extends BaseActivity
{

    private NoticeEditFragment noticeFragment;
    private String groupId;
    private AnncDetailVO annc;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_fragment);
        setNaviHeadTitle("文字公告");
        setNaviLeftButton(R.drawable.back_icon);
        initFragment();
    }

    /**
     * replace() swaps out whatever fragment is in flCommentList, so repeated onCreate calls do not
     * stack copies. The arguments must be set before the transaction commits.
     */
    private void initFragment()
    {
        groupId = this.getIntent().getStringExtra("groupId");
        annc = (AnncDetailVO) this.getIntent().getSerializableExtra("annc");
        FragmentManager fm = getFragmentManager();
        noticeFragment = NoticeEditFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putSerializable("annc", annc);
        noticeFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.flCommentList, noticeFragment, "ContentNoticeEditActivity");
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment receives every result this activity gets, including results for requests
        // the activity itself started.
        if (noticeFragment != null)
            noticeFragment.onActivityResult(requestCode, resultCode, data);
    }

}
