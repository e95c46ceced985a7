/*
 * Shows friend and group-join requests as rows with an avatar, the sender, the reason, and either
 * pass and ignore buttons or a result label. A tap on either button disables both and calls agree
 * or refuse, which run the chat SDK call on a new thread. On success they return to the UI thread,
 * set the message status, write its ordinal through InviteMessageDao and change the result view.
 * On failure they show the error and rebind the list. The InviteMessage objects in the list are
 * changed in place, so a later bind reads the updated status.
 */
package unnamed;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.InviteMessage;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class FriendRequestAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<InviteMessage> messages;
    /**
     * Created from the activity in the constructor; only used on the UI thread inside the success
     * callbacks.
     */
    private InviteMessageDao inviteDao;
    private PullListView listView;

    public FriendRequestAdapter(BaseActivity activity, List<InviteMessage> msgs,PullListView listView) {
        this.activity = activity;
        this.messages = msgs;
        this.listView = listView;
        this.inviteDao = new InviteMessageDao(activity);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendRequestHolder viewHolder;
        if (convertView == null) {
            viewHolder = new FriendRequestHolder();
            convertView = View.inflate(activity, R.layout.item_list_friendrequest, null);
            // Inflating with no parent leaves the row without list layout params, so a full-width
            // row 69dp high is set here.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DensityUtil.dip2px(activity, 69));
            convertView.setLayoutParams(params);
            viewHolder.ivIcon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tvPass = (TextView) convertView.findViewById(R.id.tv_pass);
            viewHolder.tvIgnore = (TextView) convertView.findViewById(R.id.tv_ignore);
            viewHolder.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendRequestHolder) convertView.getTag();
        }
        final InviteMessage msg = messages.get(position);
        // An accepted request only shows the result label. Every other row gets fresh listeners and
        // visibility, so a recycled row from an accepted one does not keep its hidden buttons.
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
            viewHolder.tvPass.setVisibility(View.INVISIBLE);
            viewHolder.tvIgnore.setVisibility(View.INVISIBLE);
            viewHolder.tvResult.setVisibility(View.VISIBLE);
            viewHolder.tvResult.setText("已通过");
        } else {
            // The listener captures this bind's holder and message. It is replaced each time a
            // non-agreed row binds, so a recycled view never acts on an older item.
            viewHolder.tvPass.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.showToast("通过:" + position);
                    viewHolder.tvPass.setEnabled(false);
                    viewHolder.tvIgnore.setEnabled(false);
                    // The row's tvResult is passed on, not the tapped button; agree and refuse
                    // change its text and state.
                    agree(viewHolder.tvResult, msg);
                }
            });

            viewHolder.tvIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showToast("忽略:" + position);
                    viewHolder.tvPass.setEnabled(false);
                    viewHolder.tvIgnore.setEnabled(false);
                    refuse(viewHolder.tvResult, msg);
                }
            });
            viewHolder.tvPass.setVisibility(View.VISIBLE);
            viewHolder.tvIgnore.setVisibility(View.VISIBLE);
            // A tap turns both buttons off; they stay off once the request is agreed or refused,
            // also when the row is bound again.
            boolean handled = msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED
                    || msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED;
            viewHolder.tvPass.setEnabled(!handled);
            viewHolder.tvIgnore.setEnabled(!handled);
            viewHolder.tvResult.setVisibility(View.INVISIBLE);
        }
        viewHolder.tvDesc.setText(msg.getReason());
        viewHolder.tvName.setText(msg.getFrom());
        // The avatar is requested as a 120x120 thumbnail on every bind, whatever the request's
        // status.
        AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(
                msg.getAvatar(), 120, 120), viewHolder.ivIcon, listView,
                activity.bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
        return convertView;
    }

    /**
     * The progress bar is shown before the thread starts. Both the success path and the failure
     * path post back with runOnUiThread, so views and the dao are only touched on the UI thread.
     */
    private void agree(final TextView button, final InviteMessage msg) {
        activity.showProgressBar();
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (msg.getGroupId() == null) { // 同意好友请求
                        EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    } else { // 同意加群申请
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.hideLoadingBar();
                            button.setText("已添加");
                            // The status is set before the db write, so the stored value and the
                            // in-memory item agree, and the next bind of this row shows the fixed
                            // agreed label.
                            msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            // The enum's ordinal is stored, so the number saved depends on the
                            // declaration order of InviteMesageStatus.
                            values.put("status", msg.getStatus().ordinal());
                            inviteDao.update(msg.getId(), values);

                            // The action buttons were turned off at the tap; the result view is
                            // cleared and disabled as well.
                            button.setBackgroundDrawable(null);
                            button.setEnabled(false);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.hideProgressBar();
                            // Joining with an empty string turns a null exception message into the
                            // text "null" rather than passing null.
                            activity.showToast("" + e.getMessage());
                            // binding again turns the buttons back on, so the user can retry
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Mirrors agree with the refuse calls. A group application is declined with an empty reason,
     * and the message ends as REFUSED, which keeps both buttons disabled on later binds.
     */
    private void refuse(final TextView button, final InviteMessage msg) {
        activity.showProgressBar();
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (msg.getGroupId() == null) { // 拒绝好友请求
                        EMChatManager.getInstance().refuseInvitation(msg.getFrom());
                    } else { // 拒绝加群申请
                        EMGroupManager.getInstance().declineApplication(msg.getFrom(), msg.getGroupId(), "");
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.hideLoadingBar();
                            button.setText("已忽略");
                            msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            values.put("status", msg.getStatus().ordinal());
                            inviteDao.update(msg.getId(), values);

                            button.setBackgroundDrawable(null);
                            button.setEnabled(false);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.hideProgressBar();
                            activity.showToast("" + e.getMessage());
                            // binding again turns the buttons back on, so the user can retry
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Static, so a holder keeps no reference to the adapter instance.
     */
    public static class FriendRequestHolder {
        RoundAngleImageView ivIcon;
        TextView tvName, tvDesc, tvStatus;
        public TextView tvPass, tvIgnore, tvResult;
    }
}
