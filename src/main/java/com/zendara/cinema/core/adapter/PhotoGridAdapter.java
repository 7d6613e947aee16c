/*
 * Pages through a list of image URLs, one image per page, loading each with GlideUtils into an
 * item view whose PhotoHolder is kept as that view's tag. A tap on an image goes to the supplied
 * PhotoClickListener, which turns the image's tag back into the page position.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.GlideUtils;

import java.util.List;

public class PhotoGridAdapter extends RecyclingPagerAdapter {

	private List<String> urls;
	private Context context;
	private PhotoClickListener clickListener;

	private int count;

	public PhotoGridAdapter(Context context, List<String> data, PhotoClickListener listener, int size) {
		this.context = context;
		this.urls = data;
		this.clickListener = listener;
		count = size;
	}

	@Override
	public View getItemView(int i, View view, ViewGroup viewGroup) {
		PhotoHolder holder;
		View convertView = view;
		// A null view means there is nothing to reuse, so a new one is inflated and its holder
		// attached; otherwise the holder stored earlier is read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_tubatu_item, viewGroup, false);
			holder = new PhotoHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_a);
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		GlideUtils.showImage(context, urls.get(i), holder.imageView);
		holder.imageView.setOnClickListener(clickListener);
		// The position is written on every bind because a reused view may carry an older one;
		// PhotoClickListener.onClick casts this tag back to an int.
		holder.imageView.setTag(i);
		return convertView;
	}

	@Override
	public int getCount() {
		// The page count follows the URL list, so an empty list yields no pages.
		return urls.size();
	}

	public static class PhotoHolder {
		private ImageView imageView;
	}

	public static abstract class PhotoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// the clicked view carries its item position as tag
			onItemClick((int) view.getTag(), view);
		}
		public abstract void onItemClick(int i, View v);
	}
}
