/*
 * A RelativeLayout that inflates the video_ui layout and holds the player's visual pieces: the
 * video surface, a channel logo, a centre overlay button with an error caption, a progress
 * spinner, an ad full-screen button, a sliding debug log and an optional cast mini controller.
 * init builds everything once and wires listeners before the inflated tree is added. Later callers
 * only toggle, restyle or resize those views. Debug text is kept in a bounded list that
 * addDebugMessage trims and renders, while dialogs and delayed tasks are posted to the main
 * looper. The context is held weakly, so the dialog and mini controller paths depend on it still
 * being reachable.
 */
package com.jalvilix.androidsdk.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UICallback;
import com.google.android.libraries.cast.companionlibrary.widgets.IMiniController;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

@SuppressLint("NewApi")
public class JalvilixVideoUI extends RelativeLayout {

  /** Enum for swipe directions **/
  public enum SwipeDirection {
    SWIPE_DOWN,
    SWIPE_LEFT,
    SWIPE_RIGHT,
    SWIPE_UP;
  }

  /** Log tag **/
  static final String logTag = JalvilixVideoUI.class.getSimpleName();

  /** Scroll locker for debug view **/
  protected boolean debugScrollLocked = false;

  /** Keep a hold of context and get it if it is null by converting weak ref **/
  WeakReference contextRef;

  /** Root player layout that includes all other views **/
  RelativeLayout rootLayout;

  /** Callback for UI events **/
  UICallback callback;

  /** Layout for debugging display **/
  RelativeLayout debugArea;

  /** Text area for debugging data **/
  TextView debugText;

  /** Close button for debugging view **/
  private ImageButton debugCloseButton;

  /** Debug messages for hovering debug view **/
  private ArrayList debugMessages;

  /** Keep max debug messages here **/
  private int maxDebugMessages = 10;

  /** Channel logo image **/
  private ImageView channelLogo;

  /** Surface view that displays the video itself **/
  JalvilixSurfaceView surfaceView;

  /** Button to expand or contract view **/
  private ImageButton adFullScreenButton;

  /** Control if full screen button is enabled **/
  private boolean adFullScreenEnabled;

  /** Small overlay button to indicate pause or play **/
  private ImageButton overlayButton;

  /**
   * Indeterminate spinner shown while loading; showProgressBar brings it to the front and keeps
   * the screen on while it is visible.
   */
  private ProgressBar spinningWheel;

  /**
   * Caption that is visible only while the ERROR overlay is shown; init gives it white 18sp text
   * and hides it.
   */
  private TextView errorText;

  /** Array that keeps a list of overlay icons for play, pause and error **/
  private Drawable[] overlayButtonIcons;

  /** Specific overlay button type that is currently being presented to user **/
  private JalvilixPlayerUI.OverlayButtonTypes overlayButtonType;

  /** Icon for full screen view **/
  private int fullScreenIconRes = -1;

  /** Icon for normal screen view **/
  private int normalScreenIconRes = -1;

  /** Chrome Cast Mini Controller **/
  private IMiniController miniController;

  /** Dialog shown to the user **/
  Dialog dialog;

  /** Dialog builder for message dialog **/
  AlertDialog.Builder messageDialogBuilder;

  /**
   * Constructor
   *
   * @param context The context used for getting information (display size and more)
   */
  public JalvilixVideoUI(Context context) {
    super(context);
    init(context);
  }


  /**
   * Constructor
   *
   * @param context The context used for getting information (display size and more)
   */
  public JalvilixVideoUI(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }


  /**
   * Constructor
   * @param context The context used for getting information (display size and more)
   * @param attrs Attributes provided
   * @param defStyle style to use*/
  public JalvilixVideoUI(Context context, AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }


  /**
   * Set listener
   *
   * @param listener to set
   */
  protected void setListener(UICallback listener) {
    // Only one callback is kept; a later call replaces the earlier one.
    this.callback = listener;
  }


  /**
   * Add a debug message to the debug view area
   * @param message to add
   */
  public void addDebugMessage(String message) {
    // Get current time and format
    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
    // Each entry is prefixed with the local time, so a message "buffering" logged at 14:05:09 is
    // stored as "14:05:09> buffering".
    String date = df.format(new Date());
    message = date + "> " + message;

    // Format and add all debug strings here
    StringBuilder strBuilder = new StringBuilder();
    // Adding, trimming and rendering happen under one lock so concurrent callers cannot interleave
    // and render a half-trimmed list.
    synchronized(debugMessages) {
      debugMessages.add(message);
      // The oldest entries are dropped from the front until the limit holds; with the default of
      // 10, the eleventh message removes the first. A limit of 0 leaves the list empty after each
      // add.
      while (debugMessages.size() > maxDebugMessages) {
        debugMessages.remove(0);
      }

      // Each entry is followed by two newlines, which puts a blank line between messages in the
      // rendered text.
      Iterator iter = debugMessages.iterator();
      while (iter.hasNext()) {
        strBuilder.append((String) iter.next() + "\n\n");
      }
    }

    // Set new debug text string and scroll to bottom
    debugText.setText(strBuilder.toString());

    // Set text color to gray for debug
    debugText.setTextColor(Color.parseColor("#AAAAAA"));

    // Auto-scroll is skipped while debugScrollLocked is set, and also before the text view has a
    // layout, since getLayout is null until then. The scroll amount is the full text height minus
    // the visible height: 900 px of text in a 300 px view scrolls to 600, while 200 px of text
    // fits and resets the scroll to 0.
    if (!debugScrollLocked && debugText.getLayout() != null) {
      // Scroll down to bottom
      int scrollAmount = debugText.getLayout().getLineTop(debugText.getLineCount())
          - debugText.getHeight();
      // if there is no need to scroll, scrollAmount will be <=0
      if (scrollAmount > 0) {
        debugText.scrollTo(0, scrollAmount);
      } else {
        debugText.scrollTo(0, 0);
      }
    }

  }


  /**
   * Call on ui resume, this will force a rendering of the views.
   */
  public void onResume() {
    // Invalidating redraws the children, and requesting a layout re-measures them, including the
    // surface view's aspect-ratio measure.
    this.invalidate();
    this.requestLayout();
  }


  /**
   * Allow to set ad full screen button enabled or not
   *
   * @param isEnabled true if should be enabled, false otherwise.
   */
  public void setAdFullScreenButtonEnabled(boolean isEnabled) {
    // This flag only gates setAdFullScreenButtonVisibility. It starts false in init, and changing
    // it does not hide a button that is already shown.
    adFullScreenEnabled = isEnabled;
  }


  /**
   * Set ad full screen button visibility
   *
   * @param visibility (View.VISIBLE, View.GONE or View.INVISIBLE)
   */
  public void setAdFullScreenButtonVisibility(int visibility) {
    AnvtLog.d(logTag, "JalvilixVideoUI::setAdFullScreenButtonVisibility: " + visibility);
    // While disabled, visibility requests are ignored, so the button keeps whatever visibility it
    // had.
    if (adFullScreenEnabled) {
      adFullScreenButton.setVisibility(visibility);
    }
  }


  /**
   * Set the channel logo image
   *
   * @param image to draw
   * @param position to draw at
   * @param scale to draw at
   */
  public void setChannelLogo(Bitmap image, JalvilixPlayerUI.LogoPosition position, float scale) {
    AnvtLog.d(logTag, "JalvilixVideoUI::setChannelLogo: ");
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelLogo.getLayoutParams();
    // Passing 0 removes each parent-alignment rule, so a logo moved from TOP_LEFT to BOTTOM_RIGHT
    // does not keep LEFT and TOP alongside the new rules.
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

    // Set image first before layout params
    channelLogo.setImageBitmap(image);

    // A position other than the four corners, including null, leaves the logo with none of these
    // alignment rules.
    if (position == JalvilixPlayerUI.LogoPosition.TOP_LEFT) {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else if (position == JalvilixPlayerUI.LogoPosition.TOP_RIGHT) {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else if (position == JalvilixPlayerUI.LogoPosition.BOTTOM_LEFT) {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else if (position == JalvilixPlayerUI.LogoPosition.BOTTOM_RIGHT) {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    // Set scale and layout params
    channelLogo.setScaleX(scale);
    // Scaling changes only how the logo is drawn around its pivot, not the space its layout params
    // reserve.
    channelLogo.setScaleY(scale);
    // Reassigning the params makes the layout apply the changed rules; the logo is then always
    // made visible, even if it had been hidden.
    channelLogo.setLayoutParams(params);
    setChannelLogoVisibility(View.VISIBLE);
  }


  /**
   * Set channel logo visibility
   *
   * @param visibility
   */
  public void setChannelLogoVisibility(int visibility) {
    AnvtLog.d(logTag, "JalvilixVideoUI::setChannelLogoVisibility: " + visibility);
    channelLogo.setVisibility(visibility);
  }

  /**
   * Sets custom progress drawable.
   *
   * @param drawable - the progress drawable.
   */
  public void setProgressBarIcon(Drawable drawable) {
    // The logged flag is true when the drawable is null.
    AnvtLog.d(logTag, "JalvilixControlBarUI::setCustomProgress: " + (drawable == null));

    // The drawable is applied as the indeterminate drawable, so it replaces the spinning animation
    // rather than a progress fill.
    spinningWheel.setIndeterminate(true);
    spinningWheel.setIndeterminateDrawable(drawable);
  }

  /**
   * Set the maximum number of debug messages
   *
   * @param maxDebugMessages
   */
  public void setMaxNumDebugMessages(int maxDebugMessages) {
    AnvtLog.d(logTag, "JalvilixVideoUI::setMaxNumDebugMessages: " + maxDebugMessages);
    // The new limit applies on the next addDebugMessage; entries already over it stay until then.
    this.maxDebugMessages = maxDebugMessages;
  }

  /**
   * Set overlay button icon
   *
   * @param buttonType
   * @param drawable
   */
  public void setOverlayButtonIcon(JalvilixPlayerUI.OverlayButtonTypes buttonType, Drawable drawable) {
    AnvtLog.d(logTag, "JalvilixVideoUI::setOverlayButtonIcon: ");
    // Icons are stored by enum ordinal, matching the array sized in init. A null drawable makes
    // showOverlayButton ignore that type, and a button already on screen keeps its old image until
    // showOverlayButton runs again.
    overlayButtonIcons[buttonType.ordinal()] = drawable;
  }

  /**
   * Shows message dialog with specified information
   *
   * @param message
   * @param buttonName
   * @param data
   */
  public void showMessageDialog(String message, String buttonName, Bundle data) {
    // The context is only weakly held, so the dialog is skipped if it has been collected.
    Context context = (Context) contextRef.get();
    if (context == null) {
      AnvtLog.e(logTag, "showMessageDialog() fails as context is freed");
      return;
    }

    AnvtLog.d(logTag, "JalvilixVideoUI::showMessageDialog: " + message);
    if (data == null) {
      AnvtLog.e(logTag, "Bundle is null for MessageDialog dialog");
      return;
    }

    // The bundle is tagged with an id of "message" and handed to the dismiss listener, so the
    // caller's own bundle is changed as well.
    data.putString("id", "message");

    // The builder is created once, made non-cancelable and reused; each call replaces its message
    // and positive button.
    if (messageDialogBuilder == null) {
      messageDialogBuilder = new AlertDialog.Builder(context);
      messageDialogBuilder.setCancelable(false);
    }

    // Set message and button click to proceed
    messageDialogBuilder.setMessage(message);
    messageDialogBuilder.setPositiveButton(buttonName, new DialogDismissListener(this, data));

    // Show the dialog
    Handler handler = new Handler(Looper.getMainLooper());
    // The dialog is shown from a task on the main looper rather than directly from the caller's
    // thread.
    handler.post(new DialogShowTask(this));
  }

  /**
   * Unlike showMessageDialog, nothing is checked here; the message and bundle go straight to
   * YesNoDialogTask on the main looper.
   */
  public void showYesNoDialog(String message, Bundle data) {
    AnvtLog.d(logTag, "JalvilixVideoUI::showYesNoDialog: " + message);
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new YesNoDialogTask(this, data, message));
  }


  /**
   * Set video view size in the surface view
   *
   * @param width to set
   * @param height to set
   */
  public void setVideoViewSize(int width, int height) {
    AnvtLog.d(logTag, "JalvilixVideoUI::setVideoViewSize: " + width + " x " + height);
    // The surface view stores the size and re-measures itself to the video's aspect ratio.
    surfaceView.setVideoSize(width, height);
  }


  /**
   * Toggle debug menu
   */
  public void toggleDebugMenu() {
    AnvtLog.d(logTag, "JalvilixVideoUI::toggleDebugMenu: " + debugArea.getVisibility());
    // Only VISIBLE counts as shown; both INVISIBLE and GONE lead to showDebugArea.
    if (debugArea.getVisibility() == View.VISIBLE) {
      hideDebugArea();
    } else {
      showDebugArea();
    }
  }


  /**
   * @return JalvilixSurfaceView
   */
  protected JalvilixSurfaceView getSurfaceView() {
    return surfaceView;
  }


  /**
   * Post the delayed hide task after 500 milliseconds
   */
  protected void hideDelayed() {
    Handler handler = new Handler(Looper.getMainLooper());
    // ClearBackgroundTask runs 500 ms later on the main thread, whatever thread called this.
    handler.postDelayed(new ClearBackgroundTask(this), 500);
  }

  /**
   * Hide progress bar
   */
  protected void hideProgressBar() {
    // INVISIBLE keeps the spinner's space in the layout, unlike GONE.
    this.spinningWheel.setVisibility(View.INVISIBLE);
  }


  /**
   * Check to see if this overlay button type is currently visible
   *
   * @param buttonType to check visibility for
   *
   * @return true if visible, false otherwise.
   */
  protected boolean isOverlayButtonType(JalvilixPlayerUI.OverlayButtonTypes buttonType) {
    // GONE or INVISIBLE
    if (overlayButton.getVisibility() != View.VISIBLE) {
      // A hidden button never matches, even if its last type is the one asked about.
      return false;
    }
    // overlayButtonType is null until showOverlayButton has run, so the check is false before
    // then.
    return buttonType.equals(overlayButtonType);
  }


  /**
   * Hide error text
   */
  protected void hideErrorText() {
    errorText.setVisibility(View.INVISIBLE);
  }


  /**
   * Show center overlay button in the middle
   *
   * @param buttonType
   * @param visibility
   */
  protected void showOverlayButton(JalvilixPlayerUI.OverlayButtonTypes buttonType, int visibility) {
    // Without an icon for this type the call does nothing: the error text, button image, recorded
    // type and visibility all stay as they were.
    if (overlayButtonIcons[buttonType.ordinal()] == null) {
      return;
    }

    // The error caption is shown only for a visible ERROR button; showing PLAY or PAUSE, or hiding
    // ERROR, hides it.
    if (buttonType == JalvilixPlayerUI.OverlayButtonTypes.ERROR && visibility == View.VISIBLE) {
      errorText.setVisibility(View.VISIBLE);
    } else {
      errorText.setVisibility(View.INVISIBLE);
    }

    // Get icon for button type and show
    overlayButtonType = buttonType;
    // The type is recorded even when the requested visibility hides the button, but
    // isOverlayButtonType still reports false while it is hidden.
    overlayButton.setImageDrawable(overlayButtonIcons[buttonType.ordinal()]);
    overlayButton.setVisibility(visibility);
    // Bringing the button to the front keeps it drawn above the surface and the other siblings in
    // its parent.
    overlayButton.bringToFront();
  }


  /**
   * Set surface background to black
   */
  protected void setSurfaceBlack() {
    surfaceView.setBackgroundColor(Color.BLACK);
  }


  /**
   * Show progress bar
   */
  protected void showProgressBar() {
    spinningWheel.setIndeterminate(true);
    // The screen stays on only as long as the spinner is visible, so hideProgressBar also lets it
    // turn off.
    spinningWheel.setKeepScreenOn(true);
    spinningWheel.bringToFront();
    spinningWheel.setVisibility(View.VISIBLE);
  }


  /**
   * Set full screen icon (for fullscreen view and for normal
   * or non full screen views)
   *
   * @param isFullScreen if true, set full screen icon, normal screen icon otherwise.
   */
  protected void setFullScreenIcon(boolean isFullScreen) {
    if (isFullScreen) {
      // Both resources are fixed in init, so each branch always has an icon to set.
      adFullScreenButton.setImageResource(fullScreenIconRes);
    } else {
      adFullScreenButton.setImageResource(normalScreenIconRes);
    }
  }


  /**
   * Clear the debug messages
   */
  final void clearDebugMessages() {
    // A new list replaces the old one instead of being cleared in place.
    synchronized(debugMessages) {
      debugMessages = new ArrayList();
    }

    // Set blank string as debug text
    debugText.setText("");

    // Hide the debug area
    hideDebugArea();
  }


  /**
   * Hide debug area with animation
   */
  private void hideDebugArea() {
    // The area slides left by its width minus 10 px, so a 400 px area moves by -390. Before the
    // area has been laid out its width is 0, which gives a deltaX of 10.
    float deltaX = (debugArea.getWidth() - 10) * -1;

    TranslateAnimation anim = new TranslateAnimation(0, deltaX, 0, 0);
    anim.setDuration(500);
    // With fillAfter false, the translation is not kept once the animation ends.
    anim.setFillAfter(false);
    debugArea.startAnimation(anim);
    anim.setAnimationListener(new FadeOutAnimationListener(this));
  }


  /**
   * Inflate or add views here and set their listeners.
   *
   * @param context The context for getting more data out and onTouch listener set
   */
  private void init(Context context) {
    // init runs from every constructor, before any other method can touch these fields.
    contextRef = new WeakReference(context);
    adFullScreenEnabled = false;
    // The list starts empty and doubles as the lock object in addDebugMessage.
    debugMessages = new ArrayList();

    // Set main root view from video_ui.xml layout for
    //   surface view, etc.
    rootLayout = (RelativeLayout) LayoutInflater.from(context)
        .inflate(R.layout.video_ui, null);
    spinningWheel = rootLayout.findViewById(R.id.spinningWheel);
    // Find debugging views
    debugArea = rootLayout.findViewById(R.id.debugArea);
    debugText = rootLayout.findViewById(R.id.debugText);
    debugText.setOnLongClickListener(new DebugCopyListener(this, context));

    debugCloseButton = rootLayout.findViewById(R.id.debugCloseButton);
    channelLogo = rootLayout.findViewById(R.id.channelLogo);
    surfaceView = rootLayout.findViewById(R.id.surfaceView);
    adFullScreenButton = rootLayout.findViewById(R.id.adFullScreenButton);
    overlayButton = rootLayout.findViewById(R.id.overlayButton);
    // The overlay starts hidden, so isOverlayButtonType returns false until something is shown.
    overlayButton.setVisibility(View.INVISIBLE);

    // Text that displays data in case of any error
    errorText = rootLayout.findViewById(R.id.errorText);
    errorText.setVisibility(View.INVISIBLE);
    errorText.setTextColor(Color.rgb(255, 255, 255));
    errorText.setTextSize(18);

    // Initialize and set images in the array
    overlayButtonIcons = new Drawable[JalvilixPlayerUI.OverlayButtonTypes.values().length];
    // The array has one slot per OverlayButtonTypes value, indexed by ordinal; types not filled
    // here stay null until setOverlayButtonIcon sets them.
    overlayButtonIcons[JalvilixPlayerUI.OverlayButtonTypes.PLAY.ordinal()] = getResources().getDrawable(R.drawable.play);
    overlayButtonIcons[JalvilixPlayerUI.OverlayButtonTypes.PAUSE.ordinal()] = getResources().getDrawable(R.drawable.pause);
    overlayButtonIcons[JalvilixPlayerUI.OverlayButtonTypes.ERROR.ordinal()] = getResources().getDrawable(R.drawable.error);

    // Set icons
    fullScreenIconRes = R.drawable.fullscreen;
    normalScreenIconRes = R.drawable.fullscreen_none;

    // Touch listener for the root layout
    rootLayout.setOnTouchListener(new VideoTouchListener(this));

    // Touch listener for the surface view
    surfaceView.setOnTouchListener(new VideoGestureListener(this, context));

    // Local ad view listeners
    adFullScreenButton.setOnClickListener(new FullscreenClickListener(this));
    overlayButton.setOnClickListener(new OverlayClickListener(this));
    debugCloseButton.setOnClickListener(new ControlClickListener(this));

    // Set on touch for scrolling up and down
    debugText.setOnTouchListener(new TouchStateListener(this));
    // Set on long press listener for the debug text
    debugText.setOnLongClickListener(new ClipboardLongClickListener(this, context));
    // ScrollingMovementMethod lets the debug text be scrolled by touch inside its fixed height.
    debugText.setMovementMethod(new ScrollingMovementMethod());

    // The inflated tree becomes the only direct child of this layout.
    addView(rootLayout);

    // Make root layout fill the view
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    // The root was inflated without a parent, so its XML layout params were dropped; these
    // MATCH_PARENT params are what make it fill this view.
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    rootLayout.setLayoutParams(params);
  }


  /**
   * Show debug area with animation
   */
  private void showDebugArea() {
    // The slide starts at the same offset hideDebugArea ends at, -(width - 10), and moves back to
    // 0.
    float deltaX = (debugArea.getWidth() - 10) * -1;
    TranslateAnimation anim = new TranslateAnimation(deltaX, 0, 0, 0);
    anim.setDuration(500);
    anim.setFillAfter(false);

    // Show view and start animation
    debugArea.setVisibility(View.VISIBLE);
    // Visibility is set before the animation starts so the area is drawn during the slide.
    debugArea.startAnimation(anim);
  }


  /**
   * Returns the chromecast miniController. If it doesn't exist, it will create it and add it to the UI.
   *
   * @return the miniController (creating it if necessary).
   */
  public IMiniController getMiniController() {
    // The controller is created only on first use and then cached. A controller given through
    // setMiniController is returned as is and is not added to rootLayout here.
    if (miniController == null) {
      // The weakly held context must still be reachable here, because it is dereferenced without a
      // null check.
      MiniController miniController = new MiniController((Context) contextRef.get(), null);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      miniController.setLayoutParams(params);
      miniController.setBackground(((Context) contextRef.get()).getDrawable(R.drawable.shadow_minicontroller));
      // It starts hidden along the bottom edge, full width and as tall as its content.
      miniController.setVisibility(View.INVISIBLE);
      rootLayout.addView(miniController);
      this.miniController = miniController;
    }
    return this.miniController;
  }

  /**
   * Sets the miniController to use for showing while chromecasting.
   *
   * @param miniController to use.
   */
  public void setMiniController(IMiniController miniController) {
    // This replaces the cached controller; it neither adds the new one to the layout nor removes
    // the old one.
    this.miniController = miniController;
  }

}
