/*
 * Robolectric tests of app start-up: the splash then the main screen on a repeat start, the guide
 * on a first start, the bottom tabs with and without a login token, and pressing Back twice to
 * exit. Each test starts the test API server first. Helpers find the visible BaseFragment in
 * MainActivity and send a touch pair to a view.
 */
package com.selmerix.cmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.BaseFragment;
import com.selmerix.cmarket.fragment.main.HomeFragment;
import com.selmerix.cmarket.fragment.main.MineFragment;
import com.selmerix.cmarket.tools.LocalStroage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** J1-J4: splash, first-run guide, bottom tabs, double back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Returns the first BaseFragment that is not hidden, which is the tab currently shown, or null
     * when there is none.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && !f.isHidden()) return f;
        }
        return null;
    }

    /**
     * Both events share one timestamp and position, so the pair counts as a quick tap inside the
     * view.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void secondStartShowsSplashThenMainOnHomeTab() {
        // Storing "1.0", the version the app records on a first start (see the next test), marks
        // this as a repeat start, so no screen is started until the splash delay passes.
        LocalStroage.setLocalVersion(RuntimeEnvironment.getApplication(), "1.0");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(null, shadowOf(launch).getNextStartedActivity());

        // Advances the main looper's clock by two seconds so the splash delay runs out.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void firstStartShowsGuideWhoseLastPageLeadsToMain() {
        // With no stored version, the next screen is the guide, and the launch activity has
        // already recorded the version.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0", LocalStroage.getLocalVersion(launch));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the third and last page without animation, then lets the looper settle so that
        // page's fragment and enter button exist.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mineTabAsksForLoginWithoutTokenAndShowsMineWithOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a token, the Mine tab opens the login screen and the Home tab stays shown.
        tap(main.findViewById(R.id.btm_rv03));
        assertEquals(LoginorRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof HomeFragment);

        // login stores a token in app storage, so the same tap now shows MineFragment.
        TestServer.login("13900000001");
        tap(main.findViewById(R.id.btm_rv03));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof MineFragment);
        tap(main.findViewById(R.id.btm_rv01));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void doubleBackClosesTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first Back only shows the hint toast; the second, pressed right after, finishes the
        // activity.
        main.onBackPressed();
        assertEquals("双击退出应用", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Destroying the activity must leave no BaseFragment in its fragment manager, which the
        // loop below checks.
        controller.pause().stop().destroy();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertTrue(!(f instanceof BaseFragment));
        }
    }
}
