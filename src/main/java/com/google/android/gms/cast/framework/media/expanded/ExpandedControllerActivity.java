/*
 * Shows a full-screen controller for the current Cast session and closes itself when that session
 * or its media goes away. onCreate reads drawables and button types from the theme and a styled
 * attribute set. It binds the artwork, progress, seek, volume, time, live and button views to one
 * UIMediaController, and lays a ProgressView over the seek bar. The session listener is registered
 * only between onResume and onPause and finishes the activity when the session ends, while the
 * remote listener refreshes the device name, toolbar title and live-stream panel. The finishOnIdle
 * flag, set in onResume and cleared on the first status with media, decides whether a status
 * without media closes the screen.
 */
package com.google.android.gms.cast.framework.media.expanded;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaDetails;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.internal.ImageLoader;
import com.google.android.gms.internal.ProgressView;
import com.google.android.gms.internal.SeekBarBinder;

public class ExpandedControllerActivity extends AppCompatActivity {
    /**
     * True while no media session has been seen since the last onResume; while it holds, a status
     * update without media leaves the activity open instead of finishing it.
     */
    private boolean finishOnIdle;
    private @DrawableRes int selectableBackgroundRes;
    private @ColorRes int accentColorRes;
    private @DrawableRes int progressDrawableRes;
    private @DrawableRes int thumbDrawableRes;
    private @DrawableRes int playDrawableRes;
    private @DrawableRes int idleDrawableRes;
    private @DrawableRes int stopDrawableRes;
    private @DrawableRes int skipNextRes;
    private @DrawableRes int skipPrevRes;
    private @DrawableRes int forwardRes;
    private @DrawableRes int rewindRes;
    private @DrawableRes
    int actionRes;
    private @DrawableRes int actionAltRes;
    private int styleRes;

    private SessionManager sessionManager;
    private View metadataContainer;
    ImageView albumArtView;
    private TextView artistView;
    TextView titleView;
    private ImageView artworkView;
    private ImageView blurredArtworkView;
    private UIMediaController mediaController;
    private ProgressView progressView;
    private TextView deviceNameView;
    private ImageLoader imageLoader;
    private SeekBar seekBar;
    /**
     * One control id per configurable slot, read from the style's button array or defaulting to
     * four R.id.none entries; index i drives button(i+1).
     */
    private int[] buttonTypes;
    /**
     * Holds the four configurable slot views in order button1 to button4; the play/pause button in
     * the middle is not among them.
     */
    private ImageView[] buttonViews = new ImageView[4];
    /**
     * Each listener is created once per activity, so the same instance can be added and later
     * removed, or set on the controller and later cleared.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionListener();
    private final RemoteMediaClient.Listener remoteListener = new RemoteListener();

    /**
     * Builds a two-state tint from the theme's activated control color: enabled views get the
     * color as is, and any other state gets it with alpha scaled by the disabledAlpha dimension.
     * ColorStateList picks the first matching state set, so the enabled entry must come first. For
     * example, a base alpha of 255 with disabledAlpha 0.5 gives (int)(0.5 * 255) = 127 for the
     * disabled color, with red, green and blue unchanged.
     */
    private final ColorStateList createTintList() {
        int base = getResources().getColor(accentColorRes);
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.disabledAlpha, value, true);
        int[] tintColors =
                {base, Color.argb((int) (value.getFloat() * Color.alpha(base)),
                        Color.red(base), Color.green(base), Color.blue(base))};
        return new ColorStateList(new int [][] {{android.R.attr.state_enabled},
                {-android.R.attr.state_enabled}}, tintColors);
    }

    /**
     * Attempts to bind a button with the {@code viewId} in the inflated {@code castControllerView}
     * to the button's type defined by {@code buttonType}.
     */
    private final void bindButton(View castControllerView, int viewId, int buttonType,
                                  UIMediaController mediaController) {
        // The id must exist in the inflated layout and name an ImageView, or the cast or the calls
        // below fail.
        ImageView button = (ImageView) castControllerView.findViewById(viewId);
        // R.id.none hides the button but keeps its space in the layout.
        // R.id.noOp leaves the view exactly as it was inflated.
        if (buttonType == R.id.none) {
            button.setVisibility(View.INVISIBLE);
            return;
        }
        if (buttonType == R.id.noOp) {
            return;
        }
        // The button starts with the play drawable; the idle and stop drawables are loaded through
        // the same style and passed to the controller with it.
        if (buttonType == R.id.playPause) {
            button.setBackgroundResource(selectableBackgroundRes);
            Drawable idleDrawable = ImageUtils.getDrawable(this, styleRes, idleDrawableRes);
            Drawable playDrawable = ImageUtils.getDrawable(this, styleRes, playDrawableRes);
            Drawable stopDrawable = ImageUtils.getDrawable(this, styleRes, stopDrawableRes);
            button.setImageDrawable(playDrawable);
            mediaController.bindPlayPause(button, playDrawable, idleDrawable, stopDrawable, null,
                    false);
            return;
        }
        if (buttonType == R.id.skipNext) {
            button.setBackgroundResource(selectableBackgroundRes);
            button.setImageDrawable(ImageUtils.getDrawable(this, styleRes, skipNextRes));
            button.setContentDescription(getResources().getString(R.string.skipNextDescription));
            mediaController.bindSkipNext(button, 0);
            return;
        }
        if (buttonType == R.id.skipPrevious) {
            button.setBackgroundResource(selectableBackgroundRes);
            button.setImageDrawable(ImageUtils.getDrawable(this, styleRes, skipPrevRes));
            button.setContentDescription(getResources().getString(R.string.skipPreviousDescription));
            mediaController.bindSkipPrevious(button, 0);
            return;
        }
        if (buttonType == R.id.forward) {
            button.setBackgroundResource(selectableBackgroundRes);
            button.setImageDrawable(ImageUtils.getDrawable(this, styleRes, forwardRes));
            button.setContentDescription(getResources().getString(R.string.forwardDescription));
            // Forward and rewind pass the same step value of 30000L to the controller.
            mediaController.bindForward(button, 30000L);
            return;
        }
        if (buttonType == R.id.rewind) {
            button.setBackgroundResource(selectableBackgroundRes);
            button.setImageDrawable(ImageUtils.getDrawable(this, styleRes, rewindRes));
            button.setContentDescription(getResources().getString(R.string.rewindDescription));
            mediaController.bindRewind(button, 30000L);
            return;
        }
        // The stop slot shows the action drawable and the action slot shows the alternate action
        // drawable; unlike skip, forward and rewind, neither gets a content description here.
        if (buttonType == R.id.stop) {
            button.setBackgroundResource(selectableBackgroundRes);
            button.setImageDrawable(ImageUtils.getDrawable(this, styleRes, actionRes));
            mediaController.bindStop(button);
            return;
        }
        if (buttonType == R.id.action) {
            button.setBackgroundResource(selectableBackgroundRes);
            button.setImageDrawable(ImageUtils.getDrawable(this, styleRes, actionAltRes));
            mediaController.bindAction(button);
        }
    }

    /**
     * Returns the current session only when it is connected, so its caller getRemoteMediaClient
     * sees null while the session is connecting or disconnected.
     */
    private final CastSession getCastSession() {
        CastSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null && currentSession.isConnected()) {
            return currentSession;
        }
        return null;
    }

    /**
     * Sets the toolbar title from the loaded media's title metadata; if the client, media session,
     * media info or metadata is missing, the current title is left untouched.
     */
    private final void updateTitle() {
        RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null || !mediaClient.hasMediaSession()) {
            return;
        }
        MediaInfo mediaInfo = mediaClient.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        if (metadata == null) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(metadata.getString("com.google.android.gms.cast.metadata.TITLE"));
        }
    }

    /**
     * Reads the device name from the current session even if it is not yet connected, unlike
     * getCastSession. A null or empty friendly name clears the label; otherwise the castingTo
     * string is formatted with the name. This also replaces the connecting text set by
     * onSendingRequestsUpdated.
     */
    private final void updateDeviceName() {
        String deviceName = null;
        CastSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null) {
            CastDevice castDevice = currentSession.getCastDevice();
            if (castDevice != null) {
                deviceName = castDevice.getFriendlyName();
            }
        }
        if (TextUtils.isEmpty(deviceName)) {
            deviceNameView.setText("");
        } else {
            deviceNameView.setText(getResources().getString(R.string.castingTo, deviceName));
        }
    }

    /**
     * The flag named isLive is true when the loaded media is a live stream. Only in that case
     * are the details panel and the blurred artwork shown, and the seek bar is disabled.
     */
    private final void updateMetadata() {
        boolean isLive;
        RemoteMediaClient client = getRemoteMediaClient();
        MediaInfo mediaInfo = client == null ? null : client.getMediaInfo();
        MediaStatus mediaStatus = client == null ? null : client.getMediaStatus();
        // Live means the status reports media loaded and the duration is -1; with no client both
        // values are null and the stream is treated as not live.
        if (mediaStatus != null && mediaStatus.isMediaLoaded() && mediaInfo.getStreamDuration() == -1) {
            isLive = true;
        } else {
            isLive = false;
        }
        if (isLive) {
            if (PlatformVersion.isAtLeastJellyBeanMR1()) {
                // The blur runs only while the blurred view is GONE, so it is computed once per
                // live period rather than on every status update. The non-live branch resets the
                // view to GONE and drops the bitmap, so the next live period blurs the current
                // artwork again. Only a BitmapDrawable with a bitmap can be blurred; otherwise
                // nothing changes.
                if (blurredArtworkView.getVisibility() == View.GONE) {
                    Drawable drawable = artworkView.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        Bitmap artwork = ((BitmapDrawable) drawable).getBitmap();
                        if (artwork != null) {
                            Bitmap blurred = ImageUtils.blurBitmap(this, artwork, 0.25F, 7.5F);
                            // If blurring yields null, the blurred view stays GONE and the next
                            // live status tries again.
                            if (blurred != null) {
                                blurredArtworkView.setImageBitmap(blurred);
                                blurredArtworkView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        String artistText;
        String albumArtUrl;
        if (isLive) {
            MediaDetails mediaDetails = mediaStatus.getMediaDetails();
            if (mediaDetails == null) {
                artistText = null;
                albumArtUrl = null;
            } else {
                artistText = mediaDetails.getArtist();
                albumArtUrl = mediaDetails.getImageUrl();
            }
            titleView.setVisibility(View.VISIBLE);
            // A non-empty image URL is handed to the image loader, whose listener receives the
            // result; with no URL the album art view is hidden.
            if (!TextUtils.isEmpty(albumArtUrl)) {
                Uri albumUri = Uri.parse(albumArtUrl);
                imageLoader.loadImage(albumUri);
            } else {
                albumArtView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(artistText)) {
                artistText = getResources().getString(R.string.unknownArtist);
            }
            artistView.setText(artistText);
            // A live stream cannot be seeked, so the seek bar is disabled and the details panel
            // shown; the other branch restores both.
            seekBar.setEnabled(false);
            metadataContainer.setVisibility(View.VISIBLE);
        } else {
            seekBar.setEnabled(true);
            metadataContainer.setVisibility(View.GONE);
            if (PlatformVersion.isAtLeastJellyBeanMR1()) {
                blurredArtworkView.setVisibility(View.GONE);
                blurredArtworkView.setImageBitmap(null);
            }
        }
        // The overlay takes the seek bar's maximum so its positions share the seek bar's scale,
        // then receives the stream duration.
        if (mediaInfo != null) {
            progressView.setProgressMax(seekBar.getMax());
            progressView.updateProgress(mediaInfo.getStreamDuration(), -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        // finish() only schedules the close; the rest of onCreate still runs and binds the views.
        if (sessionManager.getCurrentSession() == null) {
            finish();
        }
        mediaController = new UIMediaController(this);
        // The listener is attached before any view is bound so that status and metadata callbacks
        // reach this activity.
        mediaController.setRemoteListener(remoteListener);
        setContentView(R.layout.castExpandedController);
        // The two theme attributes are read by their index in this array: 0 for the borderless
        // selectable background, 1 for the activated control color used by createTintList.
        TypedArray ta = obtainStyledAttributes(new int[] {android.support.v7.appcompat.R.attr.selectableItemBackgroundBorderless,
                android.support.v7.appcompat.R.attr.colorControlActivated});
        selectableBackgroundRes = ta.getResourceId(0, 0);
        accentColorRes = ta.getResourceId(1, 0);
        ta.recycle();
        // Values come from the castExpandedControllerStyle theme attribute, falling back to the
        // castExpandedController style; an entry that is not set yields resource id 0.
        ta = obtainStyledAttributes(null, R.styleable.castExpandedController,
                R.attr.castExpandedControllerStyle, R.style.castExpandedController);
        styleRes = ta.getResourceId(R.styleable.castExpandedController_style, 0);
        progressDrawableRes = ta.getResourceId(R.styleable.castExpandedController_progressDrawable, 0);
        thumbDrawableRes = ta.getResourceId(R.styleable.castExpandedController_thumbDrawable, 0);
        playDrawableRes = ta.getResourceId(R.styleable.castExpandedController_playDrawable, 0);
        idleDrawableRes = ta.getResourceId(R.styleable.castExpandedController_idleDrawable, 0);
        stopDrawableRes = ta.getResourceId(R.styleable.castExpandedController_stopDrawable, 0);
        skipNextRes = ta.getResourceId(R.styleable.castExpandedController_skipNextDrawable, 0);
        skipPrevRes = ta.getResourceId(R.styleable.castExpandedController_skipPrevDrawable, 0);
        forwardRes = ta.getResourceId(R.styleable.castExpandedController_forwardDrawable, 0);
        rewindRes = ta.getResourceId(R.styleable.castExpandedController_rewindDrawable, 0);
        actionRes = ta.getResourceId(R.styleable.castExpandedController_actionDrawable, 0);
        actionAltRes = ta.getResourceId(R.styleable.castExpandedController_actionAltDrawable, 0);
        int buttonTypesArrayId = ta.getResourceId(R.styleable.castExpandedController_buttonTypes, 0);
        if (buttonTypesArrayId != 0) {
            TypedArray buttons = getResources().obtainTypedArray(buttonTypesArrayId);
            // The array must hold exactly four entries, one per slot in buttonViews; any other
            // length fails the state check before anything is bound.
            Preconditions.checkState(buttons.length() == 4);
            this.buttonTypes = new int[buttons.length()];
            for (int i = 0; i < buttons.length(); i++) {
                this.buttonTypes[i] = buttons.getResourceId(i, 0);
            }
            buttons.recycle();
        } else {
            // With no array configured, all four slots use R.id.none, so they are invisible but
            // still take their space.
            buttonTypes = new int[] {R.id.none, R.id.none, R.id.none, R.id.none};
        }
        ta.recycle();
        View castControllerView = findViewById(R.id.expandedRoot);
        artworkView = (ImageView) castControllerView.findViewById(R.id.artworkImage);
        blurredArtworkView = (ImageView) castControllerView.findViewById(R.id.blurredArtwork);
        View artworkOverlay = castControllerView.findViewById(R.id.artworkOverlay);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The display's width and height in pixels are passed as size hints for the artwork.
        ImageHints hints = new ImageHints(4, metrics.widthPixels, metrics.heightPixels);
        mediaController.bindArtwork(artworkView, hints, artworkOverlay);
        deviceNameView = (TextView) castControllerView.findViewById(R.id.deviceName);
        ProgressBar progressBar = (ProgressBar) castControllerView.findViewById(R.id.progressBar);
        mediaController.bindProgressBar(progressBar);
        TextView currentPosition = (TextView) castControllerView.findViewById(R.id.currentTimeText);
        TextView liveText = (TextView) castControllerView.findViewById(R.id.liveText);
        ImageView liveIcon = (ImageView) castControllerView.findViewById(R.id.liveIcon);
        seekBar = (SeekBar) castControllerView.findViewById(R.id.seekBar);
        ColorStateList tintList = null;
        Drawable progressDrawable = getResources().getDrawable(this.progressDrawableRes);
        if (progressDrawable != null) {
            // Only the bundled default progress drawable is tinted; a custom drawable from the
            // style is set unchanged. The default is cast to LayerDrawable, and its progress layer
            // is wrapped, tinted and put back under the same id so the tint applies to the
            // drawable that is actually drawn.
            if (this.progressDrawableRes == R.drawable.castSeekProgress) {
                tintList = createTintList();
                LayerDrawable progressLayerDrawable = (LayerDrawable) progressDrawable;
                Drawable progressDrawable2 = DrawableCompat.wrap(progressLayerDrawable.findDrawableByLayerId(android.R.id.progress));
                DrawableCompat.setTintList(progressDrawable2, tintList);
                progressLayerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable2);
                // The background layer is painted in the cast accent color, with SRC_IN keeping
                // the layer's own shape.
                progressLayerDrawable.findDrawableByLayerId(android.R.id.background).setColorFilter(getResources().getColor(R.color.castAccent), PorterDuff.Mode.SRC_IN);
            }
            seekBar.setProgressDrawable(progressDrawable);
        }
        Drawable thumbDrawable = getResources().getDrawable(thumbDrawableRes);
        if (thumbDrawable != null) {
            if (thumbDrawableRes == R.drawable.castSeekThumb) {
                // When a tint list was already made for the progress drawable, the thumb reuses
                // it, so both share one color pair.
                if (tintList == null) {
                    tintList = createTintList();
                }
                thumbDrawable = DrawableCompat.wrap(thumbDrawable);
                DrawableCompat.setTintList(thumbDrawable, tintList);
            }
            seekBar.setThumb(thumbDrawable);
        }
        if (PlatformVersion.isAtLeastLollipop()) {
            // Turning off the split track draws the track continuously under the thumb on Lollipop
            // and later, where the method exists.
            seekBar.setSplitTrack(false);
        }
        SeekBar volumeBar = (SeekBar) castControllerView.findViewById(R.id.volumeSeekBar);
        mediaController.bindText(currentPosition, true);
        mediaController.bindLiveText(liveText, liveIcon);
        mediaController.bindSeekBar(seekBar);
        // The volume bar is bound together with a SeekBarBinder built from both bars.
        mediaController.bindVolumeBar(volumeBar, new SeekBarBinder(volumeBar, seekBar));
        buttonViews[0] = (ImageView) castControllerView.findViewById(R.id.button1);
        buttonViews[1] = (ImageView) castControllerView.findViewById(R.id.button2);
        buttonViews[2] = (ImageView) castControllerView.findViewById(R.id.button3);
        buttonViews[3] = (ImageView) castControllerView.findViewById(R.id.button4);
        // The call order fills the row left to right: two configurable slots, the fixed play/pause
        // button, then the remaining two slots, with buttonTypes indices 0 to 3 mapping to button1
        // to button4.
        bindButton(castControllerView, R.id.button1, buttonTypes[0], mediaController);
        bindButton(castControllerView, R.id.button2, buttonTypes[1], mediaController);
        bindButton(castControllerView, R.id.playPauseButton, R.id.playPause, mediaController);
        bindButton(castControllerView, R.id.button3, buttonTypes[2], mediaController);
        bindButton(castControllerView, R.id.button4, buttonTypes[3], mediaController);
        metadataContainer = findViewById(R.id.metadataContainer);
        albumArtView = (ImageView) metadataContainer.findViewById(R.id.albumArt);
        artistView = (TextView) metadataContainer.findViewById(R.id.artistText);
        titleView = (TextView) metadataContainer.findViewById(R.id.titleText);
        RelativeLayout layout = (RelativeLayout) castControllerView.findViewById(R.id.progressLayout);
        // The progress overlay is laid over the seek bar, taking the seek bar's bounds and padding
        // so its marks line up with the track.
        final ProgressView progressView = new ProgressView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed between the current time and the live text, and aligned to all four edges of the
        // seek bar, the overlay covers the seek bar's area.
        params.addRule(RelativeLayout.LEFT_OF, R.id.liveText);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.currentTimeText);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.seekBar);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.seekBar);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.seekBar);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.seekBar);
        progressView.setLayoutParams(params);
        // From Jelly Bean MR1 on, the start and end paddings are copied so the overlay follows the
        // seek bar in right-to-left layouts; earlier versions copy only left and right.
        if (PlatformVersion.isAtLeastJellyBeanMR1()) {
            progressView.setPaddingRelative(this.seekBar.getPaddingStart(), this.seekBar.getPaddingTop(),
                    this.seekBar.getPaddingEnd(), this.seekBar.getPaddingBottom());
        } else {
            progressView.setPadding(this.seekBar.getPaddingLeft(), this.seekBar.getPaddingTop(),
                    this.seekBar.getPaddingRight(), this.seekBar.getPaddingBottom());
        }
        progressView.setContentDescription(getResources().getString(R.string.expandedControllerDescription));
        // A transparent background keeps the seek bar visible underneath.
        progressView.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(progressView);
        this.progressView = progressView;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.castHomeIndicator);
        }
        // The device name and title are set once here; later changes arrive through the remote
        // listener and onResume.
        updateDeviceName();
        updateTitle();
        // The loader gets the application context and the album art view's current size as its
        // hints. Its listener is given this activity, and albumArtView and titleView are
        // package-visible rather than private, so code elsewhere in the package can reach them.
        imageLoader = new ImageLoader(getApplicationContext(),
                new ImageHints(-1, albumArtView.getWidth(), albumArtView.getHeight()));
        imageLoader.setListener(new ImageLoaderListener(this));
    }

    @Override
    protected void onDestroy() {
        // The image loader is released first; the controller's listener is cleared before dispose
        // so no callback reaches the activity while it is torn down.
        imageLoader.release();
        if (mediaController != null) {
            mediaController.setRemoteListener(null);
            mediaController.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Only the home arrow finishes the activity, but true is returned for every item, marking
        // each one as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Removing the listener here pairs with adding it in onResume, so a session that ends
        // while the activity is paused does not finish it through this listener; onResume checks
        // the session again instead.
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(
                sessionListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(
                sessionListener, CastSession.class);
        Session session = CastContext.getSharedInstance(this).getSessionManager().getCurrentSession();
        // A session that is still connecting is allowed, so the screen survives a reconnect; only
        // a missing session, or one neither connected nor connecting, closes it.
        if (session == null || (!session.isConnected() && !session.isConnecting())) {
            finish();
        }
        RemoteMediaClient client = getRemoteMediaClient();
        // For example, resuming before any media is loaded sets the flag to true, so status
        // updates without media keep the screen open until media appears; after that, losing the
        // media session finishes the activity.
        finishOnIdle = (client == null || !client.hasMediaSession());
        updateDeviceName();
        updateMetadata();
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // OR sets these flags on top of the decor view's current ones, so a later focus keeps them.
            int visibilityFlag = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // Navigation is always hidden; fullscreen is added from Jelly Bean on, and sticky
            // immersive where the platform supports it. setImmersive is called only where
            // immersive mode is supported.
            if (PlatformVersion.isAtLeastJellyBean()) {
                visibilityFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (PlatformVersion.supportsImmersiveSticky()) {
                visibilityFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(visibilityFlag);
            if (PlatformVersion.supportsImmersiveMode()) {
                setImmersive(true);
            }
        }
    }

    /**
     * Returns null whenever there is no connected session, and each caller checks for that before
     * reading media state.
     */
    private final RemoteMediaClient getRemoteMediaClient() {
        CastSession session = getCastSession();
        if (session == null) {
            return null;
        }
        return session.getRemoteMediaClient();
    }

    /**
     * Of all the session callbacks only onSessionEnded acts: it closes the activity whatever the
     * error code.
     */
    final class SessionListener implements SessionManagerListener {
        @Override
        public final void onSessionStarting(Session session) {
        }

        @Override
        public final void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public final void onSessionStarted(Session session, String sessionId) {
        }

        @Override
        public final void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public final void onSessionEnding(Session session) {
        }

        @Override
        public final void onSessionEnded(Session session, int error) {
            finish();
        }

        @Override
        public final void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public final void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public final void onSessionSuspended(Session session, int reason) {
        }
    }

    final class RemoteListener implements RemoteMediaClient.Listener {
        @Override
        public final void onStatusUpdated() {
            // With no connected client or no media session, the activity finishes unless
            // finishOnIdle is still set; in both cases nothing is updated.
            RemoteMediaClient client = getRemoteMediaClient();
            if (client == null || !client.hasMediaSession()) {
                if (!finishOnIdle) {
                    finish();
                }
                return;
            }
            // Clearing the flag here means any later status without media closes the screen.
            finishOnIdle = false;
            updateDeviceName();
            updateMetadata();
        }

        @Override
        public final void onMetadataUpdated() {
            updateTitle();
        }

        @Override
        public final void onQueueStatusUpdated() {
        }

        @Override
        public final void onPreloadStatusUpdated() {
        }

        @Override
        public final void onSendingRequestsUpdated() {
            // The label shows the connecting string until the next status update runs
            // updateDeviceName and replaces it.
            deviceNameView.setText(getResources().getString(R.string.connecting));
        }

        @Override
        public final void onAdBreakStatusUpdated() {
            // Ad break changes go through updateMetadata, so the live state, seek bar and details
            // panel are recomputed.
            updateMetadata();
        }
    }
}
