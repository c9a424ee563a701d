/*
 * Binds a list of StudentModel entries to RecyclerView rows, each showing a head image and the
 * student, school and class names, and reports row taps to an optional listener. The adapter keeps
 * the caller's list by reference, so getItemCount and onBindViewHolder read whatever the list
 * holds at that moment, and the caller must notify the adapter after changing it. Each click reads
 * the listener field when it happens, so the listener can be set or replaced at any time.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.StudentModel;

import java.util.List;

public class UserChoiceStudentAdapter extends RecyclerView.Adapter<UserChoiceStudentAdapter.ItemViewHolder> {

    private Context mContext;

    /**
     * Stays null until setmOnItemClickListener is called, and row taps are ignored while it is
     * null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    private List<StudentModel> studentList;

    private LayoutInflater mLayoutInflater;

    public UserChoiceStudentAdapter(Context context, List<StudentModel> studentList) {
        mContext = context;
        this.studentList = studentList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public UserChoiceStudentAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_user_choice_student, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserChoiceStudentAdapter.ItemViewHolder holder, int position) {
        StudentModel studentModel = studentList.get(position);
        // The default head drawable is passed as the fallback image for this row.
        ImageLoaderHelper.displayImage(studentModel.getIamgeUrl(), holder.iv_student_head, R.drawable.default_user_head);
        // A null name, school or class is shown as an empty string rather than passed to setText
        // as null.
        holder.tv_student_name.setText(studentModel.getStudentName() == null ? "" : studentModel.getStudentName());
        holder.tv_student_school_name.setText(studentModel.getSchoolName() == null ? "" : studentModel.getSchoolName());
        holder.tv_student_clazz_name.setText(studentModel.getClazzName() == null ? "" : studentModel.getClazzName());
    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_student_head;
        TextView tv_student_name;
        TextView tv_student_school_name;
        TextView tv_student_clazz_name;

        public ItemViewHolder(View view) {
            super(view);
            iv_student_head = (ImageView) view.findViewById(R.id.iv_student_head);
            tv_student_name = (TextView) view.findViewById(R.id.tv_student_name);
            tv_student_school_name = (TextView) view.findViewById(R.id.tv_student_school_name);
            tv_student_clazz_name = (TextView) view.findViewById(R.id.tv_student_clazz_name);
            // The click listener is attached once per holder, not on every bind.
            // getAdapterPosition is read at click time, so it gives the row's current position
            // even after the holder has been recycled for another item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The callback receives the adapter position, which matches the index into the list given to
     * the constructor because this adapter has no header rows.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
