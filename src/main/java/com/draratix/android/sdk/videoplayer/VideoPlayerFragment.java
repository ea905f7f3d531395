package com.draratix.android.sdk.videoplayer;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draratix.android.sdk.graphics.DraraTixCloseButton;
import com.draratix.android.sdk.graphics.DraraTixVideoController;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.DraraTixVideoBridge;
import com.safedk.android.utils.Logger;

/**
 * VideoPlayerFragment is a UI component that is responsible for playing a video at a given url in response to calls from
 * its presenter.
 */

public class VideoPlayerFragment extends Fragment implements VideoPlayerContract.b {
    /**
     * The view fields are created only in onCreateView, so they are null before that and on the
     * disabled path, where a placeholder view is returned instead.
     */
    private VideoView videoView;
    private DraraTixCloseButton closeButton;
    private DraraTixVideoController videoController;

    /**
     * Set through either setPresenter overload. onResume, onPause and the click listeners use it,
     * so it must be assigned before any of them runs.
     */
    private VideoPlayerContract.a presenter;

    // Generated once per class load; stays 0 when the SDK is disabled
    private static int layoutId;

    static {
        layoutId = 0;
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.draratix")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.draratix", "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;-><clinit>()V");
            // Because layoutId is static, every instance of this fragment gives its root layout
            // the same generated ID.
            layoutId = Utils.generateViewIdCompat();
            stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;-><clinit>()V");
        }
    }

    /**
     * Read from the "URL" argument in onCreate and parsed into a Uri in onViewCreated, so onCreate
     * must run first.
     */
    private String url;

    /**
     * Playback position in milliseconds captured by pauseVideoPlayer. It starts at 0, so the first
     * onResume asks the presenter to play from the beginning.
     */
    private int resumePosition;

    /**
     * Delegates to the private constructor, which starts the construction measurement. The stop
     * call here runs after it, so the start and stop calls for the constructor key stay paired.
     */
    public VideoPlayerFragment() {
        this(StartTimeStats.getInstance());
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;-><init>()V");
    }

    // Starts the construction measurement that the public constructor stops
    private VideoPlayerFragment(StartTimeStats stats) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;-><init>()V");
        // The package and the signature are joined by a '|' into the single key argument.
        DexBridge.startMeasureIfSDKEnabled("com.draratix|Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;-><init>()V");
    }

    /**
     * @param url source of the video to be played
     * @return a new instance of VideoPlayerFragment
     */

    public static VideoPlayerFragment newInstance(String url) {
        // The returned fragment carries the URL in its arguments bundle, and onCreate later reads
        // it from there. Fragments built any other way have no such argument.
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->newInstance(Ljava/lang/String;)Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            // When the SDK is disabled, the caller gets whatever generateEmptyObject produces for
            // this type rather than a configured fragment.
            return (VideoPlayerFragment) DexBridge.generateEmptyObject("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->newInstance(Ljava/lang/String;)Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;");
        Bundle args = new Bundle();
        // The key "URL" must match the one read back in onCreate.
        args.putString("URL", url);
        VideoPlayerFragment fragment = new VideoPlayerFragment();

        if (fragment != null) {
            fragment.setArguments(args);
        }

        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->newInstance(Ljava/lang/String;)Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;");
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Apart from the measurement wrapper, this only defers to the base implementation.
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onActivityCreated(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onActivityCreated(Landroid/os/Bundle;)V");
        super.onActivityCreated(savedInstanceState);
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onActivityCreated(Landroid/os/Bundle;)V");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
        super.onConfigurationChanged(newConfig);
        // Recomputes the controller's layout params from the current activity, so its placement
        // follows the new configuration without rebuilding the view tree.
        videoController.setLayoutParams(DraraTixVideoController.getVideoControllerLayout(getActivity()));
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onCreate(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            super.onCreate(savedInstanceState);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onCreate(Landroid/os/Bundle;)V");
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance. Without them, getArguments() returns null and
        // this line throws.
        url = getArguments().getString("URL");
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onCreate(Landroid/os/Bundle;)V");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onCreateView(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            // On the disabled path a non-null but GONE view is returned, so the host still
            // receives a view that takes no space.
            View sinkView = new View(getActivity());
            sinkView.setVisibility(View.GONE);
            return sinkView;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onCreateView(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;");
        // The whole player is built in code. The root gets the shared static layoutId and is
        // returned as the fragment's view.
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setId(layoutId);
        RelativeLayout.LayoutParams videoViewLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        videoViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The VideoView, close button and controller are all created with the application context
        // rather than the activity.
        videoView = new VideoView(getContext().getApplicationContext());
        rootView.addView(videoView, videoViewLayout);

        closeButton = new DraraTixCloseButton(getContext().getApplicationContext(), true);

        // The remaining view setup must run on the main thread, and this assertion checks that
        // before continuing.
        Utils.assertRunningOnMainThread();
        RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The close button sits 8 dp from the top and right edges. The dp values are converted to
        // pixels for the current display.
        closeButtonLayout.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, getContext()),
                DraraTixViewUtilities.convertDpToPixel(8, getContext()), 0);
        rootView.addView(closeButton, closeButtonLayout);

        videoController = new DraraTixVideoController(getContext().getApplicationContext(), false);
        // The controller gets its own freshly generated ID, separate from the shared root ID.
        videoController.setId(Utils.generateViewIdCompat());
        // Starts hidden. The root click listener, through the presenter, toggles it between
        // VISIBLE and INVISIBLE.
        videoController.setVisibility(View.INVISIBLE);
        rootView.addView(
                videoController,
                DraraTixVideoController.getVideoControllerLayout(getActivity())
        );

        // A tap anywhere on the root that no child consumes toggles the controller overlay.
        rootView.setOnClickListener(new RootViewOnClickListener());

        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onCreateView(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onViewCreated(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onViewCreated(Landroid/view/View;Landroid/os/Bundle;)V");
        // Listeners are attached before the URI is set, so errors or completion from this source
        // reach them. Both listeners end by finishing the host activity.
        videoView.setOnCompletionListener(new DraraTixOnCompletionListener());

        videoView.setOnErrorListener(new DraraTixOnErrorListener());

        // This only loads the source. Playback is started later through startVideoPlayer, and
        // onResume asks the presenter to play.
        videoView.setVideoURI(Uri.parse(url));

        // The close button goes through presenter.exitVideoPlayer instead of finishing the
        // activity directly, so the presenter handles the exit.
        closeButton.setOnClickListener(new ExitButtonClickListener());
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onViewCreated(Landroid/view/View;Landroid/os/Bundle;)V");
    }

// ------------------------------------- Contract -------------------------------------

    @Override
    public void updateCountDownTimer() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->updateCountDownTimer()V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->updateCountDownTimer()V");
        // Passes the remaining time in milliseconds. For example, a duration of 30000 and a
        // position of 12000 give 18000.
        videoController.updateDurationWidget(videoView.getDuration() - videoView.getCurrentPosition());
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->updateCountDownTimer()V");
    }

    @Override
    public void startVideoPlayer(int stopPosition) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->startVideoPlayer(I)V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->startVideoPlayer(I)V");
        // The seek comes before playback starts, so playback continues from stopPosition, such as
        // the resumePosition saved by pauseVideoPlayer.
        videoView.requestFocus();
        videoView.seekTo(stopPosition);
        DraraTixVideoBridge.VideoViewPlay(videoView);
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->startVideoPlayer(I)V");
    }

    @Override
    public void pauseVideoPlayer() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->pauseVideoPlayer()V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->pauseVideoPlayer()V");
        // The position is read before pausing, so that onResume can pass it to presenter.playVideo
        // and playback can continue from the same point.
        resumePosition = videoView.getCurrentPosition();
        videoView.pause();
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->pauseVideoPlayer()V");
    }

    @Override
    public void exitVideoPlayer() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->exitVideoPlayer()V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->exitVideoPlayer()V");
        // Closes the player by finishing the hosting activity. The error and completion listeners
        // call this method directly.
        getActivity().finish();
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->exitVideoPlayer()V");
    }

    @Override
    public void setVideoControllerVisible() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setVideoControllerVisible()V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setVideoControllerVisible()V");
        // Only the visibility changes. The root click listener reads it to decide which presenter
        // call to make next.
        videoController.setVisibility(View.VISIBLE);
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setVideoControllerVisible()V");
    }

    @Override
    public void setVideoControllerInvisible() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setVideoControllerInvisible()V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setVideoControllerInvisible()V");
        videoController.setVisibility(View.INVISIBLE);
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setVideoControllerInvisible()V");
    }

    @Override
    public Object getPresenter() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->getPresenter()Ljava/lang/Object;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            // When the SDK is disabled, this returns generateEmptyObject's result, while
            // getTypedPresenter returns null in the same case.
            return DexBridge.generateEmptyObject("Ljava/lang/Object;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->getPresenter()Ljava/lang/Object;");
        // Routes through getTypedPresenter, so that method's SDK check and measurement also run.
        Object result = getTypedPresenter();
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->getPresenter()Ljava/lang/Object;");
        return result;
    }

    /**
     * The typed overload holds the actual assignment. The Object overload from the contract casts
     * its argument and calls this one.
     */
    public void setPresenter(@NonNull VideoPlayerContract.a presenter) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setPresenter(Lcom/draratix/android/sdk/videoplayer/VideoPlayerContract$a;)V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setPresenter(Lcom/draratix/android/sdk/videoplayer/VideoPlayerContract$a;)V");
        this.presenter = presenter;
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setPresenter(Lcom/draratix/android/sdk/videoplayer/VideoPlayerContract$a;)V");
    }

    public VideoPlayerContract.a getTypedPresenter() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->getPresenter()Lcom/draratix/android/sdk/videoplayer/VideoPlayerContract$a;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            // Returns null when the SDK is disabled, whatever presenter was stored earlier.
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->getPresenter()Lcom/draratix/android/sdk/videoplayer/VideoPlayerContract$a;");
        VideoPlayerContract.a result = presenter;
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->getPresenter()Lcom/draratix/android/sdk/videoplayer/VideoPlayerContract$a;");
        return result;
    }

    /**
     * An argument that does not implement VideoPlayerContract.a fails the cast below with
     * ClassCastException, and no presenter is stored.
     */
    @Override
    public void setPresenter(@NonNull Object presenter) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setPresenter(Ljava/lang/Object;)V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setPresenter(Ljava/lang/Object;)V");
        // The contract interface is generic, so the typed overload is reached through a cast
        setPresenter((VideoPlayerContract.a) presenter);
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->setPresenter(Ljava/lang/Object;)V");
    }

    private class ExitButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The exit goes through the presenter, which is expected to call back into this
            // fragment's exitVideoPlayer.
            presenter.exitVideoPlayer();
        }
    }

    private class DraraTixOnErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Any playback error ends the player by finishing the activity. No retry or message is
            // shown.
            exitVideoPlayer();
            // Returning true marks the error as handled, so MediaPlayer does not also invoke the
            // completion listener and exit a second time.
            return true;
        }
    }

    private class DraraTixOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Reaching the end of the video closes the player the same way an error does.
            exitVideoPlayer();
        }
    }

    private class RootViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The choice depends on the controller's current visibility. The presenter is asked
            // for the opposite state, and it in turn calls the matching visibility setter.
            if (videoController.getVisibility() == View.VISIBLE) {
                presenter.setVideoControllerInvisible();
            } else {
                presenter.setVideoControllerVisible();
            }
        }
    }

    @Override
    public void onResume() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onResume()V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            super.onResume();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix", "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onResume()V");
        super.onResume();

        // The null check covers a resume before onCreateView has built the player. The isPlaying
        // check stops a second play request when playback is already running.
        if (videoView != null && !videoView.isPlaying()) {
            // Passes the position saved at the last pause, or 0 on first resume, so playback
            // continues rather than restarting.
            presenter.playVideo(resumePosition);
        }
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onResume()V");
    }

    @Override
    public void onPause() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onPause()V");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            super.onPause();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.draratix", "Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onPause()V");
        // The presenter is asked to pause only while the video is playing, so resumePosition is
        // updated only when there was playback to save.
        if (videoView.isPlaying()) {
            presenter.pauseVideo();
        }

        // The base onPause runs after the pause request, so the position is captured while the
        // fragment is still in its resumed state.
        super.onPause();
        stats.stopMeasure("Lcom/draratix/android/sdk/videoplayer/VideoPlayerFragment;->onPause()V");
    }
}
