package com.draratix.android.sdk.videoplayer;

/**
 * The video player's contract: the presenter {@link a} drives the player, and the view {@link b}
 * (the fragment) plays, pauses, shows the controller and exits when the presenter asks.
 */
public interface VideoPlayerContract {

    /** The presenter, handed in by the ad network that shows the player. */
    interface a {
        /**
         * The presenter's calls mirror the view's, one for one.
         */
        void exitVideoPlayer();

        void setVideoControllerVisible();

        void setVideoControllerInvisible();

        /**
         * Resumes from stopPosition, the same value the view's startVideoPlayer takes.
         */
        void playVideo(int stopPosition);

        void pauseVideo();
    }

    /** The view; the presenter is untyped here. */
    interface b {
        void updateCountDownTimer();

        void startVideoPlayer(int stopPosition);

        void pauseVideoPlayer();

        void exitVideoPlayer();

        void setVideoControllerVisible();

        void setVideoControllerInvisible();

        /**
         * Typed as Object, so a caller must cast it to the presenter type it expects.
         */
        Object getPresenter();

        void setPresenter(Object presenter);
    }
}
