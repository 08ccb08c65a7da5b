/*
 * Prompts for a star rating, sends high ratings to the app's store page and offers a feedback
 * email for low ones. show() keeps a counter of show attempts and a last-prompt time in
 * SharedPreferences, and it only displays the dialog once enough attempts have built up and, after
 * the first prompt, enough time has passed. The DISABLED flag stops all further prompts. Touching
 * the rating bar calls ratingChanged, which either opens the store and closes the dialog, or
 * switches the same dialog into a yes/no feedback prompt that onClick handles. Colours come from
 * app color resources by name when they exist, otherwise from fixed fallbacks.
 */
package com.mitatra.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.R;

public class RaterDialog extends Dialog implements View.OnClickListener {

	private static final String LAST_PROMPT = "APP_RATER_LAST_PROMPT";
	private static final String PREF_NAME = "APP_RATER_SHARED_PREFS";
	private static final String ACTIONS = "APP_RATER_ACTIONS";
	private static final String SHOW_FIRST_TIME = "APP_RATER_SHOW_FIRST_TIME";
	public static final String DISABLED = "APP_RATER_DISABLED";

	/**
	 * Static, so the value the constructor assigns is shared by every RaterDialog in the process.
	 */
	public static int ACTIONS_TO_PROMPT = 1;
	/**
	 * Minimum gap between prompts after the first one. The default is 24 hours, which the
	 * constructor replaces unless DISABLED is already set.
	 */
	long MILLISEC_TO_PROMT = 24 * 60 * 60 * 1000;

	/**
	 * Ratings at or above this count go to the store; lower ones go to the feedback prompt.
	 */
	public int MIN_STARS_FOR_RATE = 4;

	SharedPreferences sharedPreferences;
	/**
	 * One editor is reused for every write, both apply() and commit().
	 */
	SharedPreferences.Editor editor;
	Context context;

	RatingBar ratingBar;
	LinearLayout llButtons;
	TextView btnYes, btnNo;
	TextView txtMessage;

	String feedbackPopupMessage;
	String feedbackPopupNoButton;
	String feedbackPopupYesButton;
	String ratePopupMessage;
	String writeFeedbackText;
	String feedbackSubject;
	String feedbackDialogSubject;
	String feedbackMail;
	String feedBackError;
	String ratingError;

	String RATER_RATE_POPUP_MSG = "How much do you like this app?";
	String RATER_FEEDBACK_POPUP_MSG = "Tell us what you don't like and we will fix it!";
	String RATER_FEEDBACK_YES = "Send feedback";
	String RATER_FEEDBACK_NO = "Cancel";
	/**
	 * Field initializers run after super(context), so getContext() works here. The subject is the
	 * app_name string resource if it exists, otherwise the package name, followed by " feedback".
	 */
	String RATER_FEEDBACK_SUBJECT = ((getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()) == 0) ? getContext().getPackageName() : getContext().getResources().getString(getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()))) + " feedback";
	String RATER_FEEDBACK_DIALOG_SUBJECT = "Send feedback Via:";
	String RATER_ERROR_MSG = "Error while rating this app, please try again later!";
	String RATER_FEEDBACK_ERROR = "There are no email clients installed.";
	String RATER_WRITE_FEEDBACK = "erase this colored text and write your feedback";

	public static final String LOG_TAG = "RaterDialog";

	/**
	 * Returns true once the rater has been disabled by a rating or a successful feedback send, not
	 * just because it was displayed.
	 */
	public boolean isAlreadyShown() {
		return sharedPreferences.getBoolean(DISABLED, false);
	}

	public RaterDialog(Context context, SharedPreferences sharedPref, float hoursToPrompt, int actionsToPrompt, int minStars, String feedbackMail)
	{
		super(context);
		this.context = context;
		// A null sharedPref falls back to the private preferences file PREF_NAME.
		if (sharedPref != null)
			this.sharedPreferences = sharedPref;
		else
			this.sharedPreferences = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// When the rater is already disabled, the prompt settings and message texts below are
		// never assigned. The interval and thresholds keep their defaults, the texts stay null,
		// and show() returns early anyway.
		if (sharedPreferences.getBoolean(DISABLED, false)) {
			return;
		}

		// hoursToPrompt is converted to milliseconds. For example, 0.5 hours gives 0.5*3600000 =
		// 1800000 ms, and 0 gives no waiting at all.
		this.MILLISEC_TO_PROMT = (long)(hoursToPrompt * 60 * 60  * 1000);
		this.ACTIONS_TO_PROMPT = actionsToPrompt;
		this.MIN_STARS_FOR_RATE = minStars;
		this.feedbackMail = feedbackMail;

		this.setCanceledOnTouchOutside(false);

		feedbackPopupMessage = RATER_FEEDBACK_POPUP_MSG;
		feedbackPopupNoButton = RATER_FEEDBACK_NO;
		feedbackPopupYesButton = RATER_FEEDBACK_YES;
		writeFeedbackText = RATER_WRITE_FEEDBACK;
		feedbackSubject = RATER_FEEDBACK_SUBJECT;
		ratePopupMessage = RATER_RATE_POPUP_MSG;
		feedbackDialogSubject = RATER_FEEDBACK_DIALOG_SUBJECT;
		feedBackError = RATER_FEEDBACK_ERROR;
		ratingError = RATER_ERROR_MSG;
	}

	public RaterDialog(Context context, SharedPreferences sharedPref, float hoursToPrompt, int actionsToPrompt, int minStars, String ratePopupMessage,
					   String ratingError, String feedbackSubject, String feedbackMail, String feedbackPopupMessage, String feedbackDialogSubject,
					   String feedbackPopupYesButton, String feedbackPopupNoButton, String writeFeedbackText, String feedBackError)
	{
		// Null or empty arguments keep the defaults set by the delegated constructor. These
		// overrides are applied even if that constructor returned early because the rater was
		// disabled.
		this(context, sharedPref, hoursToPrompt, actionsToPrompt, minStars, feedbackMail);
		if ((feedbackPopupMessage != null) && (!feedbackPopupMessage.equalsIgnoreCase("")))
			this.feedbackPopupMessage = feedbackPopupMessage;
		if ((feedbackPopupNoButton != null) && (!feedbackPopupNoButton.equalsIgnoreCase("")))
			this.feedbackPopupNoButton = feedbackPopupNoButton;
		if ((feedbackPopupYesButton != null) && (!feedbackPopupYesButton.equalsIgnoreCase("")))
			this.feedbackPopupYesButton = feedbackPopupYesButton;
		if ((writeFeedbackText != null) && (!writeFeedbackText.equalsIgnoreCase("")))
			this.writeFeedbackText = writeFeedbackText;
		if ((feedbackSubject != null) && (!feedbackSubject.equalsIgnoreCase("")))
			this.feedbackSubject = feedbackSubject;
		if ((ratePopupMessage != null) && (!ratePopupMessage.equalsIgnoreCase("")))
			this.ratePopupMessage = ratePopupMessage;
		if ((feedbackDialogSubject != null) && (!feedbackDialogSubject.equalsIgnoreCase("")))
			this.feedbackDialogSubject = feedbackDialogSubject;
		if ((feedBackError != null) && (!feedBackError.equalsIgnoreCase("")))
			this.feedBackError = feedBackError;
		if ((ratingError != null) && (!ratingError.equalsIgnoreCase("")))
			this.ratingError = ratingError;
	}

	void ratingChanged(int rating) {
		// For example, with MIN_STARS_FOR_RATE 4, a rating of 4 or 5 opens the store, while 1 to 3
		// goes to the feedback branch.
		if (rating >= MIN_STARS_FOR_RATE) {
			// The rater is disabled only if a store page actually opened. The dialog is dismissed
			// either way, so a failed store launch lets the prompt appear again later.
			if (handleRating(this.getContext()) > 0)
				editor.putBoolean(DISABLED, true).apply();
			this.dismiss();
		}
		else { //<MIN_STARS_FOR_RATE
			// A low rating disables the rater at once, whether or not feedback is sent later.
			editor.putBoolean(DISABLED, true).apply();
			// The dialog stays open and switches to the feedback question only when a feedback
			// address is set; otherwise it just closes.
			if ((feedbackMail != null) && (!feedbackMail.equalsIgnoreCase(""))) {
				txtMessage.setText(feedbackPopupMessage);
				ratingBar.setVisibility(View.GONE);
				llButtons.setVisibility(View.VISIBLE);
				btnYes.setText(feedbackPopupYesButton);
				btnNo.setText(feedbackPopupNoButton);
				btnNo.setOnClickListener(this);
				btnYes.setOnClickListener(this);
			}
			else
				this.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.setContentView(R.layout.rater_dialog_layout);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The transparent background is set a second time, after setContentView and the dim flag.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		llButtons = findViewById(R.id.llButtons);
		ratingBar = findViewById(R.id.ratingBar);
		txtMessage = findViewById(R.id.txtMessage);
		btnYes = findViewById(R.id.btnYes);
		btnNo = findViewById(R.id.btnNo);
		txtMessage.setText(this.ratePopupMessage);

		double screenSize = getScreenSizeInInches(getContext());

		// Text sizes follow the diagonal from getScreenSizeInInches: 10 inches or more gives 40/45
		// sp, 6 up to 10 gives 30/35 sp, and anything smaller gives 20/25 sp. For example, 7
		// inches gives 30 sp buttons and a 35 sp title.
		int buttonsTextSize = screenSize >= 10 ? 40 : screenSize >= 6 && screenSize < 10 ? 30 : 20;
		int titleTextSize = screenSize >= 10 ? 45 : screenSize >= 6 && screenSize < 10 ? 35 : 25;

		btnNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonsTextSize);
		btnYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonsTextSize);
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);

		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			// Starts at 5, so an ACTION_UP with no DOWN first reports five stars.
			int stars = 5;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The rating is sent on release, using the star count captured by the last
				// ACTION_DOWN.
				if(event.getAction() == MotionEvent.ACTION_UP){
					ratingChanged(stars);
					v.setPressed(false);
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// map the touch position across the bar's width to 1..5 stars
					stars = (int) (event.getX() / ratingBar.getWidth() * 5.0F) + 1;
					// The star count maps the touch position across the bar's width. For example,
					// x = 320 on a 500 px bar gives 320/500*5 = 3.2, so (int) 3 + 1 = 4 stars.
					ratingBar.setStepSize(1);
					ratingBar.setRating(stars);
					ratingBar.setProgress(stars);
				}
				if(event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setPressed(false);
				}
				// Returning true consumes every event, so the RatingBar's own touch handling never
				// runs and the stars change only through the calls above.
				return true;
			}

		});

		// Each colour uses the app's color resource with that name if getIdentifier finds it (a
		// non-zero ID), and falls back to the fixed colour otherwise.
		int raterBgdColor = getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ff9F5412");
		txtMessage.setTextColor(getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName())) : Color.parseColor("#ffffffff"));
		int raterButtonsTextColor = getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName())) : Color.parseColor("#ffffffff");
		int raterButtonsBgdColor = getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ffF3BD49");

		btnYes.setTextColor(raterButtonsTextColor);
		btnNo.setTextColor(raterButtonsTextColor);
		btnYes.setBackgroundColor(raterButtonsBgdColor);
		btnNo.setBackgroundColor(raterButtonsBgdColor);


		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(raterBgdColor);
		drawable.setCornerRadius(10);
		// The stroke is 3 dp and the padding 15 dp, converted to pixels for the current display
		// density.
		int bdThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics());
		int raterBgdStrokeColor = getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName())) : Color.parseColor("#ff462604");
		drawable.setStroke(bdThickness, raterBgdStrokeColor);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
		findViewById(R.id.raterRoot).setPadding(pad, pad, pad, pad);
		findViewById(R.id.raterRoot).setBackgroundDrawable(drawable);
	}

	@Override
	public void show() {
		// A disabled rater neither shows nor counts attempts.
		if (sharedPreferences.getBoolean(DISABLED, false)) {
			return;
		}

		int actions = sharedPreferences.getInt(ACTIONS, 0) + 1;
		// The incremented count is committed synchronously before any branch, so it is saved even
		// when the dialog is not displayed.
		editor.putInt(ACTIONS, actions).commit();
		long now = System.currentTimeMillis();
		long hoursAfterLast = sharedPreferences.getLong(LAST_PROMPT, 0);
		// For example, with ACTIONS_TO_PROMPT 1 and 0 hours, the first call shows the dialog at
		// once. Each later call shows it again as soon as the clock is past the last prompt time.
		if (actions >= ACTIONS_TO_PROMPT)
		{
			if (sharedPreferences.getBoolean(SHOW_FIRST_TIME, true)) {
				// The first display resets the count, records the prompt time and clears
				// SHOW_FIRST_TIME, so later displays also need the time gap.
				editor.putBoolean(SHOW_FIRST_TIME, false).putInt(ACTIONS, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).apply();
				super.show();
			}
			else
			{
				// If the gap has not passed, nothing is reset and the count keeps rising until a
				// later call finds the interval elapsed.
				if (now > hoursAfterLast + MILLISEC_TO_PROMT)
				{
					editor.putInt(ACTIONS, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).apply();
					super.show();
				}
			}
		}
		else
		{
			// This writes again the same count that was committed above.
			editor.putInt(ACTIONS, actions).apply();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Returns 1 if a store activity was started and -1 if both attempts failed, in which case the
	 * ratingError toast is shown.
	 */
	private int handleRating(Context context) {
		int status = 1;
		Uri uri;
		try {
			uri = Uri.parse("market://details?id=" + context.getPackageName());
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			try {
				uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e2) {
				status = -1;
				Toast.makeText(context, ratingError, Toast.LENGTH_SHORT).show();
			}
		}
		return status;
	}

	/**
	 * Returns 1 if the mail chooser opened and -1 otherwise, in which case the feedBackError toast
	 * is shown.
	 */
	private int handleFeedback() {
		int status = 1;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail));

		intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
		// The body shows the editable prompt in red, then a separator line and the device name and
		// API level, so the sender can delete the prompt and keep the device details.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color='red'>" + writeFeedbackText + "</font><br>" + "_______________________________________________________________" +"<br><br>Device:<br>" + getDeviceName() + "<br>Android API:<br>" + getAndroidVersion()));
		try {
			getContext().startActivity(Intent.createChooser(intent, feedbackDialogSubject));
		} catch (Exception e) {
			status = -1;
			Toast.makeText(context, feedBackError, Toast.LENGTH_SHORT).show();
		}
		return status;
	}

	public String getAndroidVersion() {
		String release = android.os.Build.VERSION.RELEASE;
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Produces "<SDK_INT> (<RELEASE>)".
		return sdkVersion + " (" + release +")";
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This avoids repeating the maker's name when the model already starts with it. For
		// example, maker "acme" with model "X1" gives "Acme X1", while model "acme X1" gives "Acme
		// X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	private String capitalize(String s) {
		// Null or empty input returns an empty string rather than throwing.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnNo:
				// No extra preference write is needed here, because ratingChanged already set
				// DISABLED before these buttons appeared.
				this.dismiss();
				break;
			case R.id.btnYes:
				// DISABLED is already true from ratingChanged at this point, so this write only
				// repeats it after a successful send.
				if (handleFeedback() > 0)
					editor.putBoolean(DISABLED, true).apply();
				this.dismiss();
				break;
		}
	}

	/**
	 * Returns the diagonal as sqrt((width/dpi)² + (height/dpi)²). For example, 1080×1920 px at 480
	 * dpi gives 2.25 and 4 inches, so sqrt(21.0625) ≈ 4.59 inches.
	 */
	public static double getScreenSizeInInches(Context c) {
		Display display = ((WindowManager) c.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double density = dm.densityDpi;
		double x = dm.widthPixels / density;
		double y = dm.heightPixels / density;
		return Math.sqrt( Math.pow( x, 2 ) + Math.pow( y, 2 ) );
	}
}
