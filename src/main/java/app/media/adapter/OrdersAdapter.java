/*
 * Shows a list of Orders in a single row layout, filling each row with the order number, payment
 * time, a status label derived from the span between payment and vip time, and a type name. The
 * list passed in is used as is, so changes to it need a notify call on the adapter. Rows only
 * display data: a tap shows a toast unless ClickGuard reports a fast click.
 */
package app.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ClickGuard;
import app.util.DateUtils;
import app.util.OrderUtils;
import app.util.ToastUtils;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.Orders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能：订单适配器
 * 
 */
public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The empty list is replaced by the constructor argument; a null argument makes getItemCount
     * throw.
     */
    private List<Orders> orders = new ArrayList<>();

    public OrdersAdapter(Context context, List<Orders> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(2131492985, parent, false);
        return new OrderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String reg = orders.get(position).getType();
        // 文件类型
        String fileType = orders.get(position).getMimeType();

        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        // The same order-number text is written to both the top and the bottom view.
        viewHolder.orderNoTop.setText(context.getString(2131821046, String.valueOf(orders.get(position).getOrderNo())));
        viewHolder.orderNoBottom.setText(context.getString(2131821046, String.valueOf(orders.get(position).getOrderNo())));
        // 转换时间
        try {
            // The pay time is parsed as epoch milliseconds and formatted in the device's default
            // locale and time zone. Example: "0" gives 1970-01-01 00:00:00 in UTC. If the value is
            // not a number, the raw string is shown in both views instead.
            SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long ms = Long.parseLong(orders.get(position).getPayTime());
            Date date = new Date();
            date.setTime(ms);
            smf.format(date);
            viewHolder.payTimeBottom.setText(context.getString(2131820704, smf.format(date)));
            viewHolder.payTimeTop.setText(context.getString(2131821045, smf.format(date)));
        } catch (Exception e) {
            viewHolder.payTimeBottom.setText(context.getString(2131820704, String.valueOf(orders.get(position).getPayTime())));
            viewHolder.payTimeTop.setText(context.getString(2131821045, String.valueOf(orders.get(position).getPayTime())));
        }
        // 到期时间
        try {
            // days comes from DateUtils.daysBetween on the formatted pay and vip dates. 21 to 34,
            // 301 to 399 and at most 1 each set their own title and description. Any other value,
            // such as 100, or a parse failure leaves the labels as they were.
            SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String payTimes = orders.get(position).getPayTime();
            String vipTimes = orders.get(position).getVipTime();
            long ms = Long.parseLong(orders.get(position).getPayTime());
            long ms2 = Long.parseLong(orders.get(position).getVipTime());
            Date date = new Date();
            date.setTime(ms);
            Date date2 = new Date();
            date2.setTime(ms2);
            long days = DateUtils.daysBetween(smf.format(date), smf.format(date2));
            if (days > 20 && days < 35) {
                viewHolder.statusTitle.setText(context.getString(2131820895));
                viewHolder.statusDesc.setText(context.getString(2131820662));
            }
            if (days > 300 && days < 400) {
                viewHolder.statusTitle.setText(context.getString(2131820893));
                viewHolder.statusDesc.setText(context.getString(2131820660));
            }
            if (days <= 1) {
                viewHolder.statusTitle.setText(context.getString(2131820894));
                viewHolder.statusDesc.setText(context.getString(2131820661));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The mime type is mapped to a display name by OrderUtils before it is shown.
        fileType = OrderUtils.getOrderTypeName(fileType);
        viewHolder.titleText.setText("\u8ba2\u5355\u4fe1\u606f");
        viewHolder.typeText.setText(context.getString(2131820705, fileType));
        // The detail block is shown and the action block hidden on every bind.
        viewHolder.detailLayout.setVisibility(View.VISIBLE);
        viewHolder.actionLayout.setVisibility(View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast repeat tap is ignored; any other tap only shows a centered toast.
                if (!ClickGuard.isFastClick()) {
                    ToastUtils.showCenteredToast(context, context.getString(2131820813));
                }
            }
        });
    }

    /**
     * Giving every row its own view type means RecyclerView never binds a holder made for one row
     * to another row, so each position inflates its own view.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row's views once per inflate; the top and bottom views repeat the same order
     * data.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, orderNoTop, payTimeTop, statusTitle, typeText, orderNoBottom, payTimeBottom, statusDesc;
        LinearLayout detailLayout, actionLayout;
        View itemView;

        OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = itemView.findViewById(R.id.tv_se_title);
            orderNoTop = itemView.findViewById(R.id.tv_se_order_no);
            payTimeTop = itemView.findViewById(R.id.tv_se_create_time);
            statusTitle = itemView.findViewById(R.id.tv_se_status);
            detailLayout = itemView.findViewById(R.id.ll_detail);
            actionLayout = itemView.findViewById(R.id.ll_action);
            typeText = itemView.findViewById(R.id.tv_order_title);
            orderNoBottom = itemView.findViewById(R.id.tv_order_no);
            payTimeBottom = itemView.findViewById(R.id.tv_create_time);
            statusDesc = itemView.findViewById(R.id.tv_status_text);
        }
    }
}
