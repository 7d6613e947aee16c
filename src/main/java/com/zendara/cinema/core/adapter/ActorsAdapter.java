/*
 * Fills each actor row with a cover image loaded through GlideUtils, plus the actor's name and
 * role.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.FilmDetailBean;
import com.zendara.cinema.core.utils.GlideUtils;

import java.util.List;

/*
* 影人信息
* */
public class ActorsAdapter extends HeaderFooterAdapter {
    /**
     * Same list handed to the superclass, so the data position that bindItem receives indexes it
     * directly, and items added through addItems appear here too.
     */
    private List<FilmDetailBean.TeamBean.ActorsBean> actors;
    private Context context;

    public ActorsAdapter(Context context, List<FilmDetailBean.TeamBean.ActorsBean> items, int layoutId) {
        super(items, layoutId);
        this.actors = items;
        this.context = context;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView ivActor = holder.findImageView(R.id.img_filmComment_actorIcon);
        GlideUtils.showImage(context, actors.get(position).getCover(), ivActor);
        holder.setText(R.id.img_filmComment_actorName, actors.get(position).getActor_name());
        holder.setText(R.id.img_filmComment_actorInfo, actors.get(position).getRole());
    }
}
