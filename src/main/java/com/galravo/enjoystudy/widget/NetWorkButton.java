/*
 * Compound button that inflates a progress bar and a text label into itself, takes its label
 * texts, text color and initial progress-bar visibility from XML attributes, and moves through
 * idle, loading and finished or failed states. A click shows the progress bar and loading text,
 * disables the view and calls the registered callback. The host then calls onRequestSuccess or
 * onRequestFailure, which hide the bar, set the result text and enable the view again.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

public class NetWorkButton extends RelativeLayout implements View.OnClickListener{

    /**
     * Default label, kept when the load_text attribute is absent; the other three texts stay null
     * unless their attributes are set.
     */
    private String loadText = "点击请求网络";
    private String loadTextFinish;
    private String loadTextFailure;
    private String loadingText;
    private int textSize;
    private int textColor;
    private boolean progressVisible;

    TextView tv_loadingText;
    ProgressBar progressBar;
    private NetWorkCallBack callback;
    public interface NetWorkCallBack{
        void onRequest();
    }
    public NetWorkButton(Context context) {
        this(context, null);
    }

    public NetWorkButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        //打气筒，加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before init runs, because init looks up the
        // progress bar and label by id.
        inflater.inflate(R.layout.bt_network, this);

        //初始化属性
        init(context, attrs);

    }

    public NetWorkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.bt_network, this);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

        TypedArray  typedArray = context.obtainStyledAttributes(attrs, R.styleable.NetWorkButton);

        textSize = (int) typedArray.getDimension(R.styleable.NetWorkButton_loadingtext_size, 16);
        // A missing color attribute yields 0, which as ARGB is fully transparent text.
        textColor = typedArray.getColor(R.styleable.NetWorkButton_loadingtext_color, 0);
        loadText = textOf(typedArray, R.styleable.NetWorkButton_load_text, loadText);
        loadingText = textOf(typedArray, R.styleable.NetWorkButton_loading_text, loadingText);
        loadTextFinish = textOf(typedArray, R.styleable.NetWorkButton_load_finish_text, loadTextFinish);
        loadTextFailure = textOf(typedArray, R.styleable.NetWorkButton_load_failure_text, loadTextFailure);
        progressVisible = typedArray.getBoolean(R.styleable.NetWorkButton_progress_visibility,false);
        // All attribute reads happen before recycle; the TypedArray must not be used afterwards.
        typedArray.recycle();
        progressBar = (ProgressBar) findViewById(R.id.pb);
        tv_loadingText = (TextView) findViewById(R.id.tv_loadText);

        if(!progressVisible){
            progressBar.setVisibility(GONE);
        }else{
            progressBar.setVisibility(VISIBLE);
        }
        tv_loadingText.setTextColor(textColor);
        tv_loadingText.setText(loadText);
        System.out.println("color:"+textColor+": loadText:"+tv_loadingText.getText().toString());

        setOnClickListener(this);
    }
    private static String textOf(TypedArray typedArray, int index, String fallback){
        CharSequence text = typedArray.getText(index);
        return text != null ? text.toString() : fallback;
    }

    @Override
    public  void onClick(View view) {
        // Disabling the view stops further clicks from starting a second request until one of the
        // two result methods enables it again; the callback runs last, after the loading state is
        // shown.
        progressBar.setVisibility(VISIBLE);
        tv_loadingText.setText(loadingText);
        setEnabled(false);
        if(callback != null){
            callback.onRequest();
        }
    }


    public void onRequestSuccess(){
        progressBar.setVisibility(GONE);
        tv_loadingText.setText(loadTextFinish);
        setEnabled(true);
    }

    public void onRequestFailure(){
        tv_loadingText.setText(loadTextFailure);
        progressBar.setVisibility(GONE);
        setEnabled(true);
    }
    /**
     * With no callback set, or null passed, a click only switches the view to its loading state.
     */
    public void setNetWorkCallBack(NetWorkCallBack callback){
        this.callback = callback;

    }
}
