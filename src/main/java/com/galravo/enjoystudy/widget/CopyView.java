/*
 * Shows text whose long press opens a dialog list of actions chosen by the menu type: copy only,
 * copy plus report, or copy plus delete. The tapped row index comes back through onItemClick,
 * which copies the text to the clipboard with a toast or forwards report or delete to the
 * registered PopMenuListener. setEnablePopMenu can suppress the dialog.
 */
package com.galravo.enjoystudy.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CopyView extends TextView implements View.OnLongClickListener {

    /**
     * Receives report and delete requests; may stay null, in which case those rows do nothing.
     */
    PopMenuListener observer;

    Context mContext;

    public final static int TYPE_COPY = 0; // 0为只复制

    public final static int TYPE_COPY_FLAG = 1; // 1为复制和举报

    public final static int TYPE_COPY_DELETE = 2; // 2为复制和删除

    /**
     * Selects both the dialog rows and how onItemClick reads an index; values other than the three
     * constants leave the item array null and make onItemClick do nothing.
     */
    private int type = TYPE_COPY;
    boolean enable = true;

    public CopyView(Context context) {
        super(context);
        initialize(context);
    }

    public CopyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CopyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void setEnablePopMenu(boolean b) {
        enable = b;
    }

    /**
     * Returning false keeps this TextView non-editable by default.
     */
    @Override
    public boolean getDefaultEditable() {
        return false;
    }

    public void setPopMenuOption(int type) {
        this.type = type;
    }

    private void initialize(Context context) {
        mContext = context;
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        if (enable) {
            createCopyDialog();
        }
        // Returns true even when the menu is disabled, so the long press is always consumed.
        return true;
    }

    public void setBg(int id) {
        setBackgroundDrawable(getResources().getDrawable(id));
    }

    private void createCopyDialog() {
        String[] items = null;
        switch (type) {
            case TYPE_COPY:
                items = new String[]{"复制"};
                break;
            case TYPE_COPY_FLAG:
                items = new String[]{"复制", "举报"};
                break;
            case TYPE_COPY_DELETE:
                items = new String[]{"复制", "删除"};
                break;
            default:
                break;
        }

        // The index passed to onItemClick follows the order of items above, so index 0 is copy for
        // every type.
        Dialog dlg = new AlertDialog.Builder(mContext)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                                int paramInt) {
                                onItemClick(paramInt);
                            }
                        }).create();
        // Tapping outside dismisses the dialog without calling onItemClick.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    public void setPopMenuClickedListener(PopMenuListener l) {
        observer = l;
    }

    public boolean onItemClick(int index) {

        // TYPE_COPY copies whatever index arrives, since its only row is copy; the other types
        // copy on 0 and notify the observer on 1.
        switch (type) {

            case TYPE_COPY: { // 复制
                ClipboardManager cm = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getText());
                Toast.makeText(mContext, "已复制到剪切板", Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case TYPE_COPY_FLAG: { // 复制和举报
                if (index == 0) {
                    ClipboardManager cm = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(getText());
                    Toast.makeText(mContext, "已复制到剪切板", Toast.LENGTH_SHORT)
                            .show();
                } else if (index == 1) {
                    if (observer != null) {
                        observer.onReport(this);
                    }
                }
            }
            break;
            case TYPE_COPY_DELETE: { // 复制和删除
                if (index == 0) {
                    ClipboardManager cm = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(getText());
                    Toast.makeText(mContext, "已复制到剪切板", Toast.LENGTH_SHORT)
                            .show();
                } else if (index == 1) {
                    if (observer != null) {
                        observer.onDelete(this);
                    }
                }
            }
            break;
            default:
                break;
        }
        // Always returns false, whichever action ran.
        return false;
    }

    /**
     * Both callbacks get this CopyView as their view argument.
     */
    public interface PopMenuListener {
        public void onReport(View view);

        public void onDelete(View view);
    }
}
