/*
 * Lets the user create or edit a group notice with a title, body text, up to a capped number of
 * images and an in-group visibility switch, then submits it to the server. Image tiles live in
 * imageContainer with their path as the view tag, and an add tile that always sits last, so
 * collectImagePaths reads the current selection straight from the views. On commit, a notice with
 * images first requests an upload token (action 100001). updateUi then keeps remote URLs as they
 * are, re-encodes local files on a worker thread and uploads them through QiniuUploader.
 * submitNotice finally posts the JSON body (action 1), whose reply closes the screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.utils.ImageChooserHelper;
import com.galravo.enjoystudy.vo.AnncDetailVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeEditFragment extends BaseFragment {
	protected ImageChooserHelper imageChooser;
	private AutoLineBreakLayout imageContainer;
	/**
	 * Upper bound on images, passed to the chooser and compared against container child counts,
	 * which include the add tile.
	 */
	protected int maxImageCount = 20;
	/**
	 * Snapshot of the tile paths, taken when commit is clicked.
	 */
	ArrayList<String> selectedPaths;
	private EditText titleEdit;
	private TextView inputCountText;
	private EditText contentEdit;
	private TextView commitButton;
	private TextView uploadCountText;
	private ImageView toggleView;
	private AsyncImgLoadEngine imageLoader;
	private String groupId;
	private String titleText;
	private String contentText;
	/**
	 * Filled from the action 100001 reply; uploadHost is prefixed to every key that QiniuUploader
	 * returns.
	 */
	private String uploadToken;
	private String uploadHost;
	private String bucketName;
	/**
	 * Existing notice from the arguments; null means a new notice is being created, so no anncID
	 * is sent and the unchanged check is skipped.
	 */
	private AnncDetailVO annc;
	/**
	 * Visibility flag sent as "status"; it is replaced by annc.status when editing.
	 */
	private int status = AnncDetailVO.STATUS_SHOW_INGROUP;

	public static NoticeEditFragment newInstance() {
		NoticeEditFragment view = new NoticeEditFragment();
		return view;
	}

	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_content_notice;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViews inflates through activity and reads activity fields, so it only runs once the
		// fragment is attached.
		if (activity != null) {
			initViews();
		}
	}

	public void initViews() {
		imageLoader = AsyncImgLoadEngine.getInstance();
		groupId = getArguments().getString("groupId");
		annc = (AnncDetailVO) getArguments().getSerializable("annc");
		titleEdit = (EditText) getView().findViewById(R.id.et_group_title);
		inputCountText = (TextView) getView().findViewById(
				R.id.tv_inputTextNumber);
		contentEdit = (EditText) getView()
				.findViewById(R.id.et_group_notice_desc);
		commitButton = (TextView) getView().findViewById(R.id.tv_commit);
		imageContainer = (AutoLineBreakLayout) getView().findViewById(
				R.id.imgContainer);
		uploadCountText = (TextView) getView().findViewById(
				R.id.tv_upload_image_num);
		toggleView = (ImageView) getView().findViewById(R.id.iv_toggle);

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows 1000 minus the current length, for example 1000 - 12 = 988 for a 12
				// character body; the number is only displayed and is not enforced here.
				inputCountText.setText("还可以输入" + (1000 - s.toString().length())
						+ "字");
				updateCommitState();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Keep the enclosing scroll container from stealing touches while the content is edited
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// On ACTION_DOWN the third ancestor is told not to intercept, so dragging inside
				// the text scrolls the text; ACTION_UP gives interception back. Returning false
				// lets the EditText still handle the event.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.getParent().getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.getParent().getParent().getParent()
							.requestDisallowInterceptTouchEvent(false);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				}

				return false;
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title is trimmed here, although updateCommitState tests the untrimmed
				// length. A title of only spaces therefore enables the button but is rejected at
				// this point.
				titleText = titleEdit.getText().toString().trim();
				if (TextUtils.isEmpty(titleText)) {
					showToast("请输入公告标题");
					return;
				}
				contentText = contentEdit.getText().toString().trim();
				selectedPaths = collectImagePaths();
				if (TextUtils.isEmpty(contentText) && selectedPaths.isEmpty()) {
					showToast("您还没有填写公告内容或上传照片哦");
					return;
				}

				// When editing, an unchanged title, body, status and image list just closes the
				// screen without any request.
				if (annc != null && titleText.equals(annc.title)
						&& contentText.equals(annc.content)
						&& status == annc.status
						&& ListUtil.isSameList(selectedPaths, annc.picList)) {
					activity.finish();
					return;
				}
				// With any image, even an image that is already remote, the token request comes
				// first and updateUi sorts the paths. Without images the notice is submitted with
				// an empty list, so no picList is sent.
				if (selectedPaths.size() > 0) {
					requestUploadToken();
				} else {
					submitNotice(selectedPaths);
				}

			}
		});
		imageChooser = new ImageChooserHelper(activity, true,
				new ImageChooserHelper.ImageChooserCallback() {

					@Override
					public void onImageSelected(String path) {

						// A single picked image is appended before the add tile.
						addImageView(path);

					}

					@Override
					public void onImagesSelected(ArrayList<String> paths) {
						// A multi-selection rebuilds the container from scratch: addAddButton
						// removes every tile, and the returned list becomes the new set.
						addAddButton();
						for (int i = 0; i < paths.size(); i++) {
							addImageView(paths.get(i));

						}
					}

				});

		// Cropping and compression are off in the chooser; local images are instead decoded to
		// screen size in prepareAndUpload just before upload.
		imageChooser.setMaxCount(getMaxImageCount());
		imageChooser.setCropEnabled(false);
		imageChooser.setCompressEnabled(false);
		toggleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleStatus();
			}
		});

		// addAddButton must run before fillFromAnnc, because addImageView inserts before the last
		// child and looks up the add tile by its id.
		addAddButton();
		fillFromAnnc();
		updateUploadCountText();
		updateCommitState();
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateCommitState();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		titleEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(activity,
						"contacts_group_detail_notice_create",
						"text_title_click");
			}
		});
		contentEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(activity,
						"contacts_group_detail_notice_create",
						"text_content_click");
			}
		});
		requestTitleFocus();
	}

	/**
	 * Prefills the fields from the existing notice, adds a tile for each stored picture URL, and
	 * sets the switch image to match its status.
	 */
	private void fillFromAnnc() {
		if (annc != null) {
			titleEdit.setText(annc.title);
			contentEdit.setText(annc.content);
			if (annc.picList != null && annc.picList.size() > 0) {
				for (int i = 0; i < annc.picList.size(); i++) {
					addImageView(annc.picList.get(i));
				}
			}
			status = annc.status;
			if (status == AnncDetailVO.STATUS_SHOW_INGROUP) {
				toggleView.setImageResource(R.drawable.switch_1);
			} else {
				toggleView.setImageResource(R.drawable.switch_2);
			}
		}
	}

	public void requestTitleFocus() {
		// The Handler binds to the calling thread's looper, so the focus request runs after the
		// current message has finished laying out the views.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (titleEdit != null) {
					titleEdit.requestFocus();
				}
			}
		});
	}

	private void toggleStatus() {
		// Flips between the two known status values; any other value is left unchanged but is
		// still logged.
		if (status == AnncDetailVO.STATUS_NOT_SHOW_INGROUP) {
			status = AnncDetailVO.STATUS_SHOW_INGROUP;
			toggleView.setImageResource(R.drawable.switch_1);
		} else if (status == AnncDetailVO.STATUS_SHOW_INGROUP) {
			status = AnncDetailVO.STATUS_NOT_SHOW_INGROUP;
			toggleView.setImageResource(R.drawable.switch_2);
		}
		StaticLogUtils.logEventWithParam(activity, "pic_list",
				"text_isshow_click", "isshow", status + "");
	}

	private void requestUploadToken() {
		// The progress bar stays up until updateUi or an upload failure hides it. The reply
		// arrives in updateUi under action 100001, and no auth id is attached.
		activity.showProgressBar();
		final Bundle b = getParamsBundle();
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		String url = activity.host + "/v3/common/qiniu/token_groupnotice";
		Handler h = getDefaultNetworkHandler();
		request.setNeedAttachedAuthId(false);
		request.requestPost(url, 100001, b, null, h);
	}

	/**
	 * Returns tags in child order and skips children without a tag; the add tile gets no tag here,
	 * so it is left out.
	 */
	public ArrayList<String> collectImagePaths() {
		ArrayList<String> list = new ArrayList<String>();
		int n = imageContainer.getChildCount();
		for (int i = 0; i < n; i++) {
			if (imageContainer.getChildAt(i).getTag() != null) {
				list.add((String) imageContainer.getChildAt(i).getTag());

			}
		}
		return list;
	}

	/**
	 * Position of mTag among the tagged children; a missing tag yields 0, the same value as the
	 * first image.
	 */
	public int findImageIndex(String mTag) {
		int index = 0;
		ArrayList<String> list = new ArrayList<String>();
		int n = imageContainer.getChildCount();
		for (int i = 0; i < n; i++) {
			if (imageContainer.getChildAt(i).getTag() != null) {
				list.add((String) imageContainer.getChildAt(i).getTag());

			}
		}
		if (list != null && list.size() > 0 && list.contains(mTag)) {
			index = list.indexOf(mTag);
		}
		return index;
	}

	public int getMaxImageCount() {
		return maxImageCount;
	}

	protected void addAddButton() {
		// Clearing the container removes every image tile as well, so calling this drops the
		// current selection.
		imageContainer.removeAllViews();
		final View v = activity.getLayoutInflater().inflate(
				R.layout.layout_image_item_new, null);
		// fixed id of the "add image" tile
		v.setId(1193046);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The child count includes the add tile: with 20 images, 21 > 20 shows the toast,
				// while with 19 images, 20 is not > 20 and the chooser opens.
				if (imageContainer.getChildCount() > getMaxImageCount()) {
					showToast("最多只能上传" + getMaxImageCount() + "张照片");
					return;
				}
				// Passes the current tile paths to the chooser before it is opened.
				imageChooser.setSelectedPaths(collectImagePaths());
				imageChooser
						.setOnOptionSelectedListener(new ImageChooserHelper.OptionSelectedListener() {

							@Override
							public void onOptionSelected(int position) {
								// Options 0, 1 and 2 only produce log events; the chooser itself
								// performs the action.
								if (position == 2) {
									StaticLogUtils
											.logPageEvent(
													activity,
													"contacts_group_detail_notice_create",
													"text_uppic_cancel_click");

								} else if (position == 0) {
									StaticLogUtils
											.logPageEvent(
													activity,
													"contacts_group_detail_notice_create",
													"text_uppic_take_photo_click");

								} else if (position == 1) {
									StaticLogUtils
											.logPageEvent(
													activity,
													"contacts_group_detail_notice_create",
													"text_uppic_album_click");

								}
							}
						});
				StaticLogUtils.logPageEvent(activity,
						"contacts_group_detail_notice_create", "text_uppic_click");
			}
		});
		// Tile side length is the screen width minus 24dp, split into five. For example, at 1080
		// px and density 3: (1080 - 72) / 5 = 201 px after integer division.
		int d = (activity.mScreenWidth - DensityUtil.dip2px(activity.mApp, 24)) / 5;
		AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(d, d, 0, 0);
		imageContainer.addView(v, lp);
	}

	protected void addImageView(String path) {

		final View v = activity.getLayoutInflater().inflate(
				R.layout.layout_image_item_new, null);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, PhotoViewActivity.class);

				intent.putStringArrayListExtra("imgUrlList",
						collectImagePaths());

				intent.putExtra("selectIndex",
						findImageIndex((String) v.getTag()));
				intent.putExtra("isSimpleShow", false);
				intent.putExtra("bitmap", "");
				startActivity(intent);

			}
		});

		v.setTag(path);
		int d = (activity.mScreenWidth - DensityUtil.dip2px(activity.mApp, 24)) / 5;
		AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(d, d, 0, 0);
		// Inserting at childCount - 1 keeps the add tile as the last child.
		imageContainer.addView(v, imageContainer.getChildCount() - 1, lp);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_img);
		iv.setImageResource(R.drawable.image_loading);
		// The "http" test already covers "https". Remote paths load by URL, and any other string
		// is treated as a local file path.
		if (path.startsWith("http") || path.startsWith("https")) {
			AsyncImgLoadEngine.getInstance().loadImage(path, iv,
					R.drawable.image_loading, null);
		} else {
			AsyncImgLoadEngine.getInstance().loadUriImage(Uri.fromFile(new File(path)), iv,R.drawable.image_loading,null,true);
		}

		final ImageButton btnDel = (ImageButton) v.findViewById(R.id.btn_del);
		// Inserting into k children puts the tile at index k - 1, and childCount - 1 then equals
		// k. The tag is therefore the one-based position at insertion time, used only in the
		// removal log event.
		btnDel.setTag("" + (imageContainer.getChildCount() - 1));
		btnDel.setVisibility(View.VISIBLE);
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vv) {
				imageContainer.removeView(v);
				// After a removal the add tile is shown again once fewer than the maximum number
				// of images remain.
				if (collectImagePaths().size() < getMaxImageCount()) {
					imageContainer.findViewById(1193046)
							.setVisibility(View.VISIBLE);

				}
				updateUploadCountText();
				updateCommitState();
				StaticLogUtils.logEventWithParam(activity, "pic_list",
						"text_pic_remove_click", "index",
						btnDel.getTag() + "");

			}
		});
		// At the maximum (20 images) the add tile is hidden, but it stays a child, so child counts
		// still include it.
		if (collectImagePaths().size() >= getMaxImageCount()) {
			imageContainer.findViewById(1193046).setVisibility(
					View.GONE);
		}
		updateUploadCountText();
		updateCommitState();
	}

	private void updateCommitState() {
		// The commit button needs a non-empty title plus either body text or at least one image.
		if ((titleEdit.getText().toString().length() > 0)
				&& (contentEdit.getText().toString().length() > 0 || collectImagePaths()
						.size() > 0)) {
			commitButton.setEnabled(true);
		} else {
			commitButton.setEnabled(false);
		}
	}

	private void updateUploadCountText() {
		// The add tile counts as a child, hence the + 1. With 3 images: 20 + 1 - 4 = 17 remaining.
		int num = getMaxImageCount() + 1 - imageContainer.getChildCount();
		uploadCountText.setText(activity.getResources().getString(
				R.string.upload_image_num, "" + num));
	}

	private void prepareAndUpload(final ArrayList<String> needUploadList,
			final ArrayList<String> noNeedUploadList) {
		// The Handler is created on the calling thread, so uploadToServer runs there. A what of 0
		// shows progress, and a what of 1 carries the finished list.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					if (msg.what == 1) {
						{
							ArrayList<String> fixedPathList = (ArrayList<String>) msg.obj;
							uploadToServer(fixedPathList, noNeedUploadList);
						}
					} else {
						activity.showProgressBar();

					}
				}
			}
		};
		// This list is filled by the worker thread and handed over only after the loop, in the
		// what = 1 message.
		final ArrayList<String> fixedPathList = new ArrayList<String>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = fixedPathList;
				msg.what = 0;
				h.sendMessage(msg);
				for (int i = 0; i < needUploadList.size(); i++) {
					String tag = needUploadList.get(i);

					try {
						AsyncImgLoadEngine.BitmapInfo bmpInfo = new AsyncImgLoadEngine.BitmapInfo();
						// Each local file is decoded within screen dimensions and saved again
						// under a timestamp name. A file that fails to decode or save is skipped,
						// so the result can hold fewer paths than were given.
						Bitmap b = BitmapUtil.decodeUriBitmap(activity,
								Uri.fromFile(new File(tag)), getMyApplication()
										.getScreenWidth(), getMyApplication()
										.getScreenHeight(), bmpInfo);

						if (b != null) {
							String path = BitmapUtil.saveBitmap(b, ""
									+ System.currentTimeMillis());

							fixedPathList.add(path);
							b.recycle();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Message msg1 = new Message();
				msg1.obj = fixedPathList;
				msg1.what = 1;
				h.sendMessage(msg1);
			}
		}).start();
	}

	protected void uploadToServer(final ArrayList<String> fixedPathList,
			final ArrayList<String> noNeedUploadList) {
		// Uploads a copy of the re-encoded paths using the token stored from the action 100001
		// reply.
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < fixedPathList.size(); i++) {
			list.add(fixedPathList.get(i));
		}
		final ArrayList<String> finalList = new ArrayList<String>();
		final QiniuUploader client = new QiniuUploader(activity, list,
				new QiniuUploader.UploadListener() {

					@Override
					public void onUploadStart() {
						System.out.println("");
					}

					@Override
					public void onUploadFinshed(ArrayList<String> urlList) {
						// Kept remote URLs are placed first and newly uploaded ones after them, so
						// the submitted order can differ from the tile order.
						if (noNeedUploadList != null) {
							finalList.addAll(noNeedUploadList);
						}
						// The notice is submitted only if the uploader reports at least one URL,
						// yet the chooser's temporary files are deleted in every case.
						if (urlList.size() > 0) {
							for (int i = 0; i < urlList.size(); i++) {
								finalList.add(uploadHost + urlList.get(i));
							}

							submitNotice(finalList);

						}
						clearChooserCache();

					}

					@Override
					public void onItemFinished() {

					}

					@Override
					public void onItemFailed(String uri) {
						// Any failed item hides the progress bar.
						activity.hideProgressBar();

					}

				}, uploadToken);
		client.startUpload();

	}

	public void clearChooserCache() {
		// Deletes the chooser's picked files on a worker thread. Each deletion posts its index,
		// and the list is cleared on the posting thread when index size - 1 arrives, after the
		// last file. A null or empty list returns at once.
		if (imageChooser != null) {
			if (imageChooser.pickedPaths == null
					|| imageChooser.pickedPaths.size() == 0) {
				return;
			}
			final int size = imageChooser.pickedPaths.size();
			LogUtil2.debug("ccmfilesize", "size=" + size);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == size - 1) {
						imageChooser.pickedPaths.clear();
						LogUtil2.debug("ccmfile", "clear" + msg.what);
					}
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {

					for (int i = 0; i < imageChooser.pickedPaths.size(); i++) {
						File file = new File(imageChooser.pickedPaths.get(i));
						if (file != null) {
							LogUtil2.debug("ccmfile", "cropfile第" + i + "张图片");
							FileUtil.deleteFile(file);
						}
						LogUtil2.debug("ccmfile", "cropfile第" + i + "张图片");
						handler.sendEmptyMessage(i);
					}
				}
			}).start();

		}

	}

	/**
	 * Uses titleText and contentText as they were captured in the commit click. The JSON goes into
	 * the bundle under "json_post_body" with action 1, and the reply is handled in updateUi.
	 */
	public void submitNotice(ArrayList<String> selectList) {
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = getParamsBundle();
		JSONObject json = new JSONObject();
		try {
			json.put("groupID", groupId);
			json.put("type", AnncDetailVO.TYPE_CONTENT);
			json.put("title", titleText);
			json.put("content", contentText);
			json.put("status", status);
			if (annc != null) {
				// The presence of anncID marks the request as an update of the existing notice
				// instead of a new one.
				json.put("anncID", annc.anncID);
			}

			// picList is omitted entirely when the list is null or empty.
			if (selectList != null && selectList.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < selectList.size(); i++) {
					jsonArray.put(selectList.get(i));

				}
				json.put("picList", jsonArray);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString("json_post_body", json.toString());
		final String url = activity.host + "/v3/message/anncaddorupdate";
		request.requestGet(url, 1, bundle, null, getDefaultNetworkHandler());
		StaticLogUtils.logEventWithTwoParams(activity, "pic_list",
				"text_submit_click", "data", json.toString(), "noticetype",
				"text");

	}

	@Override
	protected void updateUi(BaseResult baseResult, int action, String url,
			Bundle param, String rawResult, boolean fromCache) {
		super.updateUi(baseResult, action, url, param, rawResult, fromCache);
		JSONObject json;
		try {
			json = new JSONObject(rawResult);

			// 100001 is the token reply from requestUploadToken, and 1 is the submit reply from
			// submitNotice.
			switch (action) {
			case 100001:
				if (json.optInt("status") == 200) {
					// getString throws JSONException when "token" is missing; the catch below only
					// logs it, so the flow stops with the progress bar still shown.
					uploadToken = json.optJSONObject("data").getString("token");
					bucketName = json.optJSONObject("data").optString(
							"bucketName");
					uploadHost = json.optJSONObject("data")
							.optString("hosturl");
					ArrayList<String> list = new ArrayList<String>();
					ArrayList<String> selectList = collectImagePaths();
					ArrayList<String> finalList = new ArrayList<String>();
					// remote images are kept as they are, local ones must be uploaded first
					for (int i = 0; i < selectList.size(); i++) {
						String s = selectList.get(i);
						if (s.startsWith("http") || s.startsWith("https")) {
							finalList.add(s);
						} else {
							list.add(s);
						}
					}
					// If every image is already remote, nothing needs uploading and the notice is
					// submitted directly.
					if (list.size() == 0) {
						submitNotice(finalList);
					} else {

						prepareAndUpload(list, finalList);

					}
				} else {
					activity.hideProgressBar();
					showToast(json.optString("message"));
				}

				break;
			case 1:
				activity.hideProgressBar();
				// On success a broadcast announces the notice change before the screen closes; the
				// server message is shown as a toast in both cases.
				if (json.optInt("status") == 200) {
					activity.sendBroadcast(new Intent("action.change.groupnotice"));
					activity.finish();
				}
				showToast(json.optString("message"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser receives every result first and adds tiles through its callback. Request
		// codes 257 and 259 are additionally logged as take_photo and pic_list events, with
		// separate events for OK and cancel.
		imageChooser.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 257) {
			if (resultCode == Activity.RESULT_OK) {
				StaticLogUtils.logEventWithParam(activity, "take_photo",
						"text_uppic_take_photo_click", "type", "4");
			} else {
				StaticLogUtils.logEventWithParam(activity, "take_photo",
						"cancel_click", "type", "4");
			}
		}
		if (requestCode == 259) {
			if (resultCode == Activity.RESULT_OK) {

				StaticLogUtils.logEventWithParam(activity, "pic_list",
						"pic_click", "type", "4");
			} else {

				StaticLogUtils.logEventWithParam(activity, "pic_list",
						"cancel_click", "type", "4");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// initViews creates the chooser, which is released here when the fragment is destroyed.
		imageChooser.release();
	}
}
