/*
 * Runs the screen for buying a VIP package for one or more bound family members, with tiered
 * discounts based on how many members are selected. On load it fetches the student's bound parents
 * into a list, pre-checks some of them, and shows them in a RecyclerView; each item click
 * recalculates the price. Pricing reads inherited state (listVipPrice, currentIndex and the
 * quantity text in tv_package_num_to_buy) and writes the original and real totals. placeOrder
 * sends the checked user ids and the displayed real total, together with a random key that is kept
 * until the request answers.
 */
package com.sx.smartcampus.ui.activity.lookme.buy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ParentBindForPrimary;
import com.lorbera.user.ui.activity.regist.FamilyNumEditActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiVip;
import com.sx.smartcampus.model.CameraVipTypeModel;
import com.sx.smartcampus.model.LookmeVipOrderModel;
import com.sx.smartcampus.model.VipSchoolPriceDiscountModel;
import com.sx.smartcampus.ui.adapter.FamilyNumberAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VipBuySpecialActivity extends BaseVipBuyActivity{
	LinearLayout ll_discounts_container;
	TextView tv_total_price_original;
	private RecyclerView mRecyclerView2;
	/**
	 * Grows across reloads and is never cleared; on each reload, an entry that contains() already
	 * finds is skipped, so earlier checked states survive.
	 */
	private List<ParentBindForPrimary> parentBindList = new ArrayList<>();
	private FamilyNumberAdapter familyNumSelectedAdapter;

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_lookme_vip_buy_special;
	}

	@Override
	protected void initView() {
		super.initView();

		ll_discounts_container = (LinearLayout) $(R.id.ll_discounts_container);
		tv_total_price_original	= (TextView) $(R.id.tv_total_price_original);
		tv_total_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);	//设置删除线
		tv_total_price_original.setVisibility(View.VISIBLE);

		mRecyclerView2 = (RecyclerView) $(R.id.recyclerview_2);
		mRecyclerView2.setNestedScrollingEnabled(false);//禁止滚动
		LinearLayoutManager manager2 = new LinearLayoutManager(mContext);
		mRecyclerView2.setLayoutManager(manager2);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		$(R.id.iv_add_family_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VipBuySpecialActivity.this, FamilyNumEditActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_FAMILY);
			}
		});

		$(R.id.tv_add_family_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VipBuySpecialActivity.this, FamilyNumEditActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_FAMILY);
			}
		});
	}

	@Override
	protected void loadOtherData() {
		getParentList(false);
	}

	/**
	 * Identifies the result coming back from FamilyNumEditActivity in onActivityResult.
	 */
	private final int REQUEST_CODE_ADD_FAMILY = 199;

	/**
	 * With isAddFamilyNumber false (first load), only the current user's own entry is pre-checked.
	 * With true (after adding a member), every newly appended entry whose state is null or 0 is
	 * pre-checked.
	 */
	private void getParentList(boolean isAddFamilyNumber) {
		mDialog.showLoadingDialog();
		ApiUser.getBindedParentList(mContext, UserPreferences.getCurrentStudentId(), new ApiBase.ResponseMoldel<List<ParentBindForPrimary>>() {
			@Override
			public void onSuccess(List<ParentBindForPrimary> response) {
				mDialog.closeDialog();
				String currentUserId = UserPreferences.getUserInfo().getRealUserId();
				for (ParentBindForPrimary parentBind:response){
					if (!parentBindList.contains(parentBind)){
						// Entries with any other state are still appended, but they start
						// unchecked.
						if (parentBind.getState()==null || parentBind.getState()==0){
							if (isAddFamilyNumber){
								parentBind.setChecked(true);
							}else if (parentBind.getUserId().equals(currentUserId)){
								parentBind.setChecked(true);
							}
						}
						parentBindList.add(parentBind);
					}

				}

				//设置adapter
				setAdapter();
				// Runs after the adapter refresh so the total matches the newly checked entries.
				bindPriceView();
			}

			@Override
			public void onFailure(int code, String reason) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null,reason);
			}
		});

	}

	/**
	 * Builds the adapter once, bound to parentBindList itself. Later calls only notify it, because
	 * the list was changed in place.
	 */
	private void setAdapter() {
		if (familyNumSelectedAdapter==null) {
            familyNumSelectedAdapter = new FamilyNumberAdapter(mContext, parentBindList);
            mRecyclerView2.setAdapter(familyNumSelectedAdapter);
            familyNumSelectedAdapter.setOnItemClickListener(new FamilyNumberAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //选中数量改变
                    bindPriceView();
                }
            });
		}else{
			familyNumSelectedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void bindPriceView() {
		// With no members loaded, the price views keep whatever they showed before.
		if (parentBindList==null || parentBindList.size()==0){
		}else{
			// The quantity label must hold a plain integer, because it is parsed directly.
			int num = Integer.parseInt(tv_package_num_to_buy.getText().toString().trim());
			Price price = getPrice(num);

			if (price.hasPackage){
				tv_total_price_original.setVisibility(View.VISIBLE);
				tv_total_price_original.setText("￥" + mDecimalFormat.format(price.originalPrice));
			}else{
				tv_total_price_original.setVisibility(View.GONE);
			}

			tv_total_price_real.setText(mDecimalFormat.format(price.realPrice));
		}
	}

	class Price{
		double realPrice;
		double originalPrice;
		boolean hasPackage;

		public Price(double realPrice, double originalPrice, boolean hasPackage) {
			this.realPrice = realPrice;
			this.originalPrice = originalPrice;
			this.hasPackage = hasPackage;
		}
	}
	/**
	 * Example: unit price 100, 3 members checked, buyNum 2, tiers {2:10, 3:25, 5:60}. 3 is at
	 * least the first tier's 2, so the discount is 25; real = (300-25)*2 = 550 and original = 600.
	 * hasPackage only says whether any tiers exist.
	 */
	private Price getPrice(int buyNum) {
		CameraVipTypeModel cameraVipTypeModel = listVipPrice.get(currentIndex);
		List<VipSchoolPriceDiscountModel> vipSchoolPriceDiscountDTO = cameraVipTypeModel.getVipSchoolPriceDiscountDTO();
		boolean hasPackage = false;

		if (vipSchoolPriceDiscountDTO==null || vipSchoolPriceDiscountDTO.size()==0){
			hasPackage =false;
		}else{
			hasPackage = true;
		}

		//一个产品单价
		double price = cameraVipTypeModel.getPrice();
		//已选择成员个数
		int num = 0;
		for (ParentBindForPrimary parentBind:parentBindList){
			if (parentBind.isChecked()){
				num++;
			}
		}

		//选择几个成员一个都不选，总价为0
		if (num==0){
			return new Price(0,0,hasPackage);
		}
		//无套餐：无阶梯价，算出原价，无折扣的情况（原价=现价）；
		if (!hasPackage) {
			double a = price * num * buyNum;
			return new Price(a, a, hasPackage);
		//有套餐：
        }else{
		    //成员个数小于阶梯最小个数，按无阶梯无折扣的情况处理
		    if (num < vipSchoolPriceDiscountDTO.get(0).getNumber()){
                double a = price * num * buyNum;
                return new Price(a, a, hasPackage);
            }else{
            	//根据会员数计算折扣
				double discountPrice = getDiscountPrice(num, vipSchoolPriceDiscountDTO);

				//算现价
				double a = (price * num - discountPrice) * buyNum;
				double b = price * num * buyNum;
				return new Price(a,b,hasPackage);
			}
		}
	}

	/**
	 * Below the last tier's number, it looks for a tier whose number equals num exactly; at or
	 * above it, it takes the last tier's discount. A result of 0 falls back to the tier just
	 * before the first tier with a larger number. Example: tiers 2, 5, 8 and num 4 give no exact
	 * match, and 5 > 4 at index 1, so tier 2's discount is used. Callers pass num no smaller than
	 * the first tier's number, which getPrice ensures.
	 */
	private double getDiscountPrice(int num, List<VipSchoolPriceDiscountModel> list) {
		VipSchoolPriceDiscountModel topModel = list.get(list.size()-1);
		double discountPrice = 0;
		//小于最大个数
		if (num < topModel.getNumber()) {
            //找到相应折扣
			for (VipSchoolPriceDiscountModel discount : list) {
                if (discount.getNumber() == num) {
                	//找到该折扣
                    discountPrice = discount.getDiscountPrice();
                    break;
                }
            }
		//最大个数<=成员数
		}else{
			//取最大折扣
			discountPrice = topModel.getDiscountPrice();
		}
		//找不到面值，找个最接近的值
		if (discountPrice==0){
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getNumber()>num){
                    index = i-1;
                    break;
                }
            }
            discountPrice = list.get(index).getDiscountPrice();
        }
		return discountPrice;
	}

	@Override
	protected void bindOtherView() {
		bindDiscountView();
	}

	@Override
	protected void buyNumChanged() {
		bindPriceView();
	}

	@Override
	protected void packageListItemClicked(CameraVipTypeModel packageBean) {
		bindDiscountView();
		// Only re-runs pricing through buyNumChanged; the quantity value itself is not touched
		// here.
		resetPackageNumToBuy();
	}

	private void resetPackageNumToBuy() {
		buyNumChanged();
	}

	/**
	 * Joins the checked user ids with commas, for example "a,b", by dropping the trailing comma.
	 * Returns null when nothing is checked, which placeOrder rejects.
	 */
	private String getSelectedUserIds() {
		StringBuffer ids = new StringBuffer();
		for (ParentBindForPrimary parentBind:parentBindList){
			if (parentBind.isChecked()){
				ids.append(parentBind.getUserId());
				ids.append(",");
			}
		}
		if (ids.length()==0){
			return null;
		}else{
			return ids.deleteCharAt(ids.length()-1).toString();
		}
	}

	@Override
	protected void placeOrder() {
		//被赠送者集合,非空检查
		String userIds = getSelectedUserIds();
		if (TextUtils.isEmpty(userIds)){
			mToast.showMessage("请选择给谁购买");
			return;
		}

		// Generated only when absent, so a second tap before the request answers reuses the same
		// key. Both callbacks set it back to null.
		if (TextUtils.isEmpty(keyForPlaceOrder)){
			keyForPlaceOrder = UUID.randomUUID().toString();
		}

		CameraVipTypeModel packageBean = listVipPrice.get(currentIndex);
		Integer maxNum = packageBean.getMax_num();
		// The quantity field is read only when the package allows more than one unit; otherwise
		// exactly one is ordered.
		int buyNum = 1;
		if (maxNum!=null && maxNum>1){
			buyNum = Integer.parseInt(tv_package_num_to_buy.getText().toString().trim());
		}
		String price = mDecimalFormat.format(packageBean.getPrice());
		//实付
		String total_price_real = tv_total_price_real.getText().toString().trim();

		mDialog.showLoadingDialog();
		ApiVip.placeOrderSpecial(mContext, keyForPlaceOrder, packageBean.getId(), price, buyNum, total_price_real, userIds, new ApiBase.ResponseMoldel<LookmeVipOrderModel>() {
			@Override
			public void onSuccess(LookmeVipOrderModel order) {
				keyForPlaceOrder = null;
				mDialog.closeDialog();
				toPayActivity(order,2,0);
			}

			@Override
			public void onFailure(int s, String reason) {
				keyForPlaceOrder = null;
				mDialog.closeDialog();
				// Code 1010 shows a long toast and reloads prices through updateVipPrice. Any
				// other failure shows the reason in a dialog.
				if (s==1010){
					mToast.showMessage(reason,Toast.LENGTH_LONG);
					updateVipPrice();
				}else{
					mDialog.showMsgDialog(null,reason);
				}
			}
		});
	}

	/**
	 * Rebuilds the tip row from scratch for the current package, one styled TextView per tier that
	 * has introduction text. The container is shown whenever tiers exist, even if every tier is
	 * skipped for having empty text.
	 */
	private void bindDiscountView() {
		ll_discounts_container.removeAllViews();
		//设置数据源
		CameraVipTypeModel packageBean = listVipPrice.get(currentIndex);
		List<VipSchoolPriceDiscountModel> vipSchoolPriceDiscountDTO = packageBean.getVipSchoolPriceDiscountDTO();

		if (vipSchoolPriceDiscountDTO==null || vipSchoolPriceDiscountDTO.size()==0){
			ll_discounts_container.setVisibility(View.GONE);
		}else{
			ll_discounts_container.setVisibility(View.VISIBLE);
		}

		if (vipSchoolPriceDiscountDTO!=null && vipSchoolPriceDiscountDTO.size()>0){
			for(VipSchoolPriceDiscountModel discount:vipSchoolPriceDiscountDTO){
				String discountIntroduce = discount.getDiscountIntroduce();
				if (TextUtils.isEmpty(discountIntroduce)){
					continue;
				}
				TextView tv = new TextView(mContext);

				int padding = DensityUtil.dip2px(mContext,7);
				tv.setPadding(padding,padding,padding,padding);
				tv.setText(discountIntroduce);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				tv.setTextColor(Color.parseColor("#EBD2B4"));
				tv.setBackground(getResources().getDrawable(R.drawable.ic_tip_lookme));

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.setMargins(DensityUtil.dip2px(mContext,18),0,0,0);
				tv.setLayoutParams(param);

				ll_discounts_container.addView(tv);
			}
		}
	}

	/**
	 * Only a successful return from the add-member screen reloads the list, in add mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK){
			if (requestCode==REQUEST_CODE_ADD_FAMILY){
				getParentList(true);
			}
		}
	}

}
