/*
 * Wraps a data list in a RecyclerView adapter with an optional header at adapter position 0 and an
 * optional footer after the last item; the footer also serves as a pull-up loading indicator.
 * getItemCount, getItemViewType and toDataPosition all shift by one when a header exists. View
 * type 2 is the header and 3 is the footer, and any other type comes from getContentType.
 * Subclasses get holders through createContentHolder and fill rows in bindItem or bindSecondItem
 * using data positions. addItems appends to the same list that subclasses keep, and showPullUp,
 * hidePullUp and setPullUpEnabled drive the footer.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

import java.util.List;

/*
* HeaderFooterAdapter
* 1 支持多类型
* 2 支持HeaderView FooterView
* 3 支持上拉加载更多
* 4 支持ItemClicks
* 5 在加载更多时允许重置为true，设置setPullUpEnabled(true)
* */

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter {
    private View headerView, footerView,pullUpView;
    /**
     * Starts true. addItems with an empty list turns it off, after which showPullUp does nothing
     * until setPullUpEnabled(true) is called.
     */
    private boolean pullUpEnabled = true;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    /**
     * Set in createContentHolder. inflateHeader and showPullUp use it as the inflation parent, so
     * it is null for them until a holder has been created.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private int[] itemLayoutIds;
    /**
     * The caller's list itself, not a copy; all size arithmetic below reads it live.
     */
    private List items;

    public HeaderFooterAdapter(List<?> items, int... layoutIds) {
        this.items = items;
        this.itemLayoutIds = layoutIds;
    }

    /**
     * 设置HeaderView
     * */
    public void setHeaderView(View headerView) {
        // Once a header is set, later calls change nothing.
        if (this.headerView == null) {
            this.headerView = headerView;
            notifyItemInserted(0);
        }
    }

    /**
     * 填充HeaderView
     * */
    public void inflateHeader(Context context, int layoutId) {
        if (headerView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            setHeaderView(inflater.inflate(layoutId, recyclerView, false));
        }
    }

    /**
     * 获取HeaderView
     * */
    public View getHeaderView() {
        return headerView;
    }

    /**
     * 判断有无HeaderView
     * */
    public boolean hasHeaderView() {
        return getHeaderView() != null;
    }

    /**
     * 设置FooterView
     * */
    public void setFooterView(View footerView) {
        if (this.footerView == null) {
            this.footerView = footerView;
            // The footer sits after the data: with 10 items and a header it is inserted at 11,
            // without a header at 10.
            if (headerView != null)
                notifyItemInserted(items.size() + 1); // 有HeaderView与FooterView
            else
                notifyItemInserted(items.size()); // 无HeaderView有FooterView
        }
    }

    /**
     * 删除FooterView
     * */
    public void removeFooterView(){
        // Uses the same index that setFooterView notified, computed from the current items size.
        if (this.footerView != null){
            footerView = null;
            if (headerView != null)
                notifyItemRemoved(items.size() + 1);
            else notifyItemRemoved(items.size());
        }
    }

    /**
     * 获取FooterView
     * */
    public View getFooterView() {
        return footerView;
    }

    /**
     * 判断有无FooterView
     * */
    public boolean hasFooterView() {
        return getFooterView() != null;
    }

    /**
     * 获取items大小
     * */
    public int getDataCount() {
        // Each branch comes out equal to items.size().
        if (hasHeaderView() && hasFooterView())
            return getItemCount() - 2; // 有HeaderView与FooterView
        else if (!hasHeaderView() && !hasFooterView())
            return getItemCount(); // 无HeaderView无FooterView
        else return getItemCount() - 1; // 只有HeaderView或FooterView
    }

    /**
     * 获取View的type
     * */
    @Override
    public int getItemViewType(int position) {
        int type = -1;

        // With 10 items, a header and a footer, position 0 is type 2, positions 1 to 10 go to
        // getContentType and 11 is type 3. getContentType receives the adapter position, not the
        // data position.
        if (headerView == null && footerView == null)
            type = getContentType(position);
        else if (position == 0) {
            if (headerView == null)
                type = getContentType(position);
            else type = 2;
        } else if (headerView != null && position == items.size() + 1) {
            if (footerView == null)
                type = getContentType(position);
            else type = 3;
        } else if (headerView == null && position == items.size()) {
            if (footerView == null)
                type = getContentType(position);
            else type = 3;
        } else type = getContentType(position);

        return type;
    }

    /**
     * 根据apapter的position获取type,子类可能有多种item,需要多次type
     * */
    public int getContentType(int position) {
        return 0;
    }

    /**
     * 根据不同type创建不同的ViewHolder
     * */
    public ContentHolder createContentHolder(ViewGroup parent, int viewType) {
        this.recyclerView = (RecyclerView) parent;
        ContentHolder holder = null;

        // Any type other than 0, 2 or 3 inflates itemLayoutIds[1], so a subclass with two types
        // must pass two layout ids. onItemHolderCreated runs for type 0 rows and
        // onSecondItemHolderCreated for the second layout, never for the header or footer views.
        if (headerView != null && viewType == 2)
            holder = new ContentHolder(headerView);
        else if (footerView != null && viewType == 3)
            holder = new ContentHolder(footerView);
        else if (viewType == 0) {
            // Primary rows use itemLayoutIds[0]; the hook lets subclasses size or style views once
            // per holder instead of on every bind.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutIds[0], parent, false);
            holder = new ContentHolder(itemView);
            onItemHolderCreated(parent, holder.getItemHolder());
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutIds[1], parent, false);
            holder = new ContentHolder(itemView);
            onSecondItemHolderCreated(parent, holder.getItemHolder());
        }
        return holder;
    }

    /*
    * onItemHolderCreated和onSecondItemHolderCreated允许自定义子元素事件
    * */
    public void onItemHolderCreated(ViewGroup parent, ViewHolder holder) {
    }

    public void onSecondItemHolderCreated(ViewGroup parent, ViewHolder holder) {
    }

    /**
     * 绑定item
     * */
    public void bindContentHolder(final ContentHolder holder, final int position) {
        // Header和Footer不绑定数据
        if (getItemViewType(position) != 2 && getItemViewType(position) != 3) {
            // Type 0 goes to bindItem and type 1 to bindSecondItem.
            if (getItemViewType(position) == 0)
                bindItem(holder.getItemHolder(), toDataPosition(holder));
            else if (getItemViewType(position) == 1)
                bindSecondItem(holder.getItemHolder(), toDataPosition(holder));

            // A new listener is attached on each bind. It computes the data position at click
            // time, so rows shifted by later inserts still report the right index.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(holder.itemView, toDataPosition(holder));
                    }
                });
            }
        }
    }

    //子类最后需实现的绑定方法
    public abstract void bindItem(ViewHolder holder, int position);

    /**
     *附加事件
     */
    public void bindSecondItem(ViewHolder holder, int position) {
    }

    /**
     * 判断GridLayoutManager方式下，Header是否占位一行
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Read once at attach time, so a GridLayoutManager must be set before the adapter for the
        // header and footer to take the full row.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // The header and footer take every span; each other item takes one.
                    if (getItemViewType(position) == 2 || getItemViewType(position) == 3)
                        return gridLayoutManager.getSpanCount();
                    return 1;
                }
            });
        }
    }

    /**
     * 判断StaggeredGridLayoutManager方式下，Header是否占位一行
     * */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Casts every holder to ContentHolder, which holds because onCreateViewHolder returns only
        // those.
        applyFullSpan((ContentHolder) holder);
    }

    public void applyFullSpan(ContentHolder holder) {
        // Calls the base onViewAttachedToWindow here, since the override above delegates entirely
        // to this method.
        super.onViewAttachedToWindow(holder);
        final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only StaggeredGridLayoutManager items get full span; other layout params return early.
        if (lp == null || !(lp instanceof android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams))
            return;

        // The footer is at items.size() without a header and at items.size() + 1 with one.
        if ((headerView == null && holder.getAdapterPosition() == items.size())
                || (headerView != null && holder.getAdapterPosition() == items.size() + 1)) {
            ((android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }

        // The header at adapter position 0 spans all columns too.
        if (headerView != null && lp != null && lp instanceof android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams)
            if (holder.getAdapterPosition() == 0)
                ((android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContentHolder((ContentHolder) holder, position);
    }

    /**
     * 整合并统计items数量
     * */
    @Override
    public int getItemCount() {
        // With 10 items this is 12 with both, 11 with one of them and 10 with neither.
        if (headerView != null && footerView != null)
            return items.size() + 2;
        if (headerView != null || footerView != null)
            return items.size() + 1;
        return items.size();
    }

    private int toDataPosition(ContentHolder holder) {
        // getAdapterPosition is RecyclerView.NO_POSITION (-1) while an update is pending, which
        // this turns into -2 when a header exists.
        int adapterPosition = holder.getAdapterPosition();
        if (headerView != null)
            return adapterPosition - 1;
        return adapterPosition;
    }

    /**
     * 实现了HeaderFooterAdapter的ViewHolder，对item和Header和Footer处理很有效
     * */
    class ContentHolder extends RecyclerView.ViewHolder {
        private ViewHolder itemHolder;

        public ContentHolder(View itemView) {
            super(itemView);

            // Header and footer holders get no inner ViewHolder, so getItemHolder is null for
            // them; bindContentHolder never binds those types.
            if (itemView != headerView && itemView != footerView)
                itemHolder = ViewHolder.from(itemView);
        }

        public ViewHolder getItemHolder() {
            return itemHolder;
        }
    }

    /**
     * item点击事件
     * */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /*
    * 添加item的点击事件
    * */
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /*
    * 上啦加载的
    * */
    public void addItems(List<?> items) {
        // An empty list turns pull-up off and removes the footer; nothing is appended.
        if (items.size() == 0)
            setPullUpEnabled(false);
        else {
            this.items.addAll(items);
            if (hasHeaderView())
                notifyItemRangeInserted(this.items.size() - items.size() + 1, items.size());
            else{
                notifyItemRangeInserted(this.items.size() - items.size(), items.size());
            }
        }
    }

    /*
    * 显示上啦加载组件
    * */
    public void showPullUp(Context context,String title) {
        if (pullUpEnabled) {
            // The pull-up view is inflated only once, keyed on loadingAnimation, so the title
            // applies only to the first call.
            if (loadingAnimation == null) {
                pullUpView = LayoutInflater.from(context).inflate(R.layout.pullup_view, recyclerView, false);
                loadingImage = (ImageView) pullUpView.findViewById(R.id.img_pullup_Loading);
                TextView loadingText = (TextView) pullUpView.findViewById(R.id.tv_pullup_Loading);
                if (title != null&& !TextUtils.isEmpty(title))
                    loadingText.setText(title);

                loadingImage.setBackgroundResource(R.drawable.loading_animlist);
                // The loading_animlist background must be an AnimationDrawable for this cast.
                loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            }
            loadingAnimation.start();
            // Ignored by setFooterView if a footer is already present, though the animation is
            // started anyway.
            setFooterView(pullUpView);
        }
    }

    /*
    * 设置上啦加载是否可用，当不可用时，将同时隐藏上啦加载
    * */
    public void setPullUpEnabled(boolean enabled) {
        pullUpEnabled = enabled;
        // Hides the footer for either value, so enabling does not show it until showPullUp is
        // called.
        hidePullUp();
    }

    /*
    * 隐藏上啦加载
    * */
    public void hidePullUp() {
        // Removes whichever view is the footer, not only the pull-up view.
        removeFooterView();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingImage.clearAnimation();
        }
    }
}
