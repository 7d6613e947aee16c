package com.zendara.cinema.core.selectImg;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.core.utils.GlideUtils;

/**
 * Each holder is stored as the tag of its inflated row and reused through get. It caches child
 * view lookups by id.
 */
public class ViewHolder {

    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // attachToRoot is false because the list attaches the row itself; parent only supplies the
        // layout params.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 获得一个 ViewHolder
     *
     * @param context     上下文
     * @param convertView 各个 view
     * @param parent      父布局
     * @param layoutId    布局id
     * @param position    索引位置
     * @return ViewHolder 实例
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                 int position) {
        // A null convertView means there is no row to reuse, so a new one is inflated. Otherwise
        // the tag must be a holder set by this class. Only the position changes, and the cached
        // views are kept.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过 ViewId 获取 view
     *
     * @param viewId view 的 id
     * @param <T>    view 的子类
     * @return 该 view 或 null
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // An id that is not found caches null, so the next call searches again. The cast is
            // unchecked: a wrong type fails with ClassCastException at the caller's assignment.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置 view 的 text
     *
     * @param viewId textView 的 id
     * @param text   该textView 的 text
     * @return ViewHolder
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }


    /**
     * 设置 ImageView 的图片资源
     *
     * @param viewId view 的 id
     * @return ViewHolder
     */
    public ViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }


    /**
     * 配合 glide 设置 imageView 加载图片 url
     *
     * @param viewId view 的id(ImageView 的 id )
     * @param url    图片 url
     * @return ViewHolder
     */
    public ViewHolder setImageUrl(int viewId, String url) {
        GlideUtils.showImage(mContext, url, getView(viewId));
        return this;
    }

    /**
     * 返回索引值
     *
     * @return position
     */
    public int getPosition() {
        return mPosition;
    }
}
