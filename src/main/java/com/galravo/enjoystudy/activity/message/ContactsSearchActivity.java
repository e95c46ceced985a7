/*
 * Filters a contact list handed over in the intent by a typed key and shows the matches grouped
 * under first-character header rows. initViews reads the intent extras and builds the adapter over
 * displayList, and searchContacts later refills that list in place and notifies the adapter. A
 * search runs from the tv_cancle view or from the keyboard search action. Clearing the field
 * empties the results. When from_type is 1, tapping a contact returns it to the caller with result
 * code 2 and an "add" or "remove" type; otherwise it opens a teacher or contact detail page.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import unnamed.ActivityLauncher;
import unnamed.StaticLogUtils;
import unnamed.SelectableContactsAdapter;
import unnamed.StringUtil;

public class ContactsSearchActivity extends BaseActivity
{
    EditText searchEdit;
    private SelectableContactsAdapter contactsAdapter;
    private PullListView contactsListView;
    /**
     * Mixed list: String entries are section headers and ContactsVO entries are contact rows,
     * interleaved by searchContacts; the item click handler tells them apart by type.
     */
    private ArrayList<Object> displayList;
    /**
     * Full source list from the "local_data" extra; entries that are not ContactsVO are skipped by
     * the search.
     */
    private ArrayList<Object> localContacts;
    private TextView emptyTipView;
    /**
     * Ids of contacts the caller has already selected; set only when from_type is 1 and otherwise
     * left null when passed to the adapter.
     */
    private ArrayList<String> selectedIds;
    /**
     * Ids of existing members, which cannot be picked; set only when from_type is 1.
     */
    private ArrayList<String> memberIds;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initViews must run before initSearchInput, because the text watcher and editor listener
        // use displayList and contactsAdapter, which initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constacts_search);
        initViews();
        initSearchInput();
    }

    private void initViews()
    {
        searchEdit = (EditText)findViewById(R.id.et_search);
        findViewById(R.id.ll_cancle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // This view searches with the current text, while ll_cancle closes the screen.
        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String key = searchEdit.getText().toString();
                if (!StringUtil.isEmpty(key))
                {
                    searchContacts(key);
                }
                else
                {
                    showToast("姓名或手机号不能为空");
                }
                // The event is logged for from_type 1 even when the key was empty and no search
                // ran.
                if(getIntent().getIntExtra("from_type", 0)==1)
                {
                    StaticLogUtils.logPageEvent(ContactsSearchActivity.this, "contacts_search", "search_click");
                }
            }
        });
        // searchContacts iterates this list without a null check, so the "local_data" extra must
        // be present before any search runs.
        localContacts = (ArrayList<Object>)getIntent().getSerializableExtra("local_data");
        final int from_type = getIntent().getIntExtra("from_type", 0);
        if(from_type==1)
        {
            selectedIds = getIntent().getStringArrayListExtra("select_data");
            memberIds = getIntent().getStringArrayListExtra("members");
        }
        emptyTipView = (TextView)findViewById(R.id.noneTip);
        displayList = new ArrayList<Object>();
        contactsListView = (PullListView)findViewById(R.id.listview);
        contactsAdapter = new SelectableContactsAdapter(this, contactsListView, displayList, from_type,selectedIds,memberIds);
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setPullRefreshEnable(false);
        contactsListView.supportAutoLoad(false);
        contactsListView.setPullLoadEnable(false);
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps on String header rows are ignored.
                if (!(parent.getItemAtPosition(position) instanceof String))
                {
                    ContactsVO uservo = (ContactsVO) parent.getItemAtPosition(position);
                    // A null header, added when the first match has a null firstChar, gets here as
                    // null and is ignored.
                    if (uservo == null)
                    {
                        return;
                    }
                    if(from_type==1)
                    {
                    	// Ids are compared as strings built with ""+contactsId, so a tap on an
                    	// existing member does nothing and the screen stays open.
                    	if ( memberIds !=null && memberIds.size()>0 && memberIds.contains(""+uservo.contactsId)) {
                    		return;
                    	}
                        Intent i = new Intent();
                        String type = "add";
                        // The tap toggles selection: an id that is already selected is sent back
                        // as "remove", and any other id as "add".
                        if(selectedIds!=null&&selectedIds.size()>0 &&selectedIds.contains(""+uservo.contactsId))
                        {
                            type = "remove";
                        }
                        i.putExtra("cvo", uservo);
                        i.putExtra("type", type);
                        // The caller gets result code 2 with the contact under "cvo" and the
                        // action under "type". finish() does not end this method, so the log call
                        // below still runs.
                        setResult(2,i);
                        finish();
                        if(uservo != null){
                            StaticLogUtils.logEventWithTwoParams(ContactsSearchActivity.this, "contacts_search", "contacts_click", "type" , "2", "value" , uservo.contactsId + "");
                        }
                    }
                    else
                    {
                    	// userType 1 opens the teacher detail page; every other value opens the
                    	// generic contact detail page.
                    	if(uservo.userType == 1)
                        {
                        	ActivityLauncher.openTeacherDetail(ContactsSearchActivity.this, uservo.contactsId);
                        }
                    	else
                        {
                        	ActivityLauncher.openContactDetail(ContactsSearchActivity.this, uservo.contactsId);
                        }
                    }
                }
            }
        });
    }

    private void initSearchInput()
    {
        searchEdit.setHint("请输入姓名或手机号");
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Emptying the field clears the results at once; a new search runs only on an
                // explicit search action.
                if (s.length() == 0)
                {
                    displayList.clear();
                    contactsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Searches on the search action, or on IME_NULL when a key event accompanies it.
                // Returning false lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null))
                {
                    String key = searchEdit.getText().toString();
                    if (!StringUtil.isEmpty(key))
                        searchContacts(key);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds displayList in two passes. The first collects ContactsVO entries whose userName
     * contains the key as a case-sensitive substring, keeping the source order. The second adds
     * each match, inserting a header string when a group starts. For firstChars A, A, B the result
     * is "A", a1, a2, "B", b1. The grouping relies on the source being ordered by firstChar: A, B,
     * A would give three headers.
     */
    protected void searchContacts(String key)
    {
        displayList.clear();
        ArrayList<ContactsVO> list = new ArrayList<ContactsVO>();
        for (int i = 0; i < localContacts.size(); i++)
        {
            Object val = localContacts.get(i);
            if (val instanceof ContactsVO)
            {
                ContactsVO cvo = (ContactsVO) val;
                if (cvo.userName.contains(key))
                {
                    list.add(cvo);
                }
            }
        }
        for (int i = 0; i < list.size(); i++)
        {
            ContactsVO cvo = list.get(i);
            if (cvo != null)
            {
                if (i > 0)
                {
                    // A later match gets a header only when its firstChar is non-empty and the
                    // previous one is empty or different. Matches with an empty firstChar
                    // therefore join the preceding group.
                    if ((!StringUtil.isEmpty(cvo.firstChar) && StringUtil.isEmpty(list.get(i - 1).firstChar))
                            || (!StringUtil.isEmpty(cvo.firstChar) && !StringUtil.isEmpty(list.get(i - 1).firstChar) && !list
                                    .get(i - 1).firstChar.equals(cvo.firstChar)))
                    {
                        displayList.add(cvo.firstChar);
                    }
                }
                else
                {
                    // The first match always gets a header, even when its firstChar is empty or
                    // null, and that value is added as it is.
                    displayList.add(cvo.firstChar);
                }
                displayList.add(cvo);
            }
        }
        contactsAdapter.notifyDataSetChanged();
        // The empty tip quotes the key that found nothing.
        if (displayList.size() > 0)
        {
            emptyTipView.setVisibility(View.GONE);
        }
        else
        {
            emptyTipView.setVisibility(View.VISIBLE);
            emptyTipView.setText(String.format("您的联系人中找不到“%s”", key));
        }
    }

    @Override
    public void finish()
    {
        // Every exit path closes the soft keyboard first, including the result-returning tap and
        // the cancel view.
        hideSoftInput();
        super.finish();
    }
}
