/*
 * Shows saved login accounts as rows of user names, each with a delete icon. Tapping a row passes
 * that entry's user and password to the accountListener. Tapping the icon tells the listener to
 * drop the user, removes the account through NQAccountManager, then removes the entry from the
 * list held by the adapter and redraws.
 */
package com.solnelio.gamesdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelio.gamesdk.common.model.protocol.params.NQLoginInfoBean;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.ui.activity.NQLoginActivity;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.List;

public class NQLoginHistoryAdapter extends BaseAdapter {
    /**
     * The caller's list object is stored as is, so removals made by the delete handler are made in
     * that same list.
     */
    List<NQLoginInfoBean> mLoginInfoList;
    Context mContext;
    NQLoginActivity.accountListener mAccountListener;

    public NQLoginHistoryAdapter(Context context, List<NQLoginInfoBean> list, NQLoginActivity.accountListener accountListener) {
        mLoginInfoList = list;
        mContext = context;
        this.mAccountListener = accountListener;
    }

    @Override
    public int getCount() {
        return mLoginInfoList == null ? 0 : mLoginInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mLoginInfoList == null ? null : mLoginInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext)
                    .inflate(NQUtils.addRInfo(mContext, "layout", "cysdk_old_user_item"), null);
            holder.tvAccount = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_down_item_info"));
            holder.ivDel = view.findViewById(NQUtils.addRInfo(mContext, "id", "cysdk_down_item_del"));
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.tvAccount.setText(mLoginInfoList.get(position).getUser());
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each call reads the entry at position before the removal below, because after
                // remove(position) later entries shift up one index and position would point at
                // the next account.
                mAccountListener.delUser(mLoginInfoList.get(position).getUser());
                //从SD卡删除该账号
                NQAccountManager.delAccountFromSDCard(mLoginInfoList.get(position).getUser());
                // Once removed, the row disappears on the redraw that follows, and positions
                // captured by the other rows' listeners are refreshed when getView binds them
                // again.
                mLoginInfoList.remove(position);
                NQLoginHistoryAdapter.this.notifyDataSetChanged();
            }
        });
        // The background is reset to white on every bind, including recycled rows.
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is passed together with the user, so the listener gets everything
                // needed to fill in a login for that account.
                mAccountListener.userInfo(mLoginInfoList.get(position).getUser(), mLoginInfoList.get(position).getPass());
            }
        });
        return view;
    }

    class Holder {

        TextView tvAccount;
        ImageView ivDel;
    }
}
