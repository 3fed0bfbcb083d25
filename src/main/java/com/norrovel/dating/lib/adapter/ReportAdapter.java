/*
 * Shows a list of report reasons as selectable rows and keeps a single chosen entry in selectItem.
 * Each entry is expected in the form prefix_text. Only the part after the first underscore is
 * displayed, while the whole string is what gets stored and compared. Tapping a row records its
 * entry and redraws every row so only the matching one shows the tick and the selected colour. It
 * then notifies the optional listener, which can read the choice back through getSelectItem.
 */
package com.norrovel.dating.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.util.List;

public class ReportAdapter extends BaseAdapter<String> {

    /**
     * Holds the full raw entry of the last tapped row and stays null until a tap happens. The
     * listener's onClick takes no argument, so this getter is how callers learn the choice.
     */
    private String selectItem;

    public String getSelectItem() {
        return selectItem;
    }

    private Context mContext;
    private ReportItemClickListener reportItemClickListener;

    public interface ReportItemClickListener {
        public void onClick();
    }

    public ReportAdapter(Context context, List<String> reportList, ReportItemClickListener clickListener) {
        super(reportList);
        mContext = context;
        reportItemClickListener = clickListener;
    }


    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report, parent, false);
        ReportViewHolder vh = new ReportViewHolder(view);
        return vh;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder baseHolder, final String item, int position) {
        ReportViewHolder holder = (ReportViewHolder) baseHolder;
        // Takes the second underscore-separated piece: "3_Spam" shows "Spam", "3_Fake_profile"
        // shows only "Fake", and an entry without an underscore throws
        // ArrayIndexOutOfBoundsException.
        String content = item.split("_")[1];
        holder.tvOption.setText(content);

        // Both branches set the visibility and the colour because holders are recycled. Without
        // the else branch, a reused row could keep the tick from an earlier binding.
        if (!TextUtils.isEmpty(selectItem) && selectItem.equals(item)) {
            holder.ivSelected.setVisibility(View.VISIBLE);
            holder.tvOption.setTextColor(ViewUtils.getColor(R.color.main_tab_text_color_selected));
        } else {
            holder.ivSelected.setVisibility(View.GONE);
            holder.tvOption.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
        }


        holder.lnlRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem = item;
                // A full refresh is needed so the previously selected row also loses its tick.
                notifyDataSetChanged();
                if (reportItemClickListener != null) {
                    reportItemClickListener.onClick();
                }
            }
        });
    }

    class ReportViewHolder extends BaseViewHolder {

        @BindViewById(id = "lnlRootView")
        private LinearLayout lnlRootView;

        @BindViewById(id = "tvOption")
        public TextView tvOption;
        @BindViewById(id = "ivSelected")
        public ImageView ivSelected;

        public ReportViewHolder(final View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView by their id names. This must happen before
            // onBindViewHolder reads tvOption, ivSelected or lnlRootView.
            MasonViewUtils.getInstance(App.getInstance()).inject(this, itemView);
        }
    }
}
