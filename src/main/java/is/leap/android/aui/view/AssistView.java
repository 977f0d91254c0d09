/*
 * A floating assist icon: a FrameLayout holding a rounded container, whose content layer stacks a
 * main web view, an animation web view and a native icon view. The static factories build a
 * circular view of a given size in dp. bindAssist then records the assist type, paints the
 * background and loads the icon page, using the content map from the shared UIConfig.iconSetting
 * when that map has entries. Package-private methods show or hide each child layer, while show and
 * hide toggle the whole view. Touches on either web view are consumed and passed to one external
 * listener.
 */
package is.leap.android.aui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import is.leap.android.aui.data.UIConfig;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.view.widget.LeapWebView;
import is.leap.android.aui.view.widget.NativeIconView;
import is.leap.android.aui.view.widget.layout.RoundedFrameLayout;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistView extends FrameLayout {
    private LeapWebView webView;
    private LeapWebView animWebView;
    private NativeIconView nativeView;
    private RoundedFrameLayout roundedContainer;
    private FrameLayout contentLayout;
    /**
     * Set by bindAssist and read by loadHtml, both as the URL lookup key and as the fallback map
     * key, so it must be set before loadHtml runs.
     */
    private String assistType;

    /**
     * Icon width in pixels as converted by setSize, not the dp value passed in.
     */
    private int iconSize;
    private Context context;
    private OnTouchListener touchListener;
    /**
     * View reported to touchListener as the touch source; if it is still null at the first
     * forwarded touch, it becomes this view.
     */
    private View delegateTouchView;

    public static AssistView createSmall(Context context) {
        return create(context, 36);
    }

    public static AssistView createLarge(Context context) {
        return create(context, 52);
    }

    /**
     * Size is in dp and the radius is half of it, so the corners form a circle: createSmall gives
     * 36x36 dp with an 18 dp radius, and createLarge gives 52x52 dp with a 26 dp radius.
     */
    private static AssistView create(Context context, int size) {
        AssistView assistView = new AssistView(context);
        int radius = DisplayUtils.dpToPx(context, size / 2.0F);
        assistView.setCornerRadius(radius);
        assistView.setSize(size, size);
        return assistView;
    }

    public int getIconSize() {
        return this.iconSize;
    }

    public void setCornerRadius(int radius) {
        this.roundedContainer.setCornerRadius(radius);
    }

    public AssistView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // setupViews has to come first because it creates the container and web views that
        // addView, setupTouchListeners and setCornerRadius use; calling them earlier would throw
        // NullPointerException. For factory-built views, the 18 dp radius below is then replaced
        // by the factory's radius.
        setupViews(context, false);
        int radius = DisplayUtils.dpToPx(context, 18.0F);
        addView(this.roundedContainer);
        setupTouchListeners();
        this.roundedContainer.setCornerRadius(radius);
    }

    /**
     * Each show and hide method returns early when the view is already in that state, so repeated
     * calls skip the setVisibility call.
     */
    void hideWebView() {
        if (this.webView.getVisibility() != View.VISIBLE) {
            return;
        }
        this.webView.setVisibility(View.GONE);
    }

    void hideAnimWebView() {
        if (this.animWebView.getVisibility() != View.VISIBLE) {
            return;
        }
        this.animWebView.setVisibility(View.GONE);
    }

    private void setupTouchListeners() {
        View.OnTouchListener forwarder = new View.OnTouchListener() {

            // Returning true consumes every touch, even when no touchListener is set, so the web
            // views never handle touches themselves.
            public boolean onTouch(View view, MotionEvent event) {
                // Touches on the web views are forwarded as if they happened on the delegate view
                if (AssistView.this.delegateTouchView == null) {
                    AssistView.this.delegateTouchView = AssistView.this;
                }
                if (AssistView.this.touchListener != null)
                    AssistView.this.touchListener.onTouch(AssistView.this.delegateTouchView, event);
                return true;
            }
        };

        this.webView.setOnTouchListener(forwarder);
        this.animWebView.setOnTouchListener(forwarder);
    }

    private void setBgColor(String bgColor) {
        // Transparent background and software layer type on both web views let the content
        // layout's color show through.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.animWebView.setBackgroundColor(Color.TRANSPARENT);
        this.animWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A null or empty color leaves the content layout's current background as it is; any other
        // string goes to Color.parseColor, which throws IllegalArgumentException if it cannot
        // parse it.
        if (StringUtils.isNotNullAndNotEmpty(bgColor)) {
            this.contentLayout.setBackgroundColor(Color.parseColor(bgColor));
        }
    }

    void hideNativeView() {
        if (this.nativeView.getVisibility() != View.VISIBLE) {
            return;
        }
        this.nativeView.setVisibility(View.GONE);
    }

    void loadAnimation() {
        // Loads the bundled audio animation page from the app assets into the animation web view
        // only; the main web view is left unchanged.
        this.animWebView.loadUrl("file:///android_asset/leap_audio_anim.html", null);
    }

    void loadHtml(){
        // This fallback maps the assist type to null and is used when there is no icon setting or
        // its content map is empty.
        Map<String, String> fallbackMap = new HashMap<String, String>();
        fallbackMap.put(this.assistType, null);

        String htmlUrl = AssistInfo.getHtmlUrl(this.assistType);
        // Prefer the icon setting's content files when there are any
        IconSetting iconSetting = UIConfig.iconSetting;
        if(iconSetting != null && !iconSetting.contentFileUriMap.isEmpty()){
            this.webView.loadUrl(htmlUrl, UIConfig.iconSetting.contentFileUriMap);
        }else{
            this.webView.loadUrl(htmlUrl, fallbackMap);
        }
    }

    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
    }

    void showAnimWebView() {
        if (this.animWebView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.animWebView.setVisibility(View.VISIBLE);
    }

    void showWebView() {
        if (this.webView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.webView.setVisibility(View.VISIBLE);
    }

    void showNativeView() {
        if (this.nativeView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.nativeView.setVisibility(View.VISIBLE);
    }

    public void setDelegateOnTouchListenerView(View view) {
        this.delegateTouchView = view;
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike the child hide methods, which use
     * GONE; show restores VISIBLE from either state.
     */
    public void hide() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        setVisibility(View.INVISIBLE);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Both arguments are dp values converted to pixels, and iconSize keeps only the width.
     * Existing layout params are changed in place, otherwise plain ViewGroup.LayoutParams are
     * created; setLayoutParams applies them in both cases.
     */
    public void setSize(int width, int height) {
        int widthPx = DisplayUtils.dpToPx(this.context, width);
        int heightPx = DisplayUtils.dpToPx(this.context, height);
        this.iconSize = widthPx;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(widthPx, heightPx);
        } else {
            params.width = widthPx;
            params.height = heightPx;
        }
        setLayoutParams(params);
    }

    void applyElevation() {
        // Elevation goes on the rounded container, not on this outer view.
        this.roundedContainer.setElevation(DisplayUtils.dpToPx(getContext(), 6.0F));
    }

    public void setupViews(Context context, boolean paramBoolean)
    {
        // Children are added in the order webView, animWebView, nativeView, so later ones draw on
        // top: the native icon covers both web views when shown, and the animation covers the main
        // page. The native view starts GONE, while the web views keep the default VISIBLE.
        this.roundedContainer = new RoundedFrameLayout(context);
        this.contentLayout = new FrameLayout(context);
        this.roundedContainer.addView(this.contentLayout);

        this.webView = new LeapWebView(context, false);
        this.animWebView = new LeapWebView(context, false);

        this.nativeView = new NativeIconView(context);
        this.nativeView.setVisibility(View.GONE);

        this.contentLayout.addView(this.webView);
        this.contentLayout.addView(this.animWebView);
        this.contentLayout.addView(this.nativeView);
    }

    public void bindAssist(String bgColor, String type, List<String> list) {
        // Stored before loadHtml because loadHtml reads it; the background is applied before the
        // page starts loading.
        this.assistType = type;

        setBgColor(bgColor);

        loadHtml();
    }
}
