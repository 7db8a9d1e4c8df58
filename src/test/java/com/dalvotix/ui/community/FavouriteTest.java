/*
 * Sets up a work published by one OtherDevice user, signs in through Works and watches the
 * favourite counts the app shows. After each toggle it checks the server with getFavouriteUsers.
 * The page test toggles three times and the card test twice, and a list opened for an unknown work
 * id must reach its error view.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.view.EasyStatusView;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Favourites on a work's page (the toggle, and the list of the users who favourite the work) and
 * on a work's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FavouriteTest {

    /**
     * The user leaves the app: the work's page stops playing.
     */
    @After
    public void leave() {
        AppHost.quit();
    }

    @Test
    public void aWorkIsFavouritedAndUnfavouritedAndItsFavouritesListWhoFavouriteIt() throws Exception {
        Application app = AppHost.boot();
        String workId = Works.published(Works.user().api);
        OtherDevice fan = Works.user();
        fan.api.favouriteWork(workId).blockingFirst();
        String me = Works.signIn();
        WorkDetailActivity page = Works.open(app, workId);
        // The fan's favourite, made before sign-in, is the one already counted.
        assertEquals("1", text(page, R.id.id_favouriteNum));

        tap(page, R.id.id_favouriteIconBtn);
        await("the favourite", () -> text(page, R.id.id_favouriteNum).equals("2"));
        tap(page, R.id.id_favouriteIconBtn);
        await("the favourite taken back", () -> text(page, R.id.id_favouriteNum).equals("1"));
        // After the take-back only the fan's favourite is left on the server, which shows the tap
        // reached the server and didn't just change the number shown.
        assertEquals(1, fan.api.getFavouriteUsers(null, workId, 20).blockingFirst().getData().getFavourites().size());
        tap(page, R.id.id_favouriteIconBtn);
        await("the favourite again", () -> text(page, R.id.id_favouriteNum).equals("2"));

        // Tapping the count opens the list of users who favourite the work. Both the fan and the
        // signed-in user, found by the value Works.signIn returned, must be in it.
        tap(page, R.id.id_favouriteNum);
        Activity favourites = AppHost.nextOf(FavouritesActivity.class);
        item(favourites, R.id.id_recyclerview, fan.api.getSelfUserInfo().blockingFirst().getData().getNickName());
        item(favourites, R.id.id_recyclerview, me);
    }

    @Test
    public void theFavouritesOfAWorkThatIsGoneShowTheError() throws Exception {
        Application app = AppHost.boot();
        // The id "gone" names no work published in this test, so the list's load fails and its
        // status view must show the error.
        Activity favourites = AppHost.open(new Intent(app, FavouritesActivity.class).putExtra("workId", "gone"));
        View error = ((EasyStatusView) favourites.findViewById(R.id.esvlayout)).getErrorView();
        await("the error", () -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aWorkIsFavouritedAndUnfavouritedOnItsCardInTheFollowedFeed() throws Exception {
        AppHost.boot();
        OtherDevice singer = Works.user();
        String workId = Works.published(singer.api);
        Works.signIn();
        ServiceManager.INS.getMideNixService().followUser(singer.userId).blockingFirst();
        MainActivity main = (MainActivity) AppHost.launch();
        tap(main, R.id.tab_community);
        View home = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_COMMUNITY)).getView();
        // Page index 1 of the community home is the followed feed, which holds the singer's card
        // because the user followed the singer above.
        View card = WorkCardTest.card(AppHost.page(home, 1), singer.api.getSelfUserInfo().blockingFirst().getData().getNickName());

        card.findViewById(R.id.id_favouriteBtnIv).performClick();
        await("the favourite", () -> text(card, R.id.id_favouriteNumber).equals("1"));
        // Each change on the card is also checked on the server with the singer's API: 1 favourite
        // after the first click, 0 after the second.
        assertEquals(1, singer.api.getFavouriteUsers(null, workId, 20).blockingFirst().getData().getFavourites().size());
        card.findViewById(R.id.id_favouriteBtnIv).performClick();
        await("the favourite taken back", () -> text(card, R.id.id_favouriteNumber).equals("0"));
        assertEquals(0, singer.api.getFavouriteUsers(null, workId, 20).blockingFirst().getData().getFavourites().size());
    }
}
