/*
 * Feeds a list of cash coupons to a list view, inflating each row from a layout looked up by name
 * through NQUtils.addRInfo and filling it with the coupon's discount, spending threshold and name.
 * The adapter keeps one selected index, seeded by the caller, which decides which row's radio
 * button is checked. Tapping a row either clears the selection or moves it to that row, reports
 * the result to the CashCouponListener, and redraws every row so that at most one button stays
 * checked.
 */
package com.solnelio.gamesdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.model.protocol.beans.NQPayCashCouponBean;
import com.solnelio.gamesdk.ui.activity.CashCouponListActivity;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.List;

public class NQCashCouponAdapter extends BaseAdapter {
    /**
     * Index of the checked coupon, or -1 when none is chosen; the row click handler writes it and
     * getView reads it for each row.
     */
    private int selectedPosition;
    private CashCouponListActivity.CashCouponListener mListener;
    private Context mContext;
    List<NQPayCashCouponBean.Coupon> mCashCouponList;

    public NQCashCouponAdapter(Context context, List<NQPayCashCouponBean.Coupon> cashCouponList, int selectedPosition, CashCouponListActivity.CashCouponListener listener) {
        this.mContext = context;
        this.mCashCouponList = cashCouponList;
        this.selectedPosition = selectedPosition;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mCashCouponList == null ? 0 : mCashCouponList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCashCouponList == null ? null : mCashCouponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // Rows are recycled: a view is inflated and its children cached in a Holder tag only when
        // no old view is passed in, otherwise the cached Holder is reused.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(NQUtils.addRInfo(mContext, "layout", "cysdk_cash_coupon_item"), null);
            holder.tvCashNumber = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_cash_number"));
            holder.tvCashDetail = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_cash_detail"));
            holder.tvCashTitle = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_cash_title"));
            holder.tvCashTime = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_cash_time"));
            holder.cbCash = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_cash_check_box"));
            holder.rlCashCouponItem = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_cash_coupon_item"));
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final NQPayCashCouponBean.Coupon coupon = mCashCouponList.get(position);
        holder.tvCashNumber.setText(String.format("¥%s", coupon.getConcession()));
        holder.tvCashDetail.setText(String.format("满¥%s可用", coupon.getQuota()));
        holder.tvCashTitle.setText(coupon.getName());
        // Set on every bind, to true or false, because a recycled row may still show the check
        // from the position it showed before.
        holder.cbCash.setChecked(selectedPosition == position);
        holder.rlCashCouponItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on the selected row deselects it and sends (null, -1); any other
                // row becomes the selection, e.g. tapping row 2 while row 0 is chosen sets
                // selectedPosition to 2 and sends that coupon with 2.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                    mListener.cashInfo(null, -1);
                } else {
                    selectedPosition = position;
                    mListener.cashInfo(coupon, selectedPosition);
                }
                // Redrawing all rows clears the check on the previously selected one.
                notifyDataSetChanged();
            }
        });
        return view;
    }
    static class Holder {
        TextView tvCashNumber;
        TextView tvCashDetail;
        TextView tvCashTitle;
        TextView tvCashTime;
        RadioButton cbCash;
        RelativeLayout rlCashCouponItem;

    }
}
