/*
 * Turns a list of repay orders into ListView rows, reusing inflated rows through a holder kept in
 * each row's tag. Each row shows its one-based position, the product name and an operation label.
 * The label's look and clickability depend on the order's repay status. A tap on a repayable label
 * passes that row's order to the PayBackClickListener given at construction. Layouts, views,
 * drawables and strings are all looked up by resource name through MResource.
 */
package com.zalbezo.sdkactivity.payback;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbezo.tool.MResource;

import java.util.List;

/**
 * Lists repayable orders. A row with status "0" gets a clickable repay button; any other status
 * shows a grey, non-clickable completed label, and a row with no status shows neither.
 */
public class PayBackAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, and getCount and getView read it each time, so whoever changes this list
     * must call notifyDataSetChanged on the adapter.
     */
    private final List<PayBackInfo.PayBackOrder> orders;
    private PayBackClickListener listener;

    public PayBackAdapter(Context context, List<PayBackInfo.PayBackOrder> orders, PayBackClickListener listener) {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public PayBackInfo.PayBackOrder getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids shift whenever rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a brand-new row is inflated and has its three views looked up; a recycled row gets
        // its holder back from the tag set below.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters declared on the item layout's root
            // are not applied.
            view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "item_pay_back_layout"), null);
            holder.orderText = view.findViewById(MResource.getIdByName(context, "id", "tv_pay_back_order"));
            holder.productText = view.findViewById(MResource.getIdByName(context, "id", "tv_pay_back_product"));
            holder.operationText = view.findViewById(MResource.getIdByName(context, "id", "tv_pay_back_operation"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PayBackInfo.PayBackOrder order = orders.get(i);
        // Shows the one-based position, not an order id: position 0 shows 1.
        holder.orderText.setText(String.valueOf(i + 1));
        holder.productText.setText(order.getProductName());
        String status = orders.get(i).getRepayStatus();
        if (status != null) {
            // Only the exact string "0" counts as repayable; "1" or an empty string goes to the
            // completed branch.
            if (status.equals("0")) {
                holder.operationText.setTextColor(Color.WHITE);
                holder.operationText.setBackground(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "bg_pay_back_yellow")));
                holder.operationText.setText(context.getResources().getString(MResource.getIdByName(context, "string", "pay_back_text")));
                holder.operationText.setClickable(true);
                // A new listener is attached on every bind, replacing the one from the row this
                // view showed before, so a tap reports the order at position i.
                holder.operationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onPayBackClick(order);
                    }
                });
            } else {
                holder.operationText.setTextColor(Color.WHITE);
                holder.operationText.setBackground(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "bg_pay_back_grey")));
                holder.operationText.setText(context.getResources().getString(MResource.getIdByName(context, "string", "pay_back_complete_text")));
                holder.operationText.setClickable(false);
            }
        } else {
            // A recycled view drops the repay button it may have shown for an earlier row.
            holder.operationText.setText("");
            holder.operationText.setBackground(null);
            holder.operationText.setOnClickListener(null);
            holder.operationText.setClickable(false);
        }
        return view;
    }

    /**
     * Caches the row's three TextViews so a recycled row skips findViewById; getView stores it as
     * the row view's tag.
     */
    public final class ViewHolder {
        public TextView orderText;
        public TextView productText;
        public TextView operationText;
    }
}
