/*
 * Shows the signed-in user's profile and lets the user edit it, starting with ApiUser.getUserInfo,
 * whose result is kept in userDetail and rendered by setUserData. Each row opens an editor screen
 * for a result, and onActivityResult merges what comes back into userDetail and the views. A new
 * head image goes from the popup to the camera or the photo picker, then through compression or
 * rotation and cropping, then to an OSS upload, and finally to updateParentInfo. The paths
 * camaraImagePath and imageAbsolutePath carry state between these steps. Visibility states of
 * types 1, 2 and 3 come from getUserWhite. Once anything is saved, userInfoChanged makes both back
 * paths finish with RESULT_OK.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiFamilySchool;
import com.lorbera.user.api.ApiOther;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.AliyunOssAuthModel;
import com.lorbera.user.model.UserDetailModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserWhiteModel;
import com.lorbera.user.ui.widget.PhotosGetPopup;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;

public class UserDetailActivity extends BaseActivity{
    String TAG = "UserDetailActivity_";
    public static final String USER_DETAIL = "user_detail";
    /**
     * camaraImagePath is set when the camera is launched and read when REQUEST_CODE_CAMERA
     * returns. imageAbsolutePath is set when cropping is launched and read when REQUEST_CODE_CROP
     * returns. Each must be set before its matching result arrives.
     */
    private String camaraImagePath, imageAbsolutePath;
    /**
     * Null until getUserInfo succeeds. After that it is replaced whole, either on a successful
     * update or from an editor's returned model, and it is the model handed to the editor screens.
     */
    private UserDetailModel userDetail;
    private final int REQUEST_CODE_GET_PICTRUE_FROM_PHOTO = 2000;
    public static final int REQUEST_CODE_PHONE_MODIFY = 100;
    /**
     * UserDetailAddressActivity also starts with this code, so its result lands in the same branch
     * of onActivityResult.
     */
    public static final int REQUEST_CODE_INTRODUCE = 101;
    /**
     * Set after any saved change. Both back paths then finish with RESULT_OK instead of the
     * default result.
     */
    private boolean userInfoChanged;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail;
    }

    /**
     * Types 2 and 3 are reloaded each time the screen comes to the front, so their labels pick up
     * states changed in editor screens such as the address editor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadStatus(2);
        loadStatus(3);
    }

    LinearLayout ll_user_head, ll_user_phone, ll_user_introduce, ll_user_visible;
    RelativeLayout ll_user_company, ll_user_address;
    ImageView iv_user_head, iv_user_visible;
    TextView tv_user_phone, tv_user_company, tv_user_detail_address, tv_user_introduce, tv_user_company_state, tv_user_address_state;


    /**
     * Views are bound before initEvent and the loads run, because the listeners and callbacks
     * write to these fields.
     */
    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.user_info_edit, true);
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed, so the title-bar back and the system back return the
                // same result.
                if (userInfoChanged) setResult(Activity.RESULT_OK);
                finish();
            }
        });
        ll_user_head = (LinearLayout) $(R.id.ll_user_head);
        iv_user_head = (ImageView) $(R.id.iv_user_head);
        ll_user_phone = (LinearLayout) $(R.id.ll_user_phone);
        tv_user_phone = (TextView) $(R.id.tv_user_phone);
        ll_user_company = (RelativeLayout) $(R.id.ll_user_company);
        tv_user_company = (TextView) $(R.id.tv_user_company);
        ll_user_address = (RelativeLayout) $(R.id.ll_user_detail_address);
        tv_user_detail_address = (TextView) $(R.id.tv_user_address);
        ll_user_visible = (LinearLayout) $(R.id.ll_user_visible);
        iv_user_visible = (ImageView) $(R.id.iv_user_visible);
        ll_user_introduce = (LinearLayout) $(R.id.ll_user_desc);
        tv_user_introduce = (TextView) $(R.id.tv_user_desc);
        tv_user_company_state = (TextView) $(R.id.tv_user_company_state);
        tv_user_address_state = (TextView) $(R.id.tv_user_address_state);
        initEvent();
        loadData();
        loadStatus(1);
    }

    /**
     * Type 1 drives the tappable toggle row, while types 2 and 3 only set labels. On failure
     * nothing changes: the type 1 row stays hidden and the labels keep their text.
     */
    private void loadStatus(final int type) {
        if (type == 1) {
            // The row stays hidden until the state arrives, so it cannot be tapped before
            // iv_user_visible has an Integer tag for changeStatus to read.
            ll_user_visible.setVisibility(View.GONE);
        }
        ApiFamilySchool.getUserWhite(mContext, type, new ApiBase.ResponseMoldel<UserWhiteModel>() {
            @Override
            public void onSuccess(UserWhiteModel model) {
                if (type == 1) {
                    ll_user_visible.setVisibility(View.VISIBLE);
                    iv_user_visible.setTag(model.getState());
                    changeStatusImage(model.getState());
                } else if (type == 2) {
                    // State 1 picks the first label, and any other value picks the second.
                    if (model.getState() == 1)
                        tv_user_company_state.setText("公开");
                    else
                        tv_user_company_state.setText("不公开");
                } else if (type == 3) {
                    if (model.getState() == 1)
                        tv_user_address_state.setText("公开");
                    else
                        tv_user_address_state.setText("不公开");
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    /**
     * Only 1 shows the "on" drawable; every other value shows "off".
     */
    private void changeStatusImage(int status) {
        if (status == 1)
            iv_user_visible.setImageResource(R.drawable.user_detail_visible_on);
        else
            iv_user_visible.setImageResource(R.drawable.user_detail_visible_off);
    }

    /**
     * The loading dialog is closed on both paths. A null model counts as a service error and
     * leaves userDetail as it was, which is null on first load.
     */
    private void loadData() {
        mDialog.showLoadingDialog();
        ApiUser.getUserInfo(mContext, new ApiBase.ResponseMoldel<UserDetailModel>() {
            @Override
            public void onSuccess(UserDetailModel model) {
                mDialog.closeDialog();
                if (model == null) {
                    mToast.showMessage(R.string.net_service_error);
                    return;
                }
                userDetail = model;
                setUserData();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    /**
     * Requires userDetail to be non-null, and any null field is shown as an empty string. It is
     * called after every replacement of userDetail, so the views always mirror it.
     */
    private void setUserData() {
        ImageLoaderHelper.displayImage(userDetail.getImage_url(), iv_user_head, 0);
        tv_user_phone.setText(userDetail.getUsername() == null ? "" : userDetail.getUsername());
        tv_user_company.setText(userDetail.getWork_unit() == null ? "" : userDetail.getWork_unit());
        tv_user_detail_address.setText(userDetail.getFamily_address() == null ? "" : userDetail.getFamily_address());
        tv_user_introduce.setText(userDetail.getIntroduce() == null ? "" : userDetail.getIntroduce());
    }


    /**
     * The company, address and introduce rows pass the current userDetail, which is still null if
     * the profile has not loaded yet.
     */
    private void initEvent() {
        ll_user_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });

        ll_user_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone editor gets no extras, and its result is read back from
                // UserPreferences.
                Intent intent = new Intent(mContext, UserDetailPhoneModifyActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PHONE_MODIFY);
            }
        });

        ll_user_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailUnitActivity.startActivityForResult(UserDetailActivity.this, userDetail);
            }
        });

        ll_user_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailAddressActivity.startActivityForResult(UserDetailActivity.this, userDetail);
            }
        });

        ll_user_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailIntroduceActivity.startActivityForResult(UserDetailActivity.this, userDetail);

            }
        });

        ll_user_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatus();
            }
        });
    }

    /**
     * Toggles visibility type 1 optimistically. The icon flips at once, and a "loading" tag on the
     * row blocks further taps until the call ends. The icon's tag changes only on success.
     * Example: with tag 1, newStatus is 0 and the off icon shows. On failure the on icon returns
     * and the tag stays 1.
     */
    private void changeStatus() {
        if (ll_user_visible.getTag() != null && ll_user_visible.getTag().equals("loading")) {
            mToast.showMessage("正在修改中，请稍后");
            return;
        }
        // The tag is set by loadStatus(1) before the row is made visible.
        final int status = (Integer) iv_user_visible.getTag();
        int newStatus;
        if (status == 1) {
            newStatus = 0;
        } else {
            newStatus = 1;
        }

        ll_user_visible.setTag("loading");
        changeStatusImage(newStatus);
        // A final copy is needed for the anonymous callback to capture it.
        final int toStatus = newStatus;
        ApiFamilySchool.updateUserWhite(mContext, 1, newStatus, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                ll_user_visible.setTag(null);
                iv_user_visible.setTag(toStatus);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                changeStatusImage(status);
                ll_user_visible.setTag(null);
                mToast.showMessage(message);
            }
        });
    }

    /**
     * Both options ask for permissions first, and if permission is denied nothing happens. The
     * camera option needs CAMERA and storage; the gallery option needs storage only.
     */
    private void showPopwindow() {
        PhotosGetPopup popup = new PhotosGetPopup(mContext, $(R.id.ll_root));
        popup.setOnCamaraClickListener(new PhotosGetPopup.OnCamaraClickListener() {
            @Override
            public void onClick() {
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(UserDetailActivity.this, permissions,
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                // The path is stored now because the REQUEST_CODE_CAMERA branch
                                // reads camaraImagePath rather than the returned intent.
                                camaraImagePath = ImageSelectorUtil.modifyFromCamara(UserDetailActivity.this);
                            }

                            @Override
                            public void onDenied(String permission) {
                            }
                        });
            }
        });
        popup.setOnPhotoClickListener(new PhotosGetPopup.OnPhotoClickListener() {
            @Override
            public void onClick() {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(UserDetailActivity.this, permissions,
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(UserDetailActivity.this, PhotoPickerActivity.class);
                                // MAX_COUNT 1 means at most one photo comes back, which is why
                                // onActivityResult uses index 0. SHOW_CAMERA false keeps the
                                // camera option in the popup only.
                                intent.putExtra("MAX_COUNT", 1);
                                intent.putExtra("SHOW_CAMERA", false);
                                startActivityForResult(intent, REQUEST_CODE_GET_PICTRUE_FROM_PHOTO);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });

            }
        });
    }

    /**
     * Chains three calls: OSS authorization, then uploadFile, then updateUserHead with the
     * returned URL. The loading dialog shown here stays up through the chain; each failure closes
     * it with a toast, and a null authorization closes it with no message.
     */
    private void uploadUserHeadToOss(final String path) {
        mDialog.showLoadingDialog();
        ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                mToast.showMessage(message);
            }

            @Override
            public void onSuccess(AliyunOssAuthModel model) {
                if (model == null) {
                    mDialog.closeDialog();
                    return;
                }
                ApiOther.uploadFile(model, new File(path), new ApiBase.ResponseMoldel<String>() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        mDialog.closeDialog();
                        mToast.showMessage(message);
                    }

                    @Override
                    public void onSuccess(String url) {
                        updateUserHead(url);
                    }
                });
            }
        });
    }

    /**
     * Builds a fresh model that copies every other field, so the update changes only the head
     * image. userDetail itself is replaced only after the server accepts. Without a loaded
     * profile there is nothing to copy, so the image is not saved and a toast says so.
     */
    private void updateUserHead(String path) {
        if (userDetail == null) {
            CrashReportUtil.postCatchedException("userDetail == null");
            mDialog.closeDialog();
            mToast.showMessage(R.string.net_service_error);
            return;
        }
        UserDetailModel newUserDetail = new UserDetailModel();
        newUserDetail.setImage_url(path);
        newUserDetail.setUsername(userDetail.getUsername());
        newUserDetail.setWork_unit(userDetail.getWork_unit());
        newUserDetail.setFamily_address(userDetail.getFamily_address());
        newUserDetail.setIntroduce(userDetail.getIntroduce());
        updateUserInfo(newUserDetail);
    }

    /**
     * Sends image, work unit, address and introduce; the username is not sent. On success the new
     * model replaces userDetail and the views are redrawn. The image URL is also written to the
     * stored UserModel and to the head portrait keyed by its account number.
     */
    private void updateUserInfo(final UserDetailModel newUserDetail) {
        mDialog.showLoadingDialog();
        ApiUser.updateParentInfo(mContext, newUserDetail.getImage_url(), newUserDetail.getWork_unit(), newUserDetail.getFamily_address(), newUserDetail.getIntroduce(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                mDialog.closeDialog();
                mToast.showMessage("修改成功");
                userDetail = newUserDetail;
                setUserData();
                UserModel userModel = UserPreferences.getUserInfo();
                userModel.setImageUrl(userDetail.getImage_url());
                UserPreferences.setUserInfo(userModel);
                UserPreferences.setUserHeadPortrait(userModel.getAccountNo(), userModel.getImageUrl());
                userInfoChanged = true;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    /**
     * PermissionsManager is told of each grant result here, which is how the
     * PermissionsResultAction callbacks in showPopwindow get completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored, including a cancelled crop.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GET_PICTRUE_FROM_PHOTO:
                // Gallery flow: the chosen photo is compressed asynchronously first, and the
                // compressed file is what gets cropped.
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (ArrayUtil.isEmpty(selectedPhotos)) {
                    return;
                }
                mDialog.showLoadingDialog("图片处理中，请稍后");
                CompressImageUtil.compressImageAsync(this, selectedPhotos.get(0), new CompressImageUtil.Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        mDialog.closeDialog();
                        File file = (File) o;
                        String absolutePath = file.getAbsolutePath();
                        imageAbsolutePath = ImageSelectorUtil.crop(UserDetailActivity.this, Uri.parse("file://" + absolutePath));
                    }

                    @Override
                    public void onFailure() {
                        mDialog.closeDialog();
                        mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                    }
                });
                break;
            // photo taken with the camera
            case ImageSelectorUtil.REQUEST_CODE_CAMERA:
                if (TextUtils.isEmpty(camaraImagePath))
                    return;
                // A degree of 0 crops the camera file directly. Any other degree, say 90, first
                // rotates the file in a sub-thread. The returned path then replaces
                // camaraImagePath before the crop.
                final int degree = CompressImageUtil.getDegree(camaraImagePath);
                if (degree == 0) {
                    imageAbsolutePath = ImageSelectorUtil.crop(UserDetailActivity.this, Uri.fromFile(new File(camaraImagePath)));
                } else {
                    mDialog.showLoadingDialog();
                    CompressImageUtil.rotateBitmapInSubThread(new File(camaraImagePath), degree, new CompressImageUtil.Callback() {
                        @Override
                        public void onSuccess(Object o) {
                            mDialog.closeDialog();
                            camaraImagePath = (String) o;
                            imageAbsolutePath = ImageSelectorUtil.crop(UserDetailActivity.this, Uri.fromFile(new File(camaraImagePath)));
                        }

                        @Override
                        public void onFailure() {
                            mDialog.closeDialog();
                            mToast.showMessage("图片处理失败，请稍后再试");
                        }
                    });
                }
                break;
            // cropping finished
            case ImageSelectorUtil.REQUEST_CODE_CROP:
                // The cropped file is shown locally before the upload and profile update finish.
                if (data != null) {
                    ImageLoaderHelper.displayLocalImage(imageAbsolutePath, iv_user_head);
                    uploadUserHeadToOss(imageAbsolutePath);
                }
                break;
            case REQUEST_CODE_PHONE_MODIFY:
                // The new number is read from UserPreferences, not from the returned intent, and
                // it is copied into userDetail, when the profile has loaded, so later updates
                // carry it.
                UserModel userInfo = UserPreferences.getUserInfo();
                tv_user_phone.setText(userInfo.getAccountNo());
                if (userDetail != null) {
                    userDetail.setUsername(userInfo.getAccountNo());
                }
                userInfoChanged = true;
                break;
            // The returned model replaces userDetail whole. The address editor returns a copy with
            // every field filled from the model it was given.
            case REQUEST_CODE_INTRODUCE:
                if (data != null) {
                    UserDetailModel detailModel = (UserDetailModel) data.getSerializableExtra(USER_DETAIL);
                    if (detailModel != null) {
                        userDetail = detailModel;
                        setUserData();
                        userInfoChanged = true;
                    }
                }
                break;
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    /**
     * Finishes with RESULT_OK if anything was saved; otherwise default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (userInfoChanged) {
            setResult(Activity.RESULT_OK);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temp cache directory when this screen is destroyed.
        FileUtils.delete(new File(BaseAppConstants.getTempCachePath()));
    }
}
