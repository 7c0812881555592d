// Stand-in for the BannerViewPager library (not served by any registry): the page adapter. With looping on,
// the pager shows many copies of the list; getListSize() is the real count. Each bound item's click goes
// to ItemClickListener with this adapter and the holder.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.click.ItemClickListener;

public abstract class BaseBannerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    static final int LOOP_COPIES = 1000;
    protected final List<T> mList = new ArrayList<>();
    public BannerViewPager.OnPageClickListener mPageClickListener;
    boolean canLoop;

    public abstract int getLayoutId(int viewType);

    protected abstract void bindData(BaseViewHolder holder, T data, int position, int pageSize);

    public int getListSize() {
        return mList.size();
    }

    void setData(List<? extends T> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int real = position % getListSize();
        bindData(holder, mList.get(real), real, getListSize());
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder, 1));
    }

    @Override
    public int getItemCount() {
        return canLoop && getListSize() > 1 ? getListSize() * LOOP_COPIES : getListSize();
    }
}
