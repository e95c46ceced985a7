/*
 * Lets the user create or edit a link-type group notice made of a title, a link and a show/hide
 * status, and send it to the server. onActivityCreated calls initViews, which reads the group id
 * and any existing notice from the arguments, fills the fields and wires the listeners. The commit
 * click checks the input and calls submitNotice, and updateUi handles the reply to request type 1.
 * On success it broadcasts "action.change.groupnotice" so a listening notice list can reload.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.vo.AnncDetailVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeEditFragment extends BaseFragment {

	private EditText titleEditText;
	private EditText linkEditText;
	private ImageView toggleImage;
	private TextView commitButton;
	private String title;
	private String content;

	/**
	 * Holds the value sent as "status". It starts at the show constant, is overwritten by
	 * fillFields when editing, and is flipped by toggleStatus.
	 */
	private int status = AnncDetailVO.STATUS_SHOW_INGROUP; // 1 显示，0 隐藏
	/**
	 * Notice being edited, taken from the "annc" argument. When it is null the screen creates a
	 * new notice and no anncID is sent.
	 */
	private AnncDetailVO notice;

	private String groupId;

	public static GroupNoticeEditFragment newInstance() {
		GroupNoticeEditFragment fragment = new GroupNoticeEditFragment();
		return fragment;
	}

	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_link_notice;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews uses activity in its listeners, so it is only run when the host activity is
		// available.
		if (activity != null) {
			initViews();
		}
	}

	public void initViews() {

		// Requires arguments to be set: getArguments() is dereferenced directly, and a missing
		// "groupId" leaves groupId null in the request body.
		groupId = getArguments().getString("groupId");
		notice = (AnncDetailVO) getArguments().getSerializable("annc");
		titleEditText = (EditText) getView().findViewById(R.id.et_group_title);
		linkEditText = (EditText) getView().findViewById(R.id.et_group_link);
		toggleImage = (ImageView) getView().findViewById(R.id.iv_toggle);
		commitButton = (TextView) getView().findViewById(R.id.tv_commit);
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				title = titleEditText.getText().toString().trim();
				if (TextUtils.isEmpty(title)) {
					showToast("请输入公告标题");
					return;
				}
				content = linkEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("请输入公告链接");
					return;
				}
				// Skips the network call when editing and nothing changed. For example, the same
				// title and link with status still 1 just closes the screen. A new notice (notice
				// null) is always submitted.
				if (notice != null && title.equals(notice.title)
						&& content.equals(notice.content)
						&& status == notice.status) {
					activity.finish();
				} else {
					submitNotice();
				}
				
			}
		});
		toggleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleStatus();
			}
		});

		// Runs before the TextWatchers are attached, so the setText calls that prefill an existing
		// notice do not trigger the enable/disable logic.
		fillFields();

		titleEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Commit is enabled only while both fields have text after trimming. "  " in
				// either field disables it.
				if (titleEditText.getText().toString().trim().length() > 0
						&& linkEditText.getText().toString().trim().length() > 0) {
					commitButton.setEnabled(true);
				} else {
					commitButton.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		linkEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (titleEditText.getText().toString().trim().length() > 0
						&& linkEditText.getText().toString().trim().length() > 0) {
					commitButton.setEnabled(true);
				} else {
					commitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					activity.showSoftInput();
				}
			}
		});
		// The focus listener is registered first so that this initial focus also opens the soft
		// keyboard.
		titleEditText.requestFocus();

		titleEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(activity,
						"contacts_group_detail_notice_create",
						"quote_title_click");

			}
		});
		linkEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(activity,
						"contacts_group_detail_notice_create",
						"quote_url_click");
			}
		});
	}

	private void fillFields() {

		if (null != notice) {
			titleEditText.setText(notice.title);
			linkEditText.setText(notice.content);
			status = notice.status;
			if (status == AnncDetailVO.STATUS_SHOW_INGROUP) {
				toggleImage.setImageResource(R.drawable.switch_1);
			} else {
				toggleImage.setImageResource(R.drawable.switch_2);
			}
		}
		// Disables commit only when both fields are blank after filling, which covers a new notice
		// with empty fields.
		if (TextUtils.isEmpty(titleEditText.getText().toString().trim())
				&& TextUtils
						.isEmpty(linkEditText.getText().toString().trim())) {
			commitButton.setEnabled(false);
		}
	}

	private void toggleStatus() {

		// Switches between the two status constants and updates the switch image to match. Any
		// other status value is left unchanged, but the click is still logged with it.
		if (status == AnncDetailVO.STATUS_NOT_SHOW_INGROUP) {
			status = AnncDetailVO.STATUS_SHOW_INGROUP;
			toggleImage.setImageResource(R.drawable.switch_1);
		} else if (status == AnncDetailVO.STATUS_SHOW_INGROUP) {
			status = AnncDetailVO.STATUS_NOT_SHOW_INGROUP;
			toggleImage.setImageResource(R.drawable.switch_2);
		}
		StaticLogUtils.logParamEvent(activity,
				"contacts_group_detail_notice_create",
				"quote_isshow_click", "isshow",
				"" + status);
	}

	public void submitNotice() {

		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		// The shared parameter bundle carries the JSON body under "json_post_body".
		Bundle bundle = getParamsBundle();
		JSONObject json = new JSONObject();
		try {
			json.put("groupID", groupId);
			json.put("type", AnncDetailVO.TYPE_LINK);
			json.put("title", title);
			json.put("content", content);
			json.put("status", status);
			if (notice != null) {
				// Including anncID makes the request an update of that notice; without it the same
				// endpoint adds a new one.
				json.put("anncID", notice.anncID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString("json_post_body", json.toString());
		String url = activity.host + "/v3/message/anncaddorupdate";
		// Request type 1 routes the response to the case 1 branch in updateUi.
		request.requestGet(url, 1,
				bundle, null, getDefaultNetworkHandler());
		StaticLogUtils.logEventWithTwoParams(activity,
				"contacts_group_detail_notice_create",
				"quote_submit_click", "noticetype", "quote",
				"data", json.toString());
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url,
			Bundle bundle, String result, boolean isForward) {
		super.updateUi(baseResult, requestType, url, bundle, result, isForward);
		try {
			JSONObject json = new JSONObject(result);
			switch (requestType) {
			case 1:
				activity.hideProgressBar();
				// Shadows the status field; this is the server's result code, not the notice
				// visibility.
				int status = json.optInt("status");
				if (status == 200) {
					activity.sendBroadcast(new Intent(
							"action.change.groupnotice"));
					// On 200 the list screen is told to refresh, then this screen closes. The
					// server message is shown as a toast whether or not the call succeeded.
					activity.finish();
				}
				showToast(json.optString("message"));
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
