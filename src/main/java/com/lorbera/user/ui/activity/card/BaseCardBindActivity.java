package com.lorbera.user.ui.activity.card;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;

/**
 * Shared card-number entry screen: subclasses supply only what the next button does, while this
 * class builds the layout, the card-number field, the enabling of the button as text is typed, the
 * empty check, and a title-bar link that shows an explanation image fetched on first use. When a
 * subclass starts a screen with REQUESTCODE_TO_BIND_STUDENT and it returns RESULT_OK, this screen
 * passes RESULT_OK on to its own caller and closes.
 */
public abstract class BaseCardBindActivity extends BaseActivity {
    /**
     * Request code that subclasses pass when starting a bind or verify screen for a result;
     * onActivityResult matches on it.
     */
    public static final int REQUESTCODE_TO_BIND_STUDENT = 100;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }


    protected EditText et_card_num;
    protected TextView btn_next;
    protected TextView tv_old_card_num;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_metro_card_bind;
    }

    /**
     * Null until the first successful fetch; after that a title-bar tap shows the dialog straight
     * away without asking the server again.
     */
    private String cardExplainImage;//解释卡的url

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("", true);
        mTitleBarView.setRightText("卡号说明", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(cardExplainImage)) {
                    showDialogCardExplain();
                } else {
                    getCardImage(true);
                }
            }
        });

        et_card_num = $(R.id.et_card_num);
        btn_next = $(R.id.btn_next);
        tv_old_card_num = $(R.id.tv_old_card_num);

        // initEvent must run after the three views are looked up, as it attaches listeners to
        // btn_next and et_card_num.
        initEvent();
    }

    /**
     * showLoading true is the user-tap path: it shows and closes the loading dialog and opens the
     * explanation dialog once the URL arrives; with false the URL is only stored. Failures show
     * the server message either way.
     */
    private void getCardImage(final boolean showLoading) {
        if (showLoading) mDialog.showLoadingDialog();
        ApiUser.getCardImage(mContext, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object obj) {
                if (showLoading) mDialog.closeDialog();
                // The reply is cast straight to String and kept as the image URL.
                cardExplainImage = (String) obj;
                if (showLoading) showDialogCardExplain();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (showLoading) mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });

    }

    private void initEvent() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitBtnClick();
            }
        });

        et_card_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanClick();
            }
        });
    }

    /**
     * Only enables the button; clearing the field leaves it enabled, so each click handler checks
     * for an empty number again.
     */
    private void isCanClick() {
        if (!et_card_num.getText().toString().isEmpty()) {
            btn_next.setEnabled(true);
        }
    }

    /**
     * 卡号是否为空
     */
    protected boolean cardNotEmpty() {
        // The text is trimmed first, so a number made only of spaces counts as empty and shows the
        // toast.
        if (TextUtils.isEmpty(et_card_num.getText().toString().trim())) {
            mToast.showMessage("请输入卡号");
            return false;
        }
        return true;
    }

    abstract protected void commitBtnClick();

    private void showDialogCardExplain() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite a custom one set earlier.
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
        mFollowDialog.show();
        // Back presses and outside taps cannot close it; only the close icon cancels it.
        mFollowDialog.setCanceledOnTouchOutside(false);
        mFollowDialog.setCancelable(false);

        final Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_card_explain);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Fixed at 300 dp wide, with the height following the content.
        window.setLayout(DensityUtil.dip2px(mContext, 300), LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView iv_dialog_card_explain = (ImageView) window.findViewById(R.id.iv_dialog_card_explain);
        ImageLoaderHelper.displayImage(cardExplainImage, iv_dialog_card_explain, 0);

        ImageView iv_dialog_close = (ImageView) window.findViewById(R.id.iv_dialog_close);
        iv_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to REQUESTCODE_TO_BIND_STUDENT closes this screen; a cancel or
        // another request code leaves the user here to try another number.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_TO_BIND_STUDENT) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


}
