/*
 * Loads the upcoming-films list and shows it in a vertical RecyclerView, flattening each
 * release-date group into one header entry followed by that group's films. FilmAdapter binds film
 * rows and header rows from that single list and tells them apart by whether an entry has a name.
 */
package com.zendara.cinema.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.adapter.ViewHolder;
import com.zendara.cinema.core.modle.WillPlayBean;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {
    private ProgressView progressView;
    private RecyclerView recyclerView;
    /**
     * This flat list is shared with FilmAdapter, and header entries and films sit in it in display
     * order.
     */
    private List<WillPlayBean.FilmInfoBean> films = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        progressView = (ProgressView) findViewById(R.id.test_text);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.test_RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Only the first page of type 1 is requested, and the request is sent once, from onCreate.
        HttpUtils.get("https://api.cinema.example/api/index?type=1&page=1")
                .execute(new ResponseCallBack<List<WillPlayBean>>() {
                    @Override
                    public void success(List<WillPlayBean> response) {
                        handleWillPlayList(response);
                    }

                    private void handleWillPlayList(List<WillPlayBean> willPlayBeanList) {
                        // Each group adds one FilmInfoBean with no name that carries only the
                        // release date, then all of that group's films. Example: groups of 2 and 3
                        // films give 7 entries, with headers at positions 0 and 3.
                        for (int i = 0; i < willPlayBeanList.size(); i++) {
                            WillPlayBean.FilmInfoBean temp = new WillPlayBean.FilmInfoBean();
                            temp.setRelease_date(willPlayBeanList.get(i).getRelease_date());
                            films.add(temp);
                            films.addAll(willPlayBeanList.get(i).getFilm_info());
                        }
                        // The adapter is built only once the data has arrived, so the RecyclerView
                        // has no adapter until the request succeeds.
                        FilmAdapter adapter = new FilmAdapter(TestActivity.this,
                                films,
                                R.layout.item_willplay,
                                R.layout.item_willplay_section);
                        recyclerView.setAdapter(adapter);
                    }

                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error error) {
                    }
                });


    }

    /**
     * Uses two row layouts: bindItem fills film rows and bindSecondItem fills header rows, and
     * getContentType picks one of them for each position.
     */
    private class FilmAdapter extends HeaderFooterAdapter {
        private Context context;
        private List<WillPlayBean.FilmInfoBean> films;

        /**
         * Keeps the same list reference the activity filled, so adapter positions index straight
         * into that flattened list of headers and films.
         */
        public FilmAdapter(Context context, List<WillPlayBean.FilmInfoBean> films, int... itemLayoutIds) {
            super(films, itemLayoutIds);
            this.context = context;
            this.films = films;
        }

        @Override
        public void bindItem(ViewHolder holder, int position) {
            holder.setText(R.id.tv_willPlay_filmName, films.get(position).getName());
            holder.setText(R.id.tv_willPlay_filmInfo, films.get(position).getCategory());
            ImageView imageView = holder.findImageView(R.id.img_willPlay_filmIcon);
            GlideUtils.showImage(context, films.get(position).getCover(), imageView);
        }

        /**
         * Shows release_date on the inserted header entries.
         */
        @Override
        public void bindSecondItem(ViewHolder holder, int position) {
            holder.setText(R.id.tv_willPlay_section, films.get(position).getRelease_date());
        }

        @Override
        public int getContentType(int position) {
            // Type 1 marks the inserted headers, which carry no name; films carry their own
            // release_date too, so that cannot tell them apart.
            return films.get(position).getName() == null ? 1 : 0;
        }
    }
}
