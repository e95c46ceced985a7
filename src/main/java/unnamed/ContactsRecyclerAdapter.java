/*
 * Binds ContactsVO entries into RecyclerView rows for choosing contacts, and adds a letter header
 * wherever firstChar differs from the previous entry. Contacts found in the members list by
 * contactsId show a fixed image and their taps are ignored, while other rows reflect
 * checkedStates. The adapter only creates checkedStates arrays and never writes to them. The
 * OnCheckListener receives the tapped position with the shared array and is left to change it and
 * refresh. Rows index checkedStates by position, so its length must cover datas, and
 * resetCheckedStates must be called with the new size whenever datas grows.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.ContactViewHolder> {
    private BaseActivity activity;
    private AsyncImgLoadEngine imageEngine = AsyncImgLoadEngine.getInstance();
    private ArrayList<ContactsVO> datas;
    /**
     * One flag per position in datas, sized at construction; it is shared by reference through
     * getCheckedStates and through the check listener.
     */
    private boolean[] checkedStates;
    private OnCheckListener checkListener;
    /**
     * Contacts already in the group. It may be null, which containsContact treats the same as an
     * empty list.
     */
    private ArrayList<ContactsVO> members;

    public ContactsRecyclerAdapter(BaseActivity context, ArrayList<ContactsVO> datas) {
        this.activity = context;
        this.datas = datas;
        this.checkedStates = new boolean[datas.size()];
    }

    public void setMembers(ArrayList<ContactsVO> members) {
        this.members = members;
    }

    /**
     * Replaces the array with all-false flags of the given length; any reference taken earlier
     * still points at the previous array.
     */
    public void resetCheckedStates(int length) {
        checkedStates = new boolean[length];
    }

    /**
     * Returns the live array rather than a copy, so changes made by the caller show on the next
     * bind.
     */
    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = View.inflate(activity, R.layout.item_list_select_contacts, null);
        ContactViewHolder holder = new ContactViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int position) {
        final ContactViewHolder holder = viewHolder;
        ContactsVO contactsVO = datas.get(position);
        // A header shows where a new first letter starts, so firstChar values A, A, B give headers
        // at positions 0 and 2 only. For later rows the top line is toggled together with the
        // header.
        if (position > 0) {
            String oldF = datas.get(position - 1).firstChar;
            if (!contactsVO.firstChar.equals(oldF)) {
                holder.letterLayout.setVisibility(View.VISIBLE);
                holder.letterText.setText(contactsVO.firstChar);
                holder.topLine.setVisibility(View.VISIBLE);
            } else {
                holder.letterLayout.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.GONE);
            }
        } else {
            holder.letterLayout.setVisibility(View.VISIBLE);
            holder.letterText.setText(contactsVO.firstChar);
        }
        // The default avatar is set first so that a recycled row does not show the previous
        // contact's picture while the new one loads.
        holder.avatar.setImageBitmap(MyApplication.getInstance().getDefaultAvatar());
        this.imageEngine.loadImage(BitmapUtil.getThumbnailUrl(contactsVO.userHeadPic, 100, 100), holder.avatar, R.drawable.default_avatar, null);
        this.imageEngine.loadImage(contactsVO.typeIconUrl, holder.typeIcon, R.drawable.uncheck, null);
        holder.nameText.setText(contactsVO.userName);
        VerifiedFlagHelper.applyUserFlag(contactsVO.userType, contactsVO.isAuthened, holder.nameText);
        holder.callNameText.setText(contactsVO.callName);
        // Existing members get a fixed image. Other contacts get the checkbox background, whose
        // enabled state follows checkedStates at this position.
        if (containsContact(members, contactsVO)) {
            // 已在成员中
            holder.checkBox.setImageResource(R.drawable.notcheck);
        } else {
            holder.checkBox.setImageResource(R.drawable.cb_square_bg);
            holder.checkBox.setEnabled(checkedStates[position]);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    // 是否已在成员列表中
    private boolean containsContact(ArrayList<ContactsVO> members, ContactsVO contactsVO) {
        if (members != null && members.size() > 0) {
            for (ContactsVO contact : members) {
                if (contact.contactsId == contactsVO.contactsId) { // 存在
                    return true;
                }
            }
            return false; // 不存在
        }
        return false; // 不存在
    }

    public void setOnCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout letterLayout;
        TextView letterText;
        RoundAngleImageView avatar;
        TextView nameText;
        RelativeLayout itemLayout;
        ImageView checkBox;
        ImageView typeIcon;
        TextView callNameText;
        View topLine;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.letterLayout = (RelativeLayout)itemView.findViewById(R.id.rl_letter);
            this.letterText = (TextView)itemView.findViewById(R.id.tv_letter);
            this.avatar = (RoundAngleImageView)itemView.findViewById(R.id.iv_icon);
            this.nameText = (TextView)itemView.findViewById(R.id.tv_name);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_item);
            this.checkBox = (ImageView)itemView.findViewById(R.id.iv_cb);
            this.typeIcon = (ImageView)itemView.findViewById(R.id.iv_typeIconUrl);
            this.callNameText = (TextView)itemView.findViewById(R.id.tv_callName);
            this.topLine = itemView.findViewById(R.id.topLine);
            // Set once per holder. The row is read through getAdapterPosition() at click time rather than captured
            // at creation, so the listener stays valid after recycling.
            this.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (null != checkListener && position != RecyclerView.NO_POSITION) {// 防止空指针异常
                        if (!containsContact(members, datas.get(position))) {
                            checkListener.onCheck(position, checkedStates);
                        }
                    }
                }
            });
        }
    }

    public interface OnCheckListener {
        public void onCheck(int position, boolean[] checkedStates);
    }

}
