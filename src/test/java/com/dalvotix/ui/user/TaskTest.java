/*
 * Drives the app through its task screens and also calls the server's task API directly, checking
 * coin totals both on screen and on the server. The first test pays the check-in, an invite and a
 * comment through the UI. The second lists the Facebook friends of a signed-in user who have
 * accounts here. The third checks the award rules through the API alone. Each test signs in its
 * own number, so the coin totals stay apart, and the days helper turns a task's recent days into
 * one string for comparison.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.back;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.reply;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.started;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static com.dalvotix.AppHost.tapText;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.TaskList;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.community.Works;
import com.karaoke.boomsing.R;
import com.telnovel.tudcsdk.login.FacebookSignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import server.LocalServer;

/**
 * The daily tasks: the check-in dialog of the community tab, the task screen, the invites and a
 * comment, each paying its coins once on the server; and the user's Facebook friends here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TaskTest {

    @Test
    public void theCheckInAnInviteAndACommentEachPayTheirCoinsOnce() throws Exception {
        Application app = boot();
        // The work is published from a second device before signing in, so the comment later goes
        // on another singer's work.
        String workId = Works.published(new OtherDevice("8040000205", "task-singer").api);
        signIn("8040000201", "task-first");
        ApiService api = ServiceManager.INS.getMideNixService();
        // Asked to pay the comment before one is made, the server answers 10301, and the totals
        // below show that nothing was paid.
        assertEquals(10301, api.awardDailyTask("comment", "daily_task_d_comment").blockingFirst().getCode());
        Activity main = launch();
        tap(main, R.id.tab_community);
        // Collecting Day 1 in the check-in dialog pays 5 coins, the total awaited on the task
        // screen.
        tapInDialog("Day 1", R.id.collect);
        tap(main, R.id.id_taskIv);
        Activity tasks = next();
        await("the check-in paid", () -> text(tasks, R.id.coins).equals("5")
                && says(tasks.getWindow().getDecorView(), tasks.getString(R.string.sp_checked_in)));
        RecyclerView list = tasks.findViewById(R.id.task_list);
        // Row 4 is the invite task; scrolling first puts its button on screen so tapText can find
        // it.
        list.scrollToPosition(4);
        tapText(tasks, tasks.getString(R.string.sp_invite));
        Activity invite = next();
        tap(invite, R.id.link_box);
        // The invite counts as done once the server lists task 4 with status 2, and only then is
        // it collected.
        await("the invite reported", () -> api.getTaskList(false).blockingFirst().getData().getTasks().get(4).getStatus() == 2);
        invite.finish();
        back(tasks);
        // Scrolled again after coming back so row 4 is on screen for the tap.
        list.scrollToPosition(4);
        tapText(tasks, tasks.getString(R.string.sp_collect));
        // 20 is the check-in's 5 plus 15 for the invite.
        await("the invite paid", () -> text(tasks, R.id.coins).equals("20")
                && says(tasks.getWindow().getDecorView(), tasks.getString(R.string.sp_done)));

        Activity page = Works.open(app, workId);
        Works.comment(page, "Lovely");
        // The comment is found in the work's list before leaving the page, so it was posted before
        // the collect below.
        item(page, R.id.id_recyclerview, "Lovely");
        page.finish();
        back(tasks);
        // Row 3 is the comment task; collecting it adds 5, taking the total from 20 to 25.
        list.scrollToPosition(3);
        tapText(tasks, tasks.getString(R.string.sp_collect));
        await("the comment paid", () -> text(tasks, R.id.coins).equals("25"));
        // A second award for the same comment answers 10302 and pays nothing more.
        assertEquals(10302, api.awardDailyTask("comment", "daily_task_d_comment").blockingFirst().getCode());

        // The session's user and the server's profile must both hold the 25 coins.
        assertEquals(25, UserSession.getInstance().getUser().getGold());
        assertEquals(25, api.getSelfUserInfo().blockingFirst().getData().getGold());
    }

    @Test
    public void theUsersFacebookFriendsWhoSingHereAreListedWithTheirNamesThere() throws Exception {
        boot();
        ApiService api = ServiceManager.INS.getMideNixService();
        // The friend's account is made through a Facebook login with token fb-8040000204 and named
        // task-friend, before the test user signs in.
        api.thirdPartyLogin("facebook", Collections.singletonMap("userAccessToken", "fb-8040000204")).blockingFirst();
        api.completeUserInfo(null, "task-friend").blockingFirst();
        // Ann has two Facebook friends: Bob, whose id has an account here, and Carl, whose id has
        // none.
        LocalServer.befriendOnFacebook("fb-8040000203", "Ann There", "fb-8040000204", "Bob There");
        LocalServer.befriendOnFacebook("fb-8040000203", "Ann There", "fb-elsewhere", "Carl There");
        signIn("8040000203", "task-facebook");
        Activity main = launch();
        tap(main, R.id.tab_community);
        // The check-in dialog is closed through its background without collecting, so it no longer
        // covers the friend button.
        tapInDialog("Day 1", R.id.background);
        tap(main, R.id.id_friendIv);
        Activity social = next();
        tap(social, R.id.facebook_auth);
        Intent login = started();
        // Answers the Facebook login screen with success for fb-8040000203, Ann's id, which links
        // it to this user.
        reply(social, login, Activity.RESULT_OK, FacebookSignInTest.facebookAllows(login, "1203", "fb-8040000203"));
        tapInDialog(social.getString(R.string.sp_facebook_associated), R.id.dialog_btn_positive);
        Activity friends = next();

        RecyclerView list = friends.findViewById(R.id.recycler_view);
        // Only Bob's row is expected, because Carl's id belongs to no account.
        await("the friends", () -> list.getChildCount() == 1);
        // The row shows the friend's name here, then their Facebook name.
        assertEquals("task-friend Bob There", text(friends, R.id.name) + " " + text(friends, R.id.facebook_name));
    }

    @Test
    public void aTaskPaysOnlyOnceAndOnlyWhenDone() throws Exception {
        boot();
        signIn("8040000202", "task-rules");
        ApiService api = ServiceManager.INS.getMideNixService();
        // The invite is not done yet, so paying it answers 10301.
        assertEquals(10301, api.awardDailyTask("invite", "daily_task_e_invite").blockingFirst().getCode());
        TaskList.Task checkIn = api.getTaskList(false).blockingFirst().getData().getTasks().get(0);
        // Task 0 is the check-in: day 1 pays 5 and day 2 pays 10, with status 1 before collecting.
        assertEquals("[1:5, 2:10] 1", days(checkIn) + " " + checkIn.getStatus());
        assertEquals(5, api.awardDailyTask("check-in", "daily_task_a_signup").blockingFirst().getData().getTotalCoins());
        // A second check-in award is refused with 10302.
        assertEquals(10302, api.awardDailyTask("check-in", "daily_task_a_signup").blockingFirst().getCode());
        // Two invites are reported, and after them the invite award pays, taking the total from 5
        // to 20.
        api.inviteDailyTask().blockingFirst();
        api.inviteDailyTask().blockingFirst();
        assertEquals(20, api.awardDailyTask("invite", "daily_task_e_invite").blockingFirst().getData().getTotalCoins());
        assertEquals(10302, api.awardDailyTask("invite", "daily_task_e_invite").blockingFirst().getCode());
        // After collecting, the check-in's status is 3.
        assertEquals(3, api.getTaskList(false).blockingFirst().getData().getTasks().get(0).getStatus());
        // The gold equals the last total: 5 from the check-in plus 15 from the invite.
        assertEquals(20, api.getSelfUserInfo().blockingFirst().getData().getGold());
    }

    /**
     * Writes each recent day as day:value, separated by commas and closed with a bracket, for
     * example [1:5, 2:10]. The opening bracket is written with the first day, so it appears only
     * when there is at least one day.
     */
    private static String days(TaskList.Task task) {
        StringBuilder days = new StringBuilder();
        for (TaskList.Day day : task.getRecentDays()) {
            days.append(days.length() == 0 ? "[" : ", ").append(day.getDay()).append(':').append(day.getValue());
        }
        return days.append(']').toString();
    }
}
