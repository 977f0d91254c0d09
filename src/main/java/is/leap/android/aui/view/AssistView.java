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
    private String assistType;

    private int iconSize;
    private Context context;
    private OnTouchListener touchListener;
    private View delegateTouchView;

    public static AssistView createSmall(Context paramContext) {
        return create(paramContext, 36);
    }

    public static AssistView createLarge(Context paramContext) {
        return create(paramContext, 52);
    }

    /**
     * Corner radius is half the size, so the view is drawn as a circle: 36 dp gives an 18 dp
     * radius and 52 dp gives 26 dp.
     */
    private static AssistView create(Context context, int paramInt) {
        AssistView localAssistView = new AssistView(context);
        int i = DisplayUtils.dpToPx(context, paramInt / 2.0F);
        localAssistView.setCornerRadius(i);
        localAssistView.setSize(paramInt, paramInt);
        return localAssistView;
    }

    public int getIconSize() {
        return this.iconSize;
    }

    public void setCornerRadius(int paramInt) {
        this.roundedContainer.setCornerRadius(paramInt);
    }

    public AssistView(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    private void init(Context paramContext) {
        this.context = paramContext;
        // Must run before setupTouchListeners, which attaches to the web views created here.
        setupViews(paramContext, false);
        int i = DisplayUtils.dpToPx(paramContext, 18.0F);
        addView(this.roundedContainer);
        setupTouchListeners();
        // This default radius matches the small 36 dp size; create() then overrides it for the
        // chosen size.
        this.roundedContainer.setCornerRadius(i);
    }

    void hideWebView() {
        if (this.webView.getVisibility() != 0) {
            return;
        }
        this.webView.setVisibility(View.GONE);
    }

    void hideAnimWebView() {
        if (this.animWebView.getVisibility() != 0) {
            return;
        }
        this.animWebView.setVisibility(View.GONE);
    }

    private void setupTouchListeners() {
        View.OnTouchListener local1 = new View.OnTouchListener() {

            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                // Touches on the web views are forwarded as if they happened on the delegate view
                if (AssistView.this.delegateTouchView == null) {
                    // With no delegate set, the listener receives this view itself.
                    AssistView.this.delegateTouchView = AssistView.this;
                }
                if (AssistView.this.touchListener != null)
                    AssistView.this.touchListener.onTouch(AssistView.this.delegateTouchView, paramMotionEvent);
                // Always consumes the event, even with no listener, so the web views never handle
                // touches themselves.
                return true;
            }
        };

        this.webView.setOnTouchListener(local1);
        this.animWebView.setOnTouchListener(local1);
    }

    private void setBgColor(String paramString) {
        // Transparent background and layer type 1 (software) on both web views let the content
        // layout's color show through.
        this.webView.setBackgroundColor(0);
        this.webView.setLayerType(1, null);
        this.animWebView.setBackgroundColor(0);
        this.animWebView.setLayerType(1, null);
        // A null or empty color keeps the previous background; a malformed one makes
        // Color.parseColor throw IllegalArgumentException.
        if (StringUtils.isNotNullAndNotEmpty(paramString)) {
            this.contentLayout.setBackgroundColor(Color.parseColor(paramString));
        }
    }

    void hideNativeView() {
        if (this.nativeView.getVisibility() != 0) {
            return;
        }
        this.nativeView.setVisibility(View.GONE);
    }

    void loadAnimation() {
        this.animWebView.loadUrl("file:///android_asset/leap_audio_anim.html", null);
    }

    void loadHtml(){
        Map<String, String> localMap = new HashMap<String, String>();
        // The fallback map holds only the assist type as a key, with a null value.
        localMap.put(this.assistType, null);

        String htmlUrl = AssistInfo.getHtmlUrl(this.assistType);
        // Prefer the icon setting's content files when there are any
        IconSetting iconSetting = UIConfig.iconSetting;
        if(iconSetting != null && !iconSetting.contentFileUriMap.isEmpty()){
            this.webView.loadUrl(htmlUrl, UIConfig.iconSetting.contentFileUriMap);
        }else{
            this.webView.loadUrl(htmlUrl, localMap);
        }
    }

    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
    }

    void showAnimWebView() {
        if (this.animWebView.getVisibility() == 0) {
            return;
        }
        this.animWebView.setVisibility(View.VISIBLE);
    }

    void showWebView() {
        if (this.webView.getVisibility() == 0) {
            return;
        }
        this.webView.setVisibility(View.VISIBLE);
    }

    void showNativeView() {
        if (this.nativeView.getVisibility() == 0) {
            return;
        }
        this.nativeView.setVisibility(View.VISIBLE);
    }

    public void setDelegateOnTouchListenerView(View paramView) {
        this.delegateTouchView = paramView;
    }

    public void hide() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        setVisibility(View.INVISIBLE);
    }

    public void setTouchListener(View.OnTouchListener paramOnTouchListener) {
        this.touchListener = paramOnTouchListener;
    }

    /**
     * Sizes are given in dp; iconSize is stored in pixels, not dp.
     */
    public void setSize(int paramInt1, int paramInt2) {
        int i = DisplayUtils.dpToPx(this.context, paramInt1);
        int j = DisplayUtils.dpToPx(this.context, paramInt2);
        this.iconSize = i;
        ViewGroup.LayoutParams localLayoutParams = getLayoutParams();
        // Existing params are reused so any parent-specific subclass survives; plain params are
        // created only when the view has none yet.
        if (localLayoutParams == null) {
            localLayoutParams = new ViewGroup.LayoutParams(i, j);
        } else {
            localLayoutParams.width = i;
            localLayoutParams.height = j;
        }
        setLayoutParams(localLayoutParams);
    }

    void applyElevation() {
        this.roundedContainer.setElevation(DisplayUtils.dpToPx(getContext(), 6.0F));
    }

    public void setupViews(Context paramContext, boolean paramBoolean)
    {
        this.roundedContainer = new RoundedFrameLayout(paramContext);
        this.contentLayout = new FrameLayout(paramContext);
        // The content layout holds the background color and the clipped children.
        this.roundedContainer.addView(this.contentLayout);

        this.webView = new LeapWebView(paramContext, false);
        this.animWebView = new LeapWebView(paramContext, false);

        this.nativeView = new NativeIconView(paramContext);
        this.nativeView.setVisibility(View.GONE);

        // Later children draw on top, so the native icon sits above the animation, which sits
        // above the main web view.
        this.contentLayout.addView(this.webView);
        this.contentLayout.addView(this.animWebView);
        this.contentLayout.addView(this.nativeView);
    }

    public void bindAssist(String bgColor, String type, List<String> list) {
        // Must be set before loadHtml, which reads it for the URL and file map.
        this.assistType = type;

        setBgColor(bgColor);

        loadHtml();
    }
}
