/*
 * EditText that reports select-all, cut, copy and paste context-menu actions to an optional
 * TextMenuCallback before letting the framework perform them.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The callback runs before the default action, so during onCopy or onCut the text and
     * clipboard are still unchanged; other menu ids pass straight through, and the return value is
     * always the framework's.
     */
    @Override
	public boolean onTextContextMenuItem(int id) {
		switch(id){
	        case android.R.id.selectAll:
	        	if(callback!=null)
	        	callback.onSelectAll(this);
	            break;
	        case android.R.id.cut:
	        	if(callback!=null)
	        	callback.onCut(this);
	            break;
	        case android.R.id.copy:
	        	if(callback!=null)
	        	callback.onCopy(this);
	            break;
	        case android.R.id.paste:
	        	if(callback!=null)
	        	callback.onPaste(this);
	            break;
	        }
		return super.onTextContextMenuItem(id);
	}

    /**
     * Null until setCallback is called; each case checks it before use.
     */
    private TextMenuCallback callback;
    
    

	public void setCallback(TextMenuCallback callback) {
		this.callback = callback;
	}



	public interface TextMenuCallback{
    	public void onSelectAll(EditText edit);
    	public void onCut(EditText edit);
    	public void onCopy(EditText edit);
    	public void onPaste(EditText edit);
    	}

}
