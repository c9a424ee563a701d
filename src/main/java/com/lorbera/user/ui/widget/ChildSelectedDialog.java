/*
 * Builds and shows a modal dialog in which the user pages through students by their head images
 * and confirms one. A DorriNor pager shows one image page per student. Its page-change callback
 * keeps the name, school and class texts in step and stores the current page index as the confirm
 * button's tag. On confirm, that tag picks the student, who is passed with the dialog to the
 * listener, and closing the dialog is left to the listener. The close button cancels. Each call to
 * show builds a new AlertDialog, and touches outside it do not close it.
 */
package com.lorbera.user.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.StudentModel;
import com.dorrinor.android.DorriNor;

import java.util.List;

public class ChildSelectedDialog {

    private AlertDialog alertDialog;

    private Context mContext;

    private List<StudentModel> studentList;

    /**
     * The page to open on, applied at the end of show.
     */
    private int itemPosition = 0;

    /**
     * Stays null until set, and confirm taps are ignored while it is null.
     */
    private OnConfirmClickListener confirmClickListener = null;

    public ChildSelectedDialog(Context context, List<StudentModel> childList, int itemPosition) {
        mContext = context;
        this.studentList = childList;
        this.itemPosition = itemPosition;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener){
        this.confirmClickListener = onConfirmClickListener;
    }

    public void show() {
        // The dialog is shown before the custom content view is set. Setting the view afterwards
        // keeps the AlertDialog's own layout, which is created when it is first shown, from
        // replacing it.
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_child_select);
        // A transparent window, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //获取屏幕宽度
        int screenWidth = DensityUtil.getDisplayWidth(mContext);

        // The division runs first in integer arithmetic. A 1080-pixel screen gives 1080 / 7 = 154,
        // then 154 * 5 = 770 pixels wide.
        window.setLayout(screenWidth / 7 * 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView tv_dialog_child_name = (TextView) window.findViewById(R.id.tv_dialog_child_name);
        final TextView tv_dialog_school_name = (TextView) window.findViewById(R.id.tv_dialog_school_name);
        final TextView tv_dialog_grade = (TextView) window.findViewById(R.id.tv_dialog_grade);
        final View btn_dialog_confirm = window.findViewById(R.id.btn_dialog_confirm);
        View closeButton  =  window.findViewById(R.id.iv_dialog_close);
        // The tag starts at 0, so a confirm made before any page-selected callback returns the
        // first student.
        btn_dialog_confirm.setTag(0);

        // The texts start with the first student, so the list must hold at least one entry.
        StudentModel student = studentList.get(0);
        tv_dialog_child_name.setText(student.getStudentName());
        tv_dialog_school_name.setText(student.getSchoolName());
        tv_dialog_grade.setText(student.getClazzName());

        DorriNor dorriNor = (DorriNor) window.findViewById(R.id.dorrinor);
        // The pager adapter reads the same list object as this dialog, so page indexes match list
        // indexes.
        dorriNor.setAdapter(new DorriNorSimpleAdapter(studentList));

        dorriNor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page index is stored on the confirm button, where the confirm
                // handler reads it.
                btn_dialog_confirm.setTag(position);
                StudentModel item = studentList.get(position);
                tv_dialog_child_name.setText(item.getStudentName() != null ? item.getStudentName() : "");
                tv_dialog_grade.setText(item.getClazzName() != null ? item.getClazzName() : "");
                tv_dialog_school_name.setText(item.getSchoolName() != null ? item.getSchoolName() : "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button is the only built-in way to dismiss, since outside touches are
                // disabled.
                alertDialog.cancel();
            }
        });

        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog itself. The listener receives the dialog so
                // that it can close it.
                if (confirmClickListener != null){
                    // The tag holds a boxed Integer, and the cast unboxes it into the list index.
                    int position = (int) btn_dialog_confirm.getTag();
                    confirmClickListener.onClick(alertDialog, studentList.get(position));
                }
            }
        });

        // This is called after the page listener is attached, so any page-selected callback it
        // raises also updates the texts and the confirm tag.
        dorriNor.setSelection(itemPosition,false);
    }

    /**
     * Creates one page per student, each holding only that student's head image.
     */
    class DorriNorSimpleAdapter extends PagerAdapter {

        private List<StudentModel> studentList;

        public DorriNorSimpleAdapter(List<StudentModel> studentList){
            this.studentList = studentList;
        }

        @Override
        public int getCount() {
            return studentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and then added to the container by hand, which
            // destroyItem later reverses.
            View view = View.inflate(container.getContext(), R.layout.dialog_child_select_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_dialog_gallary_item);
            ImageLoaderHelper.displayImage(studentList.get(position).getIamgeUrl(), imageView, R.drawable.default_user_head);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only View objects are removed, and null is ignored.
            if (object == null)
                return;
            if (object instanceof View) {
                View view = (View) object;
                container.removeView(view);
            }
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain identity check
            // matches a page to its key.
            return view == object;
        }
    }

    /**
     * Receives the open dialog and the student shown on the current page when confirm is tapped.
     */
    public interface OnConfirmClickListener{
        void onClick(Dialog dialog, StudentModel student);
    }
}
