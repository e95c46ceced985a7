/*
 * A ViewPager nested inside another pager that decides, on each intercept check, whether the outer
 * pager may take horizontal swipes. setdata supplies the outer pager and the teacher list. Before
 * setdata is called the list is empty and no outer pager is known, so nothing is requested.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galravo.enjoystudy.vo.SuperTeacherVO;

import java.util.ArrayList;

public class TeacherListDisableScrollViewPager extends ViewPager {

    private boolean isCanScroll = false;
    private ViewPager parentvp;
    private ArrayList<SuperTeacherVO> superteacher_List=new ArrayList<SuperTeacherVO>();

    public TeacherListDisableScrollViewPager(Context context) {
        super(context);
    }
    
    public TeacherListDisableScrollViewPager(Context context,AttributeSet attrs) {
    	super(context,attrs);
    }
    
    public void setdata(ViewPager vp,ArrayList<SuperTeacherVO> datas){
    	parentvp=vp;
    	superteacher_List=datas;
    }

    /**
     * 是否允许左右滑动
     * @param isCanScroll
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        return super.onTouchEvent(arg0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
    	// With one teacher or none, the outer pager and its ancestors are asked not to intercept;
    	// with more, that request is withdrawn. This pager's own intercept logic still runs
    	// afterwards.
    	if(superteacher_List.size()<=1){
			if(parentvp!=null){
				parentvp.requestDisallowInterceptTouchEvent(true);
			}
		}else{
			if(parentvp!=null){
				parentvp.requestDisallowInterceptTouchEvent(false);
			}
		}
        return super.onInterceptTouchEvent(arg0);
    }
}
