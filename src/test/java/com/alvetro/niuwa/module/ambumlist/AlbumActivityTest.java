package com.alvetro.niuwa.module.ambumlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ViewModelProviders;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.disney.AlbumInfoFragment;
import com.alvetro.niuwa.module.disney.DisneyViewModel;
import com.alvetro.niuwa.module.disney.DisneyRoadMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album list from its deep link, with the seed's albums, left by its Back; an album's introduction shows the album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheListOfAlbums() {
        AlbumActivity screen = Learner.open(Learner.route("jlgl://album-list-c?source=home"));

        assertFalse(screen.isFinishing());
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "Niuniu's Friends"));
        // none of the album's lessons is owned before its item is bought
        assertTrue(Learner.shows(screen.getWindow().getDecorView(), "已拥有 0/2"));
        // the album's banner opens the album
        android.support.v7.widget.RecyclerView albums = screen.findViewById(R.id.recyclerView);
        OnScreen.tap(albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner));
        assertEquals(DisneyRoadMapActivity.class.getName(), Learner.started().getComponent().getClassName());

        // the top bar's Back leaves the list
        OnScreen.tap(((android.view.ViewGroup) screen.findViewById(R.id.topBarView)).getChildAt(0));
        assertTrue(screen.isFinishing());
    }

    /** The introduction shows the album's title, its lessons owned of all, and the purchase button's word. */
    @Test
    public void albumIntroductionShowsTheAlbum() {
        DisneyRoadMapActivity album = Learner.open(Learner.route("jlgl://album-c?albumid=a1"));
        OnScreen.tap(album.findViewById(R.id.album_intro));
        album.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();

        android.view.View intro = album.getSupportFragmentManager().findFragmentByTag(AlbumInfoFragment.TAG).getView();
        assertEquals("Niuniu's Friends", OnScreen.text((TextView) intro.findViewById(R.id.info_title)));
        DisneyViewModel model = ViewModelProviders.of(album).get(DisneyViewModel.class);
        assertEquals(2, model.getAll().get());
        assertEquals(model.getHas().get() + "/2", OnScreen.text((TextView) intro.findViewById(R.id.info_progress)));
        // the album is not bought: its button offers the purchase
        assertEquals("Buy this album", OnScreen.text((TextView) intro.findViewById(R.id.btn_purchase)));
    }
}
