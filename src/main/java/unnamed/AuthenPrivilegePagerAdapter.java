/*
 * Splits a list of privilege entries into ViewPager pages of at most three entries each. The
 * constructor works out the page count. instantiateItem builds each page through createPage, which
 * takes that page's slice of the list and calls addPrivilegeItem once per entry. addPrivilegeItem
 * inflates a cell, gives it a width that is a share of the screen width, loads its icon and title,
 * and opens a dialog when the icon is tapped. destroyItem removes the page view again.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.MineVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class AuthenPrivilegePagerAdapter extends PagerAdapter {
    /**
     * Page size, used both for the page count and for the slice bounds in createPage, so changing
     * it changes both.
     */
    private static int ITEMS_PER_PAGE = 3;
    private ArrayList<MineVO.AuthenPrivilege> privileges = new ArrayList<MineVO.AuthenPrivilege>();
    private Activity context;

 /*=======================功能=============================
    *   1.获取数据
    *   2.创建视图
    *   3.遍历数据
    *   4.获取单独的sitem
    *   5.创建每个内部的item控件
    *   6.加入每个小的item控件
    *
    *=========================================================*/

    public AuthenPrivilegePagerAdapter(Activity context, ArrayList<MineVO.AuthenPrivilege> list) {
        privileges = list;
        this.context = context;
        // Ceiling division: 7 entries give 7/3 = 2 with remainder 1, so 3 pages; 6 give 2; 0 give
        // 0. The list must not be null, because size() is called on it here.
        if (privileges.size() % ITEMS_PER_PAGE == 0) {
            pageCount = privileges.size() / ITEMS_PER_PAGE;
        } else {
            pageCount = privileges.size() / ITEMS_PER_PAGE + 1;
        }
    }

    private View createPage(int position) {
        LinearLayout container = null;
        // With an empty list this returns null, but getCount is then 0, so the pager asks for no
        // pages.
        if (privileges.size() != 0) {
            int start = 0, end = 0, size = 0;
            // The last page runs to the end of the list and takes the remainder: with 7 entries,
            // page 2 covers only index 6.
            if (position == pageCount - 1) {
                start = position * ITEMS_PER_PAGE;
                end = privileges.size();
            } else {
                start = position * ITEMS_PER_PAGE;
                end = (position + 1) * ITEMS_PER_PAGE;
            }
            // size divides the row width. It is the total count when there are 3 or fewer entries,
            // and 3 otherwise, so the lone item on the last page of 7 still gets a third of the
            // width.
            if (privileges.size() <= ITEMS_PER_PAGE) {
                size = privileges.size();
            } else {
                size = ITEMS_PER_PAGE;
            }
            // Inflated without a parent, which is why each cell is added below with its own
            // LayoutParams.
            container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.authen_privilege_item, null);

            for (int i = start; i < end; i++) {
                MineVO.AuthenPrivilege myprivilisage = privileges.get(i);
                addPrivilegeItem(container, myprivilisage, size);
            }
        }
        return container;
    }

    private void addPrivilegeItem(LinearLayout container, final MineVO.AuthenPrivilege authenPrivilege, int size) {
        View itemView = context.getLayoutInflater().inflate(R.layout.layout_authen_privilege_item, null);
        // Width is screen width minus the 20-dp margin, split over size cells; height is a fixed
        // 90 dp.
        int itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 20)) / size;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, DensityUtil.dip2px(context, 90));
        ImageView iv_authen_icon = (ImageView) itemView.findViewById(R.id.iv_authen_icon);
        iv_authen_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // authenPrivilege is final so that each listener keeps the entry of its own cell.
                DialogUtils.showAuthenPrivilegeDialog(context, authenPrivilege);
            }
        });
        TextView tv_authen_title = (TextView) itemView.findViewById(R.id.tv_authen_title);
        AsyncImgLoadEngine.getInstance().loadImage(authenPrivilege.picUrl, iv_authen_icon, R.drawable.image_loading, null);
        tv_authen_title.setText(authenPrivilege.title);
        // Appending at getChildCount() keeps the cells in list order.
        container.addView(itemView, container.getChildCount(), lp);
    }

    private int pageCount;


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page view is itself the key object that instantiateItem returns.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPage(position);
        // The view is added to the pager only when createPage produced one; otherwise null is
        // returned.
        if (view != null) {
            container.addView(view);
        } else {
            view = null;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
