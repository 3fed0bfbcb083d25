/*
 * Binds user profiles to rows that show an avatar, the username and one info line built from age,
 * gender label and address. Each bind records the row position on its holder. The click handler on
 * the row's root view reports that position to the listener.
 */
package com.norrovel.dating.browse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserProfileItemBean> searchItemBeanList;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mLayoutInflater;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    /**
     * The context is used only to get the inflater. A null list becomes an immutable empty list;
     * otherwise the caller's list is kept by reference.
     */
    public SearchResultAdapter(Context context, List<UserProfileItemBean> mListBean) {
        mLayoutInflater = LayoutInflater.from(context);
        if (mListBean != null) {
            searchItemBeanList = mListBean;
        } else {
            searchItemBeanList = Collections.emptyList();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mLayoutInflater.inflate(R.layout.item_search_result, parent, false);
        SearchViewHolder viewHolder = new SearchViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SearchResultAdapter.SearchViewHolder viewHolder = (SearchResultAdapter.SearchViewHolder) holder;
        // Saved on every bind because holders are recycled; the click handler reads pos instead of
        // capturing a position.
        viewHolder.pos = position;

        UserProfileItemBean bean = searchItemBeanList.get(position);
        PhotoLoader.setUserAvatar(viewHolder.sdvPhoto, bean.getGender(), bean.getPicture());

        viewHolder.tvName.setText(bean.getUsername());

        // StringUtils.getAddressString builds the address text from country, state and city.
        String city = StringUtils.getAddressString(bean.getCountry(), bean.getState(), bean.getCity());
        String age = bean.getAge();
        String gender = MustacheManager.getInstance().getGender().getData(bean.getGender(), "");
        String dot = ViewUtils.getString(R.string.dot);
        // The line is built as age, a comma, the gender label, the R.string.dot separator between
        // spaces, then the address. For example, age "28", label "Woman" and address "Lyon" give
        // "28, Woman", the dot, then "Lyon".
        viewHolder.tvInfo.setText(age + ", " + gender + " " + dot + " " + city);
    }

    @Override
    public int getItemCount() {
        return (searchItemBeanList == null ? 0 : searchItemBeanList.size());
    }


    public class SearchViewHolder extends RecycleBaseViewHolder {
        @BindViewById
        public SimpleDraweeView sdvPhoto;
        @BindViewById
        public TextView tvName, tvInfo;

        public int pos;

        public SearchViewHolder(View itemView) {
            super(itemView);
        }

        @OnClickEvent(ids = "lnlRootView")
        public void onPhotoClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, pos);
            }
        }

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


}
