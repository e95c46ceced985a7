/*
 * Shows a teacher's accumulated teaching-hours card from the TeacherDetailVO passed in the
 * "teacherDetailVO" extra: slogan, name, hour description and an asynchronously loaded round
 * avatar. It uses the same layout as TeacheringYearsActivity and differs only in its title and in
 * reading courseCountWindowInfo.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import de.hdodenhof.circleimageview.CircleImageView;

public class TeacheringClassTimeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_years);

        teacherDetail = (TeacherDetailVO) getIntent().getSerializableExtra("teacherDetailVO");
        // Without the extra, the layout stays unfilled and no title is set.
        if (teacherDetail != null) {
            bindTeacherInfo();
        }
    }

    private TeacherDetailVO teacherDetail;

    private void bindTeacherInfo() {
        setNaviHeadTitle("累计教学课时");
        TextView tv = (TextView) findViewById(R.id.descTxt);
        // Assumes courseCountWindowInfo is present whenever the detail object is; only the outer
        // object is checked.
        tv.setText(teacherDetail.courseCountWindowInfo.courseCountSlogan);
        tv = (TextView) findViewById(R.id.nameTxt);
        tv.setText(teacherDetail.teacherName);

        tv = (TextView) findViewById(R.id.yearsValTxt);
        tv.setText(teacherDetail.courseCountWindowInfo.courseCountDesc);

        CircleImageView iv = (CircleImageView) findViewById(R.id.head_img);
        // default_avatar is passed as the placeholder drawable for the image engine, together with
        // a null last argument.
        AsyncImgLoadEngine.getInstance().loadImage(teacherDetail.headPic, iv, R.drawable.default_avatar, null);
    }
}
