/*
 * Share panel for a card: it offers close, forward and share targets and acts on the CardVO passed
 * in the fragment arguments under "sendCardVO". Close pops the activity's fragment back stack.
 * Forward opens ForwardActivity with the card's msgId. When neither the card's local file nor the
 * image engine's disk cache holds the image, forward first downloads it on a background thread and
 * opens ForwardActivity from the success callback. The two WeChat targets pass the card's title,
 * text, thumbnail and remote URL to DialogUtils.share.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.PathUtil;
import com.galravo.enjoystudy.activity.message.ForwardActivity;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CardVO;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享 页面
 */
public class CardShareFragment extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments; every click branch that uses it checks for
     * null first, so the actions then do nothing.
     */
    CardVO card;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cards_share, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound before card is read; this is harmless because clicks cannot arrive
        // before this method returns and each branch checks card for null.
        bindClickListeners();
        Bundle args = getArguments();
        if(args != null){
            card = (CardVO)args.getSerializable("sendCardVO");
        }
    }

    private void bindClickListeners() {
        getView().findViewById(R.id.iv_close).setOnClickListener(this);
        getView().findViewById(R.id.rl_fkls).setOnClickListener(this);
        getView().findViewById(R.id.rl_wx).setOnClickListener(this);
        getView().findViewById(R.id.rl_pyq).setOnClickListener(this);
        getView().findViewById(R.id.rl_qq).setOnClickListener(this);
        getView().findViewById(R.id.rl_qqkj).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close://关闭
                // Pops only when the back stack has entries, so close does nothing if this panel
                // was shown without being added to it.
                if (getActivity().getFragmentManager().getBackStackEntryCount() > 0)
                    getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.rl_fkls://转发
                if(card != null){
                    // First source checked is the card's own local path; if that file exists the
                    // download block is skipped and control reaches the direct ForwardActivity
                    // start below.
                    if(!new File(card.localUrl).exists()){//文件不存在，服务器下载文件
                        // Second source: the image engine's disk cache file, whose key is derived
                        // from remoteUrl by hashKey.
                        final String newpath = AsyncImgLoadEngine.hashKey(card.remoteUrl);
                        File objpath1 = AsyncImgLoadEngine.getDiskCacheImageFile(activity, newpath);
                        // Only when both sources are missing does the download run; otherwise this
                        // if falls through to the direct start below.
                        if (objpath1 == null || !objpath1.exists()) {
                            activity.showProgressBar();

                            // Also starts an asynchronous load of remoteUrl with no target view,
                            // no callback and scale 1.0; nothing in this method waits for it.
                            AsyncImgLoadEngine.getInstance().loadBitmapAsync(card.remoteUrl, (ImageView) null,
                                    (AsyncImgLoadEngine.ImageLoadCallback) null, 1.0F);
                            // Request headers: the chat SDK access token as a Bearer token, the
                            // card's share-secret only when it is non-empty, and an octet-stream
                            // Accept header.
                            Map<String, String> maps = new HashMap<String, String>();
                            String token = EMChatManager.getInstance().getAccessToken();
                            maps.put("Authorization", "Bearer " + token);

                            if(!TextUtils.isEmpty(card.secret)){
                                maps.put("share-secret", card.secret);
                            }
                            maps.put("Accept", "application/octet-stream");
                            //得到从服务器下载的资源的路径
                            final String remoteFilePath = card.remoteUrl;
                            final HttpFileManager httpFileMgr = new HttpFileManager(activity, card.localUrl);
                            String localFilePath2;
                            // The destination is the SDK image directory plus the last path
                            // segment of the remote URL, e.g. "a/b/c.jpg" gives imageDir +
                            // "/c.jpg"; a URL without "/" is used whole as the file name.
                            if(remoteFilePath.contains("/"))
                                localFilePath2 = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
                                        + remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1);
                            else
                                localFilePath2 = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
                                        + remoteFilePath;
                            final String localFilePath = localFilePath2;
                            // The callback methods run on the download thread, so each one posts
                            // its UI work through runOnUiThread.
                            final CloudOperationCallback callback = new CloudOperationCallback() {

                                @Override
                                public void onSuccess(String resultMsg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The progress bar shown before the download is hidden
                                            // on both the success path and the error path.
                                            activity.hideProgressBar();

                                            Intent intent = new Intent(activity, ForwardActivity.class);
                                            intent.putExtra("forward_msg_id", card.msgId);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);

                                        }
                                    });

                                }

                                @Override
                                public void onError(String msg) {
                                    Log.e("###", "offline file transfer error:" + msg);
                                    // Deletes whatever was written at localFilePath before the
                                    // error, then reports the failure with a toast.
                                    File file = new File(localFilePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            activity.hideProgressBar();
                                            showToast("下载失败");
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(final int progress) {
                                }
                            };

                            // download the file in a new thread
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on a new thread so the click handler returns at once;
                                    // maps and the other captured locals are effectively final,
                                    // which lets the anonymous Runnable use them.
                                    httpFileMgr.downloadFile(remoteFilePath, localFilePath,
                                            EMChatConfig.getInstance().APPKEY, maps, callback);
                                }
                            }).start();
                            // Leaves the switch so the direct ForwardActivity start below is
                            // skipped; on this path forwarding happens only from onSuccess.
                            break;
                        }
                    }
                    // Reached when the local file or the cached copy exists, so forwarding starts
                    // without a download; SINGLE_TOP reuses ForwardActivity if it is already on
                    // top.
                    startActivity(new Intent(activity, ForwardActivity.class)
                            .putExtra("forward_msg_id", card.msgId).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                break;
            case R.id.rl_wx://微信
                if(card != null){
                    // The share text is the title directly followed by the description, with no
                    // separator; the trailing fixed arguments are passed as given.
                    DialogUtils.share(activity, Wechat.NAME,card.title,
                            card.title+card.description, card.thumbnailUrl, card.remoteUrl, "2", "", "");
                }
                break;
            case R.id.rl_pyq://朋友圈
                if (card != null){
                    // Same arguments as the WeChat branch, but sent to the moments target.
                    DialogUtils.share(activity, WechatMoments.NAME,card.title,
                            card.title+card.description, card.thumbnailUrl, card.remoteUrl, "2", "", "");
                }
                break;
            case R.id.rl_qq://QQ
                if(card != null){
                }
                break;
            case R.id.rl_qqkj://QQ空间
                if(card != null){
                }
                break;
            default:
                break;
        }

    }
}
