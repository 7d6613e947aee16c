/*
 * Hosts the CommentFragment declared in the layout and passes it the "FilmId" extra (0 when
 * missing), so it loads and shows that film's comments under an all-comments title.
 */
package com.zendara.cinema.core.activity;

import android.os.Bundle;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.fragment.CommentFragment;

public class FilmCommentActivity extends BaseActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_film_comment);
        String filmname = getIntent().getStringExtra("FilmName");
        int mFilmId = getIntent().getIntExtra("FilmId", 0);
        setTopBarTitle("全部评论");
        CommentFragment fragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        fragment.setFilmIdAndRefresh(mFilmId);
    }

}
