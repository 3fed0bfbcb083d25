/*
 * Shows FAQ rows whose answer line is opened or closed by a tap. The open state is kept per
 * position in mExpanded. onBindViewHolder sets the answer's visibility from that set and tags the
 * row with its position. The click handler toggles that position in the set and updates only the
 * tapped row's answer view.
 */
package com.norrovel.dating.basic.settings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.model.FAQBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Questions of the FAQ; a tap on a question shows or hides its answer. The list is kept without
 * copying, so notifyDataSetChanged shows its changes.
 */
public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FAQViewHolder> {

    private final LayoutInflater mInflater;
    private final List<FAQBean.FAQDataBean> mList;
    /**
     * Positions whose answer is open.
     */
    private final Set<Integer> mExpanded = new HashSet<>();

    public FAQAdapter(Context context, List<FAQBean.FAQDataBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public FAQViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FAQViewHolder(mInflater.inflate(R.layout.item_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(FAQViewHolder holder, int position) {
        FAQBean.FAQDataBean bean = mList.get(position);
        holder.tvQuestion.setText(bean.getQuestion());
        holder.tvAnswer.setText(bean.getAnswer());
        // Set on every bind because a recycled holder may still show the answer state of the row
        // it held before.
        holder.tvAnswer.setVisibility(mExpanded.contains(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class FAQViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion;
        TextView tvAnswer;

        FAQViewHolder(View itemView) {
            super(itemView);
            tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            tvAnswer = (TextView) itemView.findViewById(R.id.tvAnswer);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    // remove returns true when the position was open, which closes it; otherwise
                    // the position is added. For example, the first tap on position 3 adds 3, and
                    // a second tap removes it again.
                    if (!mExpanded.remove(position)) {
                        mExpanded.add(position);
                    }
                    // Only the tapped row's view changes here, so the adapter needs no notify
                    // call.
                    tvAnswer.setVisibility(mExpanded.contains(position) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
