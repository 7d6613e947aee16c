/*
 * Binds each image file name of one folder to a grid cell. It resets the cell to placeholder art,
 * loads folder/name through the holder, sizes the image to a third of the screen width, and wires
 * a toggle on the select mark. Chosen images are kept as full paths in the static selectedImages
 * list, which every adapter instance shares, and are mirrored by position into
 * SelectImgActivity.checkedMap. The listener hears the new count after each toggle and receives
 * image taps with position, folder and name.
 */
package com.zendara.cinema.core.selectImg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.SelectImgActivity;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class SelectImgAdapter extends CommonAdapter<String> {

    /**
     * Holds the full paths (folder + "/" + name) of the chosen images. It is static, so the
     * selection outlives an adapter rebuilt for another folder, and nothing in this class clears
     * it.
     */
    public static List<String> selectedImages = new LinkedList<>();

    /**
     * 用户选择图片后的回调接口
     */
    public interface OnSelectChangeListener {

        void onSelectedCountChanged(int count);

        void onImageClick(int position, String folder, String imageName);
    }


    private boolean mShowSelect;

    private OnSelectChangeListener mListener;

    /**
     * 文件夹路径
     */
    private String mFolder;

    public SelectImgAdapter(Context context, List<String> mDatas, int itemLayoutId, String folder,
                            boolean showSelect) {
        super(context, mDatas, itemLayoutId);
        mFolder = folder;
        mShowSelect = showSelect;
    }

    @Override
    public void convert(ViewHolder holder, final String item) {

        // Resets both images first because holders are reused. Without this, a cell would show the
        // previous cell's picture and mark until the load and the state check below run.
        holder.setImageResource(R.id.id_item_image, R.mipmap.bg_four);
        holder.setImageResource(R.id.id_item_select, R.mipmap.picture_unselected);

        // Captured once per bind, and the click handlers use this value, so they report the
        // position the cell had when last bound.
        final int position = holder.getPosition();

        final String imagePath = mFolder + "/" + item;
        // 加载图片

        holder.setImageUrl(R.id.id_item_image, imagePath);

        final ImageView imageView = holder.getView(R.id.id_item_image);
        final ImageView selectView = holder.getView(R.id.id_item_select);
        if (mShowSelect) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }

        // Square-ish cells three to a row: a 1080 px wide screen gives an image height of 360 px.
        imageView.getLayoutParams().height = ViewUtils.getScreenWidth(mContext) / 3;

        imageView.setColorFilter(null);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than 5 already chosen means the limit of 6 is reached. At the limit a
                // chosen image can still be cleared, and a new one is refused with a toast. Below
                // the limit a tap toggles: with 3 chosen, tapping an unchosen image makes 4 and
                // dims it with a translucent black filter.
                if (selectedImages.size() > 5) {
                    if (selectedImages.contains(imagePath)) {
                        SelectImgActivity.checkedMap.put(position, false);
                        selectedImages.remove(imagePath);
                        selectView.setImageResource(R.mipmap.picture_unselected);
                        imageView.setColorFilter(null);
                    } else {
                        ToastSingleton.getSingleton().showToast("超过限制的6张数...");
                    }
                } else {
                    if (selectedImages.contains(imagePath)) {
                        SelectImgActivity.checkedMap.put(position, false);
                        selectedImages.remove(imagePath);
                        selectView.setImageResource(R.mipmap.picture_unselected);
                        imageView.setColorFilter(null);
                    } else {
                        SelectImgActivity.checkedMap.put(position, true);
                        selectedImages.add(imagePath);
                        selectView.setImageResource(R.mipmap.pictures_selected);
                        imageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }

                if (mListener != null)

                    mListener.onSelectedCountChanged(selectedImages.size());

            }

        });

        // Restores the mark and the dimming from the shared list, so a recycled cell shows whether
        // this path is chosen.
        if (selectedImages.contains(mFolder + "/" + item)) {
            selectView.setImageResource(R.mipmap.pictures_selected);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            selectView.setImageResource(R.mipmap.picture_unselected);
            imageView.setColorFilter(null);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onImageClick(position, mFolder, item);
            }
        });
    }

    public void setOnSelectChangeListener(OnSelectChangeListener mListener) {
        this.mListener = mListener;
    }
}
