/*
 * Title bar view inflated from its own layout. It holds the back button, the centered title, an
 * optional right-hand text action and a divider line. Callers set the title and listeners through
 * the setters or the public fields. The right text stays hidden until setRightText gives it text,
 * color and a click listener.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sx.smartcampus.R;

/** The title bar BaseActivity puts above each screen: back button, title, right text, divider. */
public class TitleBarView extends RelativeLayout {
    /**
     * Public so that callers can style these views directly as well as through the setters.
     */
    public TextView mTxtTitle;
    public ImageView mBtnBack;
    public View mDivingLine;
    /**
     * Private; shown and changed only through setRightText.
     */
    private TextView mTxtRight;

    public TitleBarView(Context context) {
        super(context);
        // Inflates the layout into this view itself, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.framework_title_bar, this, true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.framework_title_bg));
        mTxtTitle = (TextView) findViewById(R.id.framework_title_text);
        mBtnBack = (ImageView) findViewById(R.id.framework_title_back);
        mDivingLine = findViewById(R.id.framework_title_divider);
        mTxtRight = (TextView) findViewById(R.id.framework_title_right);
    }

    public TextView getTxtTitle() {
        return mTxtTitle;
    }

    public void setTitleText(String title) {
        // Replaced by the page title in WebActivity whenever the page reports one.
        mTxtTitle.setText(title);
    }

    public void setOnBackListener(View.OnClickListener listener) {
        mBtnBack.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setDivingLineVisibility(int visibility) {
        mDivingLine.setVisibility(visibility);
    }

    /**
     * colorRes is a color resource id, resolved here against this view's context. The call also
     * makes the text visible and replaces any earlier listener.
     */
    public void setRightText(String text, int colorRes, View.OnClickListener listener) {
        mTxtRight.setText(text);
        mTxtRight.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        mTxtRight.setOnClickListener(listener);
        mTxtRight.setVisibility(View.VISIBLE);
    }
}
