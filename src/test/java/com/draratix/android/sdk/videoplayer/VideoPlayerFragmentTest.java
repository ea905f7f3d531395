/*
 * Hosts VideoPlayerFragment in a plain FragmentActivity with a recording presenter wired both
 * ways, then drives it. The root view's children are read by position as the video view, the close
 * label and the countdown controller. Playback, pause and resume, taps on the root, the close
 * label, completion and error are checked through the sequence of presenter calls and whether the
 * activity is finishing.
 */
package com.draratix.android.sdk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {
    private static final String URL = "https://ads.example.com/video.mp4";

    /** A presenter as the ad network hands one in: it records each request and passes it to the view. */
    static class Presenter implements VideoPlayerContract.a {
        /**
         * Each presenter request in the order received, as short entries such as play 0 or pause.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Must be set before the fragment calls in, or every forwarding method throws
         * NullPointerException; host() sets it before committing.
         */
        VideoPlayerContract.b view;

        public void exitVideoPlayer() { calls.add("exit"); view.exitVideoPlayer(); }
        public void setVideoControllerVisible() { calls.add("show"); view.setVideoControllerVisible(); }
        public void setVideoControllerInvisible() { calls.add("hide"); view.setVideoControllerInvisible(); }
        public void playVideo(int at) { calls.add("play " + at); view.startVideoPlayer(at); }
        public void pauseVideo() { calls.add("pause"); view.pauseVideoPlayer(); }
    }

    private final Presenter presenter = new Presenter();
    private ActivityController<FragmentActivity> controller;
    private ViewGroup root;

    /**
     * Builds a new activity on each call and overwrites controller and root, so later assertions
     * look at the latest host. commitNow runs the fragment up to view creation synchronously,
     * which is why getView is non-null right after.
     */
    private VideoPlayerFragment host() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        VideoPlayerFragment fragment = VideoPlayerFragment.newInstance(URL);
        fragment.setPresenter((Object) presenter);
        presenter.view = fragment;
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        root = (ViewGroup) fragment.getView();
        return fragment;
    }

    @Test
    public void playsPausesResumesTogglesControllerAndCloses() {
        VideoPlayerFragment fragment = host();
        VideoView video = (VideoView) root.getChildAt(0);
        ShadowVideoView shadowVideo = shadowOf(video);
        TextView close = (TextView) root.getChildAt(1);
        View videoController = root.getChildAt(2);
        assertEquals(URL, shadowVideo.getVideoURIString());
        assertEquals("Close", close.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.INVISIBLE, videoController.getVisibility());
        // Creating the view already asked the presenter to play from position 0.
        assertEquals("[play 0]", presenter.calls.toString());
        assertTrue(video.isPlaying());

        // The countdown shows remaining time as minutes:seconds: a duration of 30000 ms minus a
        // position of 12000 ms leaves 18000 ms, shown as 0:18.
        shadowVideo.setDuration(30000);
        video.seekTo(12000);
        fragment.updateCountDownTimer();
        assertEquals("0:18", ((TextView) videoController).getText().toString());

        // Pausing the activity asks the presenter to pause, and resuming asks it to play from the
        // saved 12000 ms rather than from the start.
        controller.pause();
        controller.resume();
        assertEquals("[play 0, pause, play 12000]", presenter.calls.toString());
        assertEquals(12000, video.getCurrentPosition());

        // Each tap on the root flips the controller's visibility through the presenter's show or
        // hide request.
        root.performClick();
        assertEquals(View.VISIBLE, videoController.getVisibility());
        root.performClick();
        assertEquals(View.INVISIBLE, videoController.getVisibility());

        close.performClick();
        assertEquals("[play 0, pause, play 12000, show, hide, exit]", presenter.calls.toString());
        assertTrue(controller.get().isFinishing());
    }

    /**
     * host() runs twice with the same presenter, so its calls pile up into two play 0 entries
     * while controller and root switch to the second activity. onError returning true marks the
     * error as handled instead of leaving it to the VideoView's default handling.
     */
    @Test
    public void completionOrErrorFinishesTheActivity() {
        host();
        shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertTrue(controller.get().isFinishing());

        host();
        assertTrue(shadowOf((VideoView) root.getChildAt(0)).getOnErrorListener().onError(null, 1, 0));
        assertTrue(controller.get().isFinishing());
        assertEquals("[play 0, play 0]", presenter.calls.toString());
    }
}
