/*
 * Shows a list of cash coupons during payment and returns the one the user picks to the calling
 * activity. startThisActivity fills two static fields with the list and the preselected index
 * before launching, and initView and initData read them, so that launcher must run first. The
 * adapter reports taps through cashCouponListener, which updates the chosen coupon and position.
 * The confirm button then sends these back with setResult, or, when the list is empty, opens an
 * external link instead. No presenter is created and the pay view callbacks have empty bodies.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPayCashCouponBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPaymentInfoBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPlatformCoinBean;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.ui.adapter.NQCashCouponAdapter;
import com.solnelio.gamesdk.ui.mvp.contract.NQPayContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQPayPresenter;

import java.util.List;

public class CashCouponListActivity extends NQBaseMvpActivity<NQPayContract.View, NQPayPresenter> implements NQPayContract.View, View.OnClickListener
{
	
	/**
	 * Index of the coupon selected at launch, or -1 for none; it is static, so each tap reported
	 * by the adapter overwrites it.
	 */
	private static int mPosition;
	private static List<NQPayCashCouponBean.Coupon> mCouponList;
	
	private ListView mListView;
	
	private TextView mClose;
	
	private Button mButton;
	
	private NQPayCashCouponBean.Coupon mCoupon;
	

	public static void startThisActivity(Activity activity, List<NQPayCashCouponBean.Coupon> data, int position)
	{
		Intent it  = new Intent();
		// The data goes through static fields rather than Intent extras, so a later launch
		// replaces what an earlier one set.
		mCouponList = data;
		mPosition = position;
		it.setClass(activity, CashCouponListActivity.class);
		// The caller matches request code 20 in onActivityResult to read couponuserid,
		// showconcession and position.
		activity.startActivityForResult(it,20);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == mClose)
		{
			finish();
		}else if(v == mButton && !mCouponList.isEmpty())
		{
			// Nothing chosen: the picker closes without setResult, so the caller gets
			// RESULT_CANCELED. With no coupons the button opens the follow-account page below.
			if(mCoupon == null)
			{
				finish();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("couponuserid", mCoupon.getCouponuserid());
			intent.putExtra("showconcession",mCoupon.getShowconcession());
			// Position is the last index the adapter reported, or the launch index if the user
			// tapped nothing.
			intent.putExtra("position", mPosition);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else if(v == mButton && mCouponList.isEmpty())
		{
			try {
				// Any failure to start the viewer, such as no app handling the link, is only
				// logged.
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(NQChannelConstant.NQToWechatUrl));
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void initView()
	{
		mClose = findViewById(resourceId("cysdk_pay_close","id"));
		mListView = findViewById(resourceId("cysdk_cash_coupon_list","id"));
		mButton = findViewById(resourceId("cycsdk_cash_button","id"));
		if(mCouponList.isEmpty())
		{
			// An empty list turns the button into a link button; its label falls back to a
			// built-in text when the configured one is empty.
			mButton.setText(NQChannelConstant.NQToWechatText.isEmpty() ? "关注微信公众号" : NQChannelConstant.NQToWechatText);
		}
		mListView.setAdapter(new NQCashCouponAdapter(this,mCouponList,mPosition,cashCouponListener));
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
	}
	
	@Override
	protected void initData()
	{
		//初始化显示
		if(mPosition != -1)
		{
			// With -1 nothing is preselected, and mCoupon stays null until the adapter reports a
			// tap.
			mCoupon = mCouponList.get(mPosition);
		}
	}
	
	@Override
	protected void initListener()
	{
		mButton.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}
	
	@Override
	protected NQPayPresenter createPresenter()
	{
		return null;
	}
	
	@Override
	protected String layoutName()
	{
		return "cysdk_cash_coupon_view";
	}
	
	@Override
	public void toPaySuccess(NQPaymentInfoBean data)
	{
		
	}
	
	@Override
	public void toPayFail()
	{
		
	}
	
	@Override
	public void checkOrderSuccess()
	{
		
	}
	
	@Override
	public void showPlatformCoin(NQPlatformCoinBean data)
	{
		
	}
	
	@Override
	public void getAllCashCoupon(NQPayCashCouponBean data) {

	}
	
	/**
	 * The adapter calls this on a tap; it replaces both the chosen coupon and the static position
	 * that the button returns.
	 */
	CashCouponListener cashCouponListener = new CashCouponListener()
	{
		@Override
		public void cashInfo(NQPayCashCouponBean.Coupon data,int position)
		{
			//获取选中信息
			mCoupon = data;
			mPosition = position;
		}
	};
	
	public interface CashCouponListener
	{
		void cashInfo(NQPayCashCouponBean.Coupon data, int position);
	}
}
