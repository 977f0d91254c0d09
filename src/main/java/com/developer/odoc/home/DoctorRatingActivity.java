/*
 * Collects a star rating, optional tags and free text for a doctor after a booking, and posts them
 * to the booking service. onCreate reads the booking extras and requests a full-screen ad. When an
 * ad arrives it shows a banner popup with a countdown, and continueRatingProcess (guarded by
 * isFormStarted) dismisses it and runs initComponents. When there is no ad or the request fails,
 * initComponents runs at once. initComponents binds the views, loads the doctor profile and
 * fetches tag groups. Changing the stars refills the tag chips, taps toggle them in arrayTags, and
 * submit (button or back) copies the selection into tags and posts it through insertRating, which
 * closes the screen only on a "rated" reply.
 */
package com.developer.odoc.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.Model.GetTagsModel;
import com.developer.odoc.Model.RatingResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.repositories.AdsRepository;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.newflow.utility.HomeScreenAdsResponse;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.FlowLayout1;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.odoc.logger.Log;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registered in initComponents as the rating bar's listener, so every star change lands in
 * onRatingChanged.
 */
public class DoctorRatingActivity extends ODocUIActivity implements RatingBar.OnRatingBarChangeListener {

    /**
     * Intent extra keys; every one except the doctor-id key is read in onCreate, and a missing
     * value closes the screen before anything is shown.
     */
    public static final String INT_EXTRA_DOCTOR_ID = "INT_EXTRA_DOCTOR_ID";
    public static final String STRING_EXTRA_BOOKING_ID = "bookingId";
    public static final String STRING_EXTRA_CONSULTANT_ID = "consultantId";
    public static final String STRING_EXTRA_CUSTOMER_ID = "customerId";
    public static final String STRING_EXTRA_STATE = "state";
    public static final String STRING_EXTRA_RATING_ID = "id";
    private static final String TAG = "DoctorRatingActivity";
    private final int BANNER_TIMEOUT = 5000;
    @BindView(R.id.iv_profile)
    CircleImageView iv_profile;
    @BindView(R.id.tv_name_info)
    TextView tv_name_info;
    @BindView(R.id.tv_degree)
    TextView tv_degree;
    @BindView(R.id.rb_doctor)
    MaterialRatingBar rb_doctor;
    @BindView(R.id.tv_rating_status)
    TextView tv_rating_status;
    @BindView(R.id.tv_rating_status_title)
    TextView tv_rating_status_title;
    @BindView(R.id.fl_tag)
    FlowLayout1 fl_tag;

    @BindView(R.id.et_tags)
    EditText et_tags;

    @BindView(R.id.tv_submit)
    TextView tv_submit;
    /**
     * Tag groups returned by the server in getTags; onRatingChanged uses group 0 for one to four
     * stars and group 1 for five. It stays empty until the asynchronous fetch succeeds.
     */
    ArrayList<GetTagsModel.Taglists> tagLists = new ArrayList<>();
    DoctorProfile doctorProfile;
    /**
     * Set to 4 for ratings one to four and to 5 for five stars by onRatingChanged.
     */
    int ratingCount = 0;
    /**
     * Live chip selection; each chip tap adds or removes its text, and every rating change clears
     * it along with the chips.
     */
    ArrayList<String> arrayTags = new ArrayList<>();
    /**
     * Snapshot of arrayTags taken on submit; insertRating sends it as a JSON array.
     */
    ArrayList<String> tags = new ArrayList<>();
    /**
     * Parsed from consultantId after each "dr_" is removed, e.g. "dr_42" gives 42.
     */
    private int doctorId = -1;
    /**
     * Keeps the banner to a single showing per activity instance.
     */
    private Boolean isAddShown = false;
    private String ratingId;
    private String bookingId;
    private String consultantId;
    private String customerId;
    private String state;
    private LinearLayout linearLayout;
    /**
     * Image and target link of the first ad in the list, set before showBanner runs.
     */
    private String bannerUrl;
    private String linkUrl;
    private ScrollView parentLayout;
    /**
     * Banner popup, built in showBanner and dismissed in continueRatingProcess.
     */
    private PopupWindow popupWindow;
    /**
     * Created only once the banner image is ready, so it stays null when no countdown ever
     * started; continueRatingProcess checks for that.
     */
    private Handler mHandler;
    private TextView countDownText;
    /**
     * Seconds shown by the countdown; the runnable shows 5 down to 1 and continues the flow on the
     * tick after reaching 0.
     */
    private int count = 5;
    /**
     * Set on the first call to continueRatingProcess so the dismiss listener, the click handlers
     * and the countdown can all call it while the form is set up only once.
     */
    private boolean isFormStarted = false;

    /**
     * Makes the background dim whenever the popup window is displayed.
     *
     * @param popupWindow The popup window to apply this to
     */
    public static void dimBehind(PopupWindow popupWindow) {
        // The window root that receives the dim flag. With no background, the content view's
        // parent is used; with a background, the code goes one level higher to skip the wrapper
        // around the content.
        View container;
        if (popupWindow.getBackground() == null) {
            container = (View) popupWindow.getContentView().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent().getParent();
        }
        Context context = popupWindow.getContentView().getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

        if (container != null) {
            // The cast holds only for a view added to the window manager as a root, which is why
            // the container lookup above matters.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
            // FLAG_DIM_BEHIND with dimAmount 0.5 darkens everything under the popup by half;
            // updateViewLayout applies the changed params to the already shown window.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5f;
            if (windowManager != null) {
                windowManager.updateViewLayout(container, layoutParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the mode field inherited from the base activity before the layout is inflated.
        mode = Modes.DoctorRatingActivity_Mode;
        setContentView(R.layout.activity_doctor_rating);

        parentLayout = findViewById(R.id.activity_doctor_rating);
        linearLayout = findViewById(R.id.rating_layout);
        ratingId = getIntent().getStringExtra(STRING_EXTRA_RATING_ID);
        bookingId = getIntent().getStringExtra(STRING_EXTRA_BOOKING_ID);
        consultantId = getIntent().getStringExtra(STRING_EXTRA_CONSULTANT_ID);
        customerId = getIntent().getStringExtra(STRING_EXTRA_CUSTOMER_ID);
        state = getIntent().getStringExtra(STRING_EXTRA_STATE);
        // Checked before parsing, since replace and parseInt below need a non-null consultantId.
        if (consultantId == null) {
            finish();
            return;
        }
        doctorId = Integer.parseInt(consultantId.replace("dr_", "").trim());

        // Every extra is required for the request body built in insertRating, so the screen closes
        // if any is absent.
        if (doctorId == -1 || ratingId == null || bookingId == null || consultantId == null || customerId == null ||
                state == null) {
            finish();
            return;
        }

        // When no other activity sits beneath this one in its task, the screen closes instead of
        // showing the rating form.
        if (isTaskRoot()) {
            finish();
            return;
        }

        // The form is set up either here, on any failure path, or later through
        // continueRatingProcess once the banner is gone, so initComponents runs on only one of
        // these paths.
        AdsRepository.getInstance()
                .getFullScreenAds(new Repository.Callback<List<HomeScreenAdsResponse>>() {
                    @Override
                    public void onSuccess(List<HomeScreenAdsResponse> data) {
                        if (data != null) {
                            try {
                                // An empty list makes get(0) throw; the catch below then logs it
                                // and falls back to the form without a banner.
                                bannerUrl = data.get(0).image.url;
                                linkUrl = data.get(0).linkUrl;
                                if (!isAddShown) {
                                    showBanner();
                                    isAddShown = true;
                                }
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                                initComponents();
                            }

                        } else {
                            initComponents();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.error(TAG, e.toString());
                        initComponents();
                    }

                    @Override
                    public void onFail(String message) {
                        Log.debug("DoctorRatingActivity", message);
                        initComponents();
                    }
                });
    }

    private void showBanner() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the popup window supplies its own container.
        @SuppressLint("InflateParams") View inflatingView = inflater.inflate(R.layout.banner_popup, null);
        ImageView bannerPopupImage = inflatingView.findViewById(R.id.banner_popup_image);
        countDownText = inflatingView.findViewById(R.id.count_down_text);
        Glide.with(this)
                .load(bannerUrl)
                .fitCenter()
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide handle the failure itself. No countdown starts in
                    // that case, so the popup stays until it is tapped or dismissed.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // Dimming errors are logged so the countdown below still starts.
                            dimBehind(popupWindow);
                        } catch (Exception e) {
                            Log.debug(TAG, e.toString());
                        }
                        mHandler = new Handler();
                        // The first tick comes after one second. With count at 5, the ticks at one
                        // to five seconds show 5, 4, 3, 2 and 1, and the tick at six seconds
                        // continues to the form.
                        mHandler.postDelayed(runnable, 1000);
                        return false;
                    }
                })
                .into(bannerPopupImage);

        popupWindow = new PopupWindow(inflatingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside touches and focus let a tap outside or the back key dismiss the popup, and the
        // dismiss listener then moves on to the form.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this::continueRatingProcess);
        // Anchored to the rating layout, centred, with no offset.
        popupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
        // Opens the ad link in whatever app handles ACTION_VIEW for that URI, then starts the form
        // behind it.
        bannerPopupImage.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            startActivity(intent);
            continueRatingProcess();
        });
        // A tap anywhere else on the popup content skips the rest of the countdown.
        inflatingView.setOnClickListener(view -> continueRatingProcess());
    }

    private void continueRatingProcess() {
        if (isFormStarted) {
            return;
        }
        // Set before dismiss so the dismiss listener's own call to this method returns at the
        // guard above.
        isFormStarted = true;
        if (mHandler != null) {
            // Stops a pending countdown tick from calling back after the form has started.
            mHandler.removeCallbacks(runnable);
        }
        popupWindow.dismiss();
        initComponents();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initComponents() {


        // Views are bound here rather than in onCreate, so the bound fields stay null while the
        // banner is up; validData relies on that null check.
        ButterKnife.bind(this);
        rb_doctor.setOnRatingBarChangeListener(this);


        // The cast assumes the star drawable is a LayerDrawable with at least three layers. Layers
        // 0 and 2 are tinted black and layer 1 yellow.
        LayerDrawable stars = (LayerDrawable) rb_doctor.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_ATOP);

        DoctorRepository.getInstance()
                .getDoctorProfile(doctorId)
                .observe(this, doctorProfile -> {
                    this.doctorProfile = doctorProfile;
                    if (doctorProfile != null) {
                        tv_name_info.setText(doctorProfile.getName());
                        tv_degree.setText(this.doctorProfile.speciality);
                        Glide.with(getApplicationContext()).asBitmap().load(this.doctorProfile.pictureUrl).placeholder(R.drawable.ic_default_doctor1).centerCrop().into(iv_profile);
                    } else {
                        finish();
                    }
                });

        // Runs alongside the profile load; tags are only needed once the user changes the rating.
        getTags();
    }

    private void getTags() {

        // Offline, no tags are fetched and tagLists stays empty, so later rating changes update
        // the status texts but setTags throws inside onRatingChanged's catch.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {

            return;
        }
        AppController
                .getInstance()
                .getAccessToken(new Repository.Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        String token = data;
                        // A token equal to the update marker must be refreshed first; the
                        // refreshed token from the inner callback is then used for the request.
                        if (token.equals(Constants.updateToken)) {
                            AppController
                                    .getInstance()
                                    .updateAccessToken(new Repository.Callback<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            JSONObject jsonObject_in = null;
                                            try {
                                                String url = ODocConfig.SERVICE_URL() + ODocConfig.Gettags;
                                                jsonObject_in = new JSONObject();

                                                // The request body is an empty JSON object; the tag
                                                // list comes only from the reply.
                                                new WebService(data, url, jsonObject_in, true, DoctorRatingActivity.this).getData(0, new WebService.OnResult() {
                                                    @Override
                                                    public void OnSuccess(JSONObject jsonobject) {
                                                        try {
                                                            if (jsonobject.getString(Constants.result).equals(Constants.success)) {

                                                                // Gson creates an ArrayList for a List field by
                                                                // default, which the cast on the next line relies
                                                                // on.
                                                                GetTagsModel tagsPojo = new Gson().fromJson(String.valueOf(jsonobject), GetTagsModel.class);
                                                                tagLists = (ArrayList<GetTagsModel.Taglists>) tagsPojo.taglists;

                                                            } else {
                                                                // A non-success reply shows the server's "Message"
                                                                // text and leaves tagLists as it was.
                                                                Toast.makeText(DoctorRatingActivity.this, jsonobject.getString("Message"), Toast.LENGTH_SHORT).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void OnFail(String string) {
                                                        Toast.makeText(DoctorRatingActivity.this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                Log.debug(TAG, "Failed to submit rating", e);
                                            }
                                        }
                                    });
                        } else {
                            try {
                                // Same request as in the refresh branch, but made with the token
                                // already held.
                                String url = ODocConfig.SERVICE_URL() + ODocConfig.Gettags;
                                JSONObject jsonObject_in = new JSONObject();

                                new WebService(data, url, jsonObject_in, true, DoctorRatingActivity.this).getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject jsonobject) {
                                        try {
                                            if (jsonobject.getString(Constants.result).equals(Constants.success)) {

                                                GetTagsModel tagsPojo = new Gson().fromJson(String.valueOf(jsonobject), GetTagsModel.class);
                                                tagLists = (ArrayList<GetTagsModel.Taglists>) tagsPojo.taglists;
                                            } else {
                                                Toast.makeText(DoctorRatingActivity.this, jsonobject.getString("Message"), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void OnFail(String string) {
                                        Toast.makeText(DoctorRatingActivity.this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                Log.debug(TAG, "Failed to submit rating", e);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Token errors are only logged; tagLists stays empty and the user sees no
                        // message.
                        Log.debug(TAG, e.toString());
                    }

                    @Override
                    public void onFail(String string) {
                        Log.debug(TAG, string);
                    }
                });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Fills fl_tag with one chip per tag in group index; an index past the end of tagLists throws,
     * and onRatingChanged catches that.
     */
    public void setTags(int index) {
        //For Tags

        List<GetTagsModel.TagList> tagLists1 = tagLists.get(index).TagList;
        for (int s = 0; s < tagLists1.size(); s++) {

            final TextView entry = new TextView(this);
            entry.setText(tagLists1.get(s).tag);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            entry.setPadding(17, 10, 17, 10);
            // The font is loaded from the app's assets for each chip as it is created.
            entry.setTypeface(Typeface.createFromAsset(getAssets(), "SanFranciscoText-Regular.otf"));
            entry.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            entry.setGravity(Gravity.CENTER);
            entry.setMinWidth(120);
            entry.setBackgroundResource(R.drawable.rounded_grey_dark);


            // The tag text is stored on the view so the click handler reads the value from the
            // tapped chip itself.
            entry.setTag(tagLists1.get(s).tag);
            // Each tap flips the chip: a selected tag is removed and greyed, an unselected one is
            // added and turned black with white text. Tapping "A" twice gives sizes 1 then 0.
            entry.setOnClickListener(view -> {
                String s1 = (String) view.getTag();


                // An empty selection takes the same add path as a tag not found in the list.
                if (arrayTags != null && arrayTags.size() > 0) {
                    boolean removeKey = false;
                    for (int j = 0; j < arrayTags.size(); j++) {
                        if (arrayTags.get(j).equals(s1)) {
                            removeKey = true;
                            break;
                        }
                    }
                    if (removeKey) {
                        entry.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
                        entry.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_grey_dark));
                        // Removes the first equal string; the scan above ensures the tag is
                        // present.
                        arrayTags.remove(s1);
                        // Skips the size log for removals.
                        return;

                    } else {
                        entry.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                        entry.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_black));
                        arrayTags.add(s1);

                    }


                } else {
                    entry.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    entry.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_black));
                    arrayTags.add(s1);

                }
                Log.error("Size", "" + arrayTags.size());
            });

            // Chips are added in server order; the flow layout wraps them across rows.
            fl_tag.addView(entry);
        }
    }


    /**
     * Back acts as submit. With no stars it shows the prompt and stays; with a rating it posts and
     * closes only after a "rated" reply. Before the views are bound, it does nothing.
     */
    @Override
    public void onBackPressed() {
        onSubmit();
    }

    public void gotoHome() {

        try {
            // CLEAR_TOP closes any activities above an existing NavigationActivity in the stack
            // before showing it.
            Intent intent = new Intent(DoctorRatingActivity.this, NavigationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to navigate to home", e);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {

        try {
            // The cast truncates, so 3.5 stars counts as 3. A rating of 0 matches no case and
            // leaves the texts and chips as they are.
            switch ((int) rating) {
                case 1:
                    // Ratings one to three share one status text and four to five another, while
                    // each has its own title.
                    tv_rating_status.setText(getString(R.string.status_for_rate_1_2));
                    tv_rating_status_title.setText(getString(R.string.rating_1_status_title));
                    // Each case clears both the selection and the chips before refilling, so no
                    // choices carry over between star values.
                    arrayTags.clear();
                    fl_tag.removeAllViews();
                    setTags(0);
                    ratingCount = 4;
                    break;

                case 2:
                    tv_rating_status_title.setText(getString(R.string.rating_2_status_title));
                    tv_rating_status.setText(getString(R.string.status_for_rate_1_2));
                    arrayTags.clear();
                    fl_tag.removeAllViews();
                    setTags(0);
                    ratingCount = 4;
                    break;

                case 3:
                    tv_rating_status_title.setText(getString(R.string.label_doctorrating4));
                    tv_rating_status.setText(getString(R.string.status_for_rate_1_2));
                    arrayTags.clear();
                    fl_tag.removeAllViews();
                    setTags(0);
                    ratingCount = 4;
                    break;

                case 4:
                    tv_rating_status_title.setText(getString(R.string.label_doctorrating2));
                    tv_rating_status.setText(getString(R.string.status_for_rate_4_5));
                    arrayTags.clear();
                    fl_tag.removeAllViews();
                    setTags(0);
                    ratingCount = 4;
                    break;

                case 5:
                    tv_rating_status_title.setText(getString(R.string.label_doctorrating3));
                    tv_rating_status.setText(getString(R.string.status_for_rate_4_5));
                    fl_tag.removeAllViews();
                    ratingCount = 5;
                    arrayTags.clear();
                    // Only five stars uses the second tag group.
                    setTags(1);
                    break;
            }

        } catch (Exception e) {
            Log.debug(TAG, "Failed to trigger rating change", e);
        }

    }

    /**
     * Bound by ButterKnife to the submit button; onBackPressed also calls it.
     */
    @OnClick(R.id.tv_submit)
    public void onSubmit() {

        if (validData()) {
            if (doctorProfile != null) {
                // Analytics records the rating on each valid submit, before the server has
                // accepted it.
                AnalyticsSingleton.getInstance().logRating(doctorProfile, rb_doctor.getRating());
            }
            // tags collects the chosen tags for the request body. It is cleared first, so each
            // submit sends only the current selection.
            tags.clear();
            for (int s = 0; s < arrayTags.size(); s++) {
                tags.add(arrayTags.get(s));
            }

            insertRating();

        }
    }

    /**
     * Countdown tick for the banner popup, first posted from onResourceReady. An exception is
     * logged and stops further ticks, so the popup then waits for a tap.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (count == 0) {
                // Drops any queued tick before the flow continues.
                mHandler.removeCallbacks(runnable);
                continueRatingProcess();
            } else {
                try {
                    countDownText.setText(String.format(getString(R.string.banner_popup_notice), String.valueOf(count)));
                    count--;
                    mHandler.postDelayed(this, 1000);
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            }
        }
    };

    public boolean validData() {
        // Null until initComponents binds the views, e.g. when back is pressed while the banner is
        // up.
        if (rb_doctor == null) {
            return false;
        }

        // Zero stars means nothing was chosen, so submission is refused with a prompt.
        if (rb_doctor.getRating() == 0) {
            Toast.makeText(DoctorRatingActivity.this, R.string.label_doctorrating13, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void insertRating() {

        // Offline, the submit silently does nothing and the screen stays open.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            return;
        }

        AppController
                .getInstance()
                .getAccessToken(new Repository.Callback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        String token = data;
                        if (token.equals(Constants.updateToken)) {
                            AppController
                                    .getInstance()
                                    .updateAccessToken(new Repository.Callback<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            // The rating id appears both in the path and in the
                                            // body; the query selects the rate method.
                                            String url = ODocConfig.BOOKING_URL() + "ratings/" + ratingId + "?method=rate";
                                            JSONObject jsonObject_in = new JSONObject();
                                            JSONObject data_object = new JSONObject();
                                            try {
                                                data_object.put(Constants.RATING_REQUEST_RATING_ID_KEY, ratingId);
                                                data_object.put(Constants.RATING_REQUEST_CUSTOMER_KEY, customerId);
                                                data_object.put(Constants.RATING_REQUEST_CONSULTANT_KEY, consultantId);
                                                // The score is sent as the float from the bar, e.g.
                                                // 4.0; tags go as a JSON array of strings and the
                                                // text is trimmed.
                                                data_object.put(Constants.RATING_REQUEST_SCORE_KEY, rb_doctor.getRating());
                                                data_object.put(Constants.RATING_REQUEST_TAGS_KEY, new JSONArray(tags));
                                                data_object.put(Constants.RATING_REQUEST_TEXT_KEY, et_tags.getText().toString().trim());
                                                data_object.put(Constants.RATING_REQUEST_BOOKING_ID_KEY, bookingId);
                                                // The state is always sent as "rated", and the
                                                // reply's state is checked against the same value.
                                                data_object.put(Constants.RATING_REQUEST_STATE_KEY, "rated");

                                                // The payload is wrapped in an envelope holding
                                                // isArray false and the data object.
                                                jsonObject_in.put("isArray", false);
                                                jsonObject_in.put("data", data_object);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            Map<String, String> request = new HashMap<>();
                                            {
                                                request.put("Content-Type", "application/json");
                                                request.put("Accept", "application/json");
                                            }

                                            // Passes the header map, unlike the tag request, and
                                            // uses request code 1 rather than 0.
                                            new WebService(data, url, jsonObject_in, true, request, DoctorRatingActivity.this).getData(1, new WebService.OnResult() {
                                                @Override
                                                public void OnSuccess(JSONObject jsonobject) {
                                                    try {
                                                        JSONObject data = jsonobject.getJSONObject("data");

                                                        RatingResponse response = CustomGson.gson.fromJson(data.toString(), RatingResponse.class);
                                                        // Only a reply whose state is "rated" counts as
                                                        // success. It records the completed consultation,
                                                        // shows the thank-you toast and closes the screen.
                                                        if (response.state.equals("rated")) {
                                                            if (doctorProfile != null) {
                                                                CleverTapSingleton.getInstance().completedConsultation(doctorProfile, rb_doctor.getRating());
                                                            }

                                                            Toast.makeText(DoctorRatingActivity.this, getString(R.string.rating_toast_text), Toast.LENGTH_SHORT).show();
                                                            finish();


                                                        } else {
                                                            // Any other state leaves the screen open so the user
                                                            // can submit again.
                                                            Toast.makeText(DoctorRatingActivity.this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void OnFail(String string) {
                                                    Toast.makeText(DoctorRatingActivity.this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                        }
                                    });
                        } else {
                            // Same body and request as the refresh branch, made with the token
                            // already held.
                            String url = ODocConfig.BOOKING_URL() + "ratings/" + ratingId + "?method=rate";
                            JSONObject jsonObject_in = new JSONObject();
                            JSONObject data_object = new JSONObject();
                            try {
                                data_object.put(Constants.RATING_REQUEST_RATING_ID_KEY, ratingId);
                                data_object.put(Constants.RATING_REQUEST_CUSTOMER_KEY, customerId);
                                data_object.put(Constants.RATING_REQUEST_CONSULTANT_KEY, consultantId);
                                data_object.put(Constants.RATING_REQUEST_SCORE_KEY, rb_doctor.getRating());
                                data_object.put(Constants.RATING_REQUEST_TAGS_KEY, new JSONArray(tags));
                                data_object.put(Constants.RATING_REQUEST_TEXT_KEY, et_tags.getText().toString().trim());
                                data_object.put(Constants.RATING_REQUEST_BOOKING_ID_KEY, bookingId);
                                data_object.put(Constants.RATING_REQUEST_STATE_KEY, "rated");

                                jsonObject_in.put("isArray", false);
                                jsonObject_in.put("data", data_object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Map<String, String> request = new HashMap<>();
                            {
                                request.put("Content-Type", "application/json");
                                request.put("Accept", "application/json");
                            }

                            new WebService(data, url, jsonObject_in, true, request, DoctorRatingActivity.this).getData(1, new WebService.OnResult() {
                                @Override
                                public void OnSuccess(JSONObject jsonobject) {
                                    try {
                                        JSONObject data = jsonobject.getJSONObject("data");

                                        RatingResponse response = CustomGson.gson.fromJson(data.toString(), RatingResponse.class);
                                        if (response.state.equals("rated")) {
                                            if (doctorProfile != null) {
                                                CleverTapSingleton.getInstance().completedConsultation(doctorProfile, rb_doctor.getRating());
                                            }

                                            Toast.makeText(DoctorRatingActivity.this, getString(R.string.rating_toast_text), Toast.LENGTH_SHORT).show();
                                            finish();


                                        } else {
                                            Toast.makeText(DoctorRatingActivity.this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void OnFail(String string) {
                                    Toast.makeText(DoctorRatingActivity.this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.debug(TAG, e.toString());

                    }

                    @Override
                    public void onFail(String string) {
                        Log.debug(TAG, string);
                    }
                });


    }


}
