/*
 * Wraps a pull-to-refresh layout, a vertical RecyclerView, an empty-state container and a
 * cinema-selection bar inflated from one layout, and relays refresh, load-more, scroll and select
 * events to listeners set by the caller. Load-more starts either from the scroll listener when the
 * last item comes into view while scrolling down, or, when all items fit and so cannot scroll,
 * from an upward drag of more than 8 dp. The shared loadingMore flag blocks a second load until
 * finishLoadMore or resetLoadState clears it. An adapter data observer keeps the empty view and
 * the fit check current, and both load-more paths cast the adapter to HeaderFooterAdapter.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.SubSwipeRefreshLayout;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

/**
 * 下拉刷新和上拉加载更多的列表组件，数据为空时显示空界面
 */
public class ZendaRaRecyclerView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

  public interface RefreshListener {
    void onRefresh();
  }

  public interface SelectCinemaListener {
    void onSelectCinema();
  }

  public interface ScrollListener {
    void onScrolled(int dy);
  }

  public interface LoadingListener {
    void onLoadMore();
  }


  /**
   * 刷新
   */
  private SubSwipeRefreshLayout refresh;

  /**
   * 列表
   */
  private RecyclerView recyclerView;

  /**
   * 空布局父容器
   */
  private FrameLayout emptyContainer;

  /**
   * 选择场馆容器
   */
  private View selectCinemaView;

  /**
   * 空布局图标
   */
  private ImageView emptyImage;

  /**
   * 空布局视图
   */
  private View emptyView;

  /**
   * 空布局文本提示
   */
  private TextView emptyTipText;

  /**
   * 空布局提示
   */
  private View emptyContent;

  /**
   * 选择影院的名称
   */
  private TextView selectCinemaNameText;


  /**
   * 首次刷新
   */
  private boolean firstRefresh = true;


  /**
   * Gates both load-more paths; the scroll path and the touch path each check it before starting a
   * load.
   */
  private boolean loadMoreEnabled = true;

  /**
   * True while the items' total height is no more than the list height, which is when the touch
   * gesture rather than scrolling triggers load-more. checkContentFits only measures while this is
   * true, so once false it stays false until resetLoadState sets it back.
   */
  private boolean contentFits = true;


  private boolean loadFinished = false;

  private LoadingListener loadingListener;

  private RefreshListener refreshListener;
  private SelectCinemaListener selectCinemaListener;
  private ScrollListener scrollListener;

  /**
   * needTouchStart and touchStartY record where the current upward drag began.
   */
  private boolean needTouchStart = true;
  private float touchStartY;
  /**
   * Set when a load starts so neither trigger fires again; cleared by finishLoadMore and
   * resetLoadState, and updateLoadingState sets it true when a page comes back empty, which blocks
   * further loads.
   */
  private boolean loadingMore = false;

  private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;


  private RecyclerView.OnScrollListener scrollChange = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // Fires once per load, when the last visible item position equals the last adapter position while
      // scrolling down (dy > 0). The adapter must be a HeaderFooterAdapter.
      if (loadMoreEnabled
          && ((LinearLayoutManager) ZendaRaRecyclerView.this.recyclerView
          .getLayoutManager()).findLastVisibleItemPosition()
          == ZendaRaRecyclerView.this.recyclerView.getAdapter().getItemCount() - 1 && dy > 0
          && !loadingMore) {
        ((HeaderFooterAdapter) ZendaRaRecyclerView.this.recyclerView.getAdapter())
            .showPullUp(getContext(), getResources().getString(R.string.loading_text));
        // Set before calling the listener so later scroll events during the same load skip this
        // block.
        loadingMore = true;
        if (loadingListener != null)
          loadingListener.onLoadMore();
      }
      if (scrollListener != null)
        scrollListener.onScrolled(dy);
    }
  };


  private int contentHeight = 0;


  /**
   * 观察者
   */
  private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
    // Only full changes, inserts and removals are handled here; range-change and move
    // notifications keep the base class behaviour and do not update the empty view.
    @Override
    public void onChanged() {
      super.onChanged();
      updateEmptyView();
      checkContentFits();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      super.onItemRangeInserted(positionStart, itemCount);
      updateEmptyView();
      checkContentFits();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      super.onItemRangeRemoved(positionStart, itemCount);
      updateEmptyView();
      checkContentFits();
    }
  };


  public ZendaRaRecyclerView(Context context) {
    super(context);
    initView();
  }

  public ZendaRaRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ZendaRaRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }


  private void initView() {
    // Inflated detached and then added with addView below; every child lookup goes through the
    // inflated view.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_zendara, this, false);
    refresh = (SubSwipeRefreshLayout) view.findViewById(R.id.refresh_common);
    recyclerView = (RecyclerView) view.findViewById(R.id.rv_common);
    emptyContainer = (FrameLayout) view.findViewById(R.id.emptyViewParent);
    emptyImage = (ImageView) view.findViewById(R.id.img_emptyTips);
    emptyTipText = (TextView) view.findViewById(R.id.tv_emptyTips);
    selectCinemaNameText = (TextView) view.findViewById(R.id.tv_cinema_name);
    selectCinemaView = view.findViewById(R.id.rl_select_cinema);
    emptyView = view.findViewById(R.id.emptyView);
    addView(view);


    //事件绑定
    selectCinemaView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (selectCinemaListener != null)
          selectCinemaListener.onSelectCinema();
      }
    });

    //上拉加载手势
    recyclerView.setOnTouchListener(this);

    recyclerView.setBackgroundColor(getResources().getColor(R.color.background_color));


    //背景及滚动条初始化
    setVerticalScrollBarEnabled(false);


    //重新设置LinearLayoutManager
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);

    recyclerView.addOnScrollListener(scrollChange);


    refresh.setColorSchemeResources(R.color.topBar_color);
    swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (refreshListener != null)
          refreshListener.onRefresh();
      }
    };
    refresh.setOnRefreshListener(swipeRefreshListener);
    // If the posted check runs before an adapter is set or before children are laid out,
    // contentFits becomes false.
    checkContentFits();
  }

  /**
   * Posts to run after layout, then adds the measured heights of the laid-out children in turn,
   * wrapping round with i % childCount when there are more items than children, and stops as soon
   * as the sum passes the list height. Example: 3 children of 100 px, 10 items and a 250 px list
   * reach 300 > 250 after the third, so contentFits is false; 2 items of 100 px sum to 200, so it
   * stays true.
   */
  private void checkContentFits() {
    if (contentFits) {
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          contentHeight = 0;
          if (recyclerView.getAdapter() == null || recyclerView.getChildCount() == 0) {
            contentFits = false;
          } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
              int position = i % recyclerView.getChildCount();
              contentHeight += recyclerView.getChildAt(position).getMeasuredHeight();
              if (contentHeight > recyclerView.getHeight()) {
                contentFits = false;
                break;
              } else {
                contentFits = true;
              }
            }
          }
        }
      });
    }
  }

  /**
   * The listener is called as soon as the post runs, while the spinner appears 50 ms later through
   * a new Handler.
   */
  public void startRefresh() {
    refresh.post(new Runnable() {
      @Override
      public void run() {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            refresh.setRefreshing(true);
          }
        }, 50);
        swipeRefreshListener.onRefresh();
      }
    });
  }

  /**
   * Unlike startRefresh this shows the spinner at once, re-enables pulling and calls the listener
   * synchronously.
   */
  public void beginRefresh() {
    refresh.setRefreshing(true);
    refresh.setEnabled(true);
    swipeRefreshListener.onRefresh();
  }

  /**
   * The first stop waits 600 ms and later ones 100 ms; firstRefresh is cleared only when the
   * delayed hide runs.
   */
  public void stopRefreshing() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        refresh.setRefreshing(false);
        firstRefresh = false;
      }
    }, firstRefresh ? 600 : 100);
  }


  /**
   * Only acts when content fits, and always returns false so the RecyclerView still gets the event
   * for its own scrolling.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (loadMoreEnabled && contentFits) {
      float y = event.getY();
      if (event.getAction() == MotionEvent.ACTION_MOVE) {//按下移动
        // The start Y is taken on the first MOVE, not on DOWN, and is reset on UP or CANCEL.
        if (needTouchStart) {
          touchStartY = event.getY();
          needTouchStart = false;
        }
        // touchStartY - y is positive for an upward drag; it must exceed 8 dp as converted by
        // ViewUtils.dip2px, with no load running and the network available.
        if (touchStartY - y > ViewUtils.dip2px(getContext(), 8)
            && !loadingMore
            && CommonUtil.isNetworkAvailable()) {
          loadingMore = true;
          if (recyclerView.getAdapter() != null) {
            ((HeaderFooterAdapter) recyclerView.getAdapter())
                .showPullUp(getContext(), getResources().getString(R.string.loading_text));
            if (loadingListener != null)
              loadingListener.onLoadMore();
          }
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP
          || event.getAction() == MotionEvent.ACTION_CANCEL) {//抬起
        needTouchStart = true;
      }
    }
    return false;
  }

  /**
   * 根据数据的情况设置空界面的展示
   */

  private void updateEmptyView() {

    // Does nothing until both an empty container and an adapter exist; an empty adapter shows the
    // container, and any other count hides it.
    if (emptyContainer != null && recyclerView.getAdapter() != null) {
      if (recyclerView.getAdapter().getItemCount() == 0) {
        emptyContainer.setVisibility(VISIBLE);
        if (emptyContent != null) {
          // Removing all children first detaches emptyContent if it was added before, since a view
          // that already has a parent cannot be added again.
          emptyContainer.removeAllViews();
          emptyContainer.addView(emptyContent);
        }
      } else {
        if (emptyContainer.getVisibility() == VISIBLE) {
          emptyContainer.setVisibility(GONE);
        }
      }
    }
  }


  //添加装饰
  public void addDivider(int left, int right) {
    // The divider is 0.8 dp thick in line_color, inset by the given left and right values.
    DividerItemDecoration2 divider = new DividerItemDecoration2(getContext(), LinearLayoutManager.VERTICAL);
    divider.setDividerStyle(ViewUtils.dip2px(getContext(), 0.8f), getResources().getColor(R.color.line_color), left, right);
    recyclerView.addItemDecoration(divider);
  }


  /**
   * Clears both load flags, re-enables the fit check and hides the spinner; with an adapter it
   * re-enables the pull-up footer, otherwise it shows the empty container.
   */
  public void resetLoadState() {
    loadingMore = false;
    loadFinished = false;
    contentFits = true;
    stopRefreshing();
    if (recyclerView.getAdapter() != null) {
      ((HeaderFooterAdapter) recyclerView.getAdapter()).setPullUpEnabled(true);
    } else {
      emptyContainer.setVisibility(VISIBLE);
      if (emptyContent != null) {
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyContent);
      }
    }
  }

  /**
   * 更新加载状态
   *
   * @param data 返回的数据，为空说明已经是最后一页了
   */
  public void updateLoadingState(List data) {
    //数据加载完毕
    loadingMore = data.size() == 0;
  }

  /**
   * Called when a load completes: allows the next load, stops the spinner and hides the footer.
   */
  public void finishLoadMore() {
    loadingMore = false;
    stopRefreshing();
    if (recyclerView.getAdapter() != null)
      ((HeaderFooterAdapter) recyclerView.getAdapter())
          .hidePullUp();
  }

  /**
   * 能否加载更多。
   */
  public void setLoadMoreEnable(boolean enabled) {
    this.loadMoreEnabled = enabled;
  }

  public void setRefreshEnable(boolean enabled) {
    refresh.setEnabled(enabled);
  }


  public void setColor(int color) {
    recyclerView.setBackgroundColor(color);
  }


  /**
   * 设置是否选择场馆的标题。如果需要就显示出来。传进来的参数是上下文，主要为了
   * 计算画面显示正确
   */
  public void setSelectCinema(Context context) {
    //1.如果需要就显示出来
    selectCinemaView.setVisibility(VISIBLE);
    //2.重新设置RefreshLAyout的位置
    FrameLayout.LayoutParams params = (LayoutParams) refresh.getLayoutParams();
    // A 50 dp bottom margin leaves room for the cinema bar; the cast assumes the refresh layout
    // sits in a FrameLayout.
    params.bottomMargin = ViewUtils.dip2px(context, 50);
    refresh.setLayoutParams(params);
  }

  public void setSelectCinemaName(String name) {
    selectCinemaNameText.setText(name);
  }

  /**
   * 设置适配器
   */
  public void setAdapter(RecyclerView.Adapter adapter) {
    // The observer moves from the old adapter to the new one so only the current adapter drives
    // updateEmptyView; the new adapter must be non-null because the observer is registered on it
    // directly.
    if (recyclerView.getAdapter() != null) {
      recyclerView.getAdapter().unregisterAdapterDataObserver(dataObserver);
    }
    recyclerView.setAdapter(adapter);
    adapter.registerAdapterDataObserver(dataObserver);
    updateEmptyView();
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  public SwipeRefreshLayout getRefresh() {
    return refresh;
  }


  /**
   * 主要是当没东西的时候显示
   *
   * @param emptyContent 空布局提示
   */
  public void setEmpty(View emptyContent) {
    // Only stored here; it is placed in the empty container on the next updateEmptyView, or on
    // resetLoadState when there is no adapter.
    this.emptyContent = emptyContent;
  }

  /**
   * 定制化的设置空布局方式,内部就一个图片显示和一个文字的显示
   *
   * @param emptyTip  为空时的文字提示
   * @param emptyIcon 空时的图标
   */
  public void setEmptyTip(String emptyTip, int emptyIcon) {
    emptyTipText.setText(emptyTip);
    emptyImage.setImageResource(emptyIcon);
  }

  public void setEmptyTextColor(int color) {
    emptyTipText.setTextColor(color);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

    }
  }


  public void setSelectCinemaListener(SelectCinemaListener selectCinemaListener) {
    this.selectCinemaListener = selectCinemaListener;
  }

  public void setScrollListener(ScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  public void setLoadingListener(LoadingListener listener) {
    loadingListener = listener;
  }

  public void setRefreshListener(RefreshListener listener) {
    refreshListener = listener;
  }
}
