/*
 * Renders one advertisement as a tappable banner and sends taps to a browser, an in-app web view
 * or a partner screen. setData stores the ad, picks the banner source, background and scale type,
 * and records the link URL. The click listener set up in the constructor then reads that stored ad
 * and URL, so taps act on whichever ad was set last. Ads whose type is not "homeScreenAd" are
 * stored, but the banner, background and link are left as they were.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.developer.odoc.R;
import com.developer.odoc.drawer.AdsWebViewActivity;
import com.developer.odoc.medicineDelivery.CreateReportActivity;
import com.developer.odoc.newflow.model.Ads;
import com.squareup.picasso.Picasso;

import util.FileManager;

public class AdsView extends LinearLayout {
    private Ads ad;

    /**
     * Passed with CLOUD_FRONT_URL and the ad's file name to FileManager.decodeImageUrl, which
     * builds the banner address that Picasso loads.
     */
    private static final String GEN3_BUCKET = "gen3-general-resources-prod";
    private static final String CLOUD_FRONT_URL = "https://cdn.example/";

    private ImageView banner;
    private LinearLayout linearLayout;

    /**
     * Set through setLinkUrl. When it is non-null a tap goes to the external or embed branch; when
     * it is null only an "internal" target can react.
     */
    private String linkUrl;

    public AdsView(Context context) {
        this(context, null);
    }

    public AdsView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ads, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        banner = findViewById(R.id.banner);
        linearLayout = findViewById(R.id.add_content);
        banner.setOnClickListener(v -> {
            if (ad.getLinkTarget() == null) {
                return;
            }
            else {
                // If a URL is present but the target is neither "external" nor "embed", the switch
                // matches nothing and the tap does nothing.
                if (linkUrl != null) {
                switch(ad.getLinkTarget()) {
                    case "external":
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                        break;
                    case "embed":
                        Intent intent = new Intent(context, AdsWebViewActivity.class);
                        intent.putExtra("linkUrl", linkUrl);
                        context.startActivity(intent);
                        break;
                }
                }
                else {
                    // Internal links ignore the URL and open CreateReportActivity, passing the
                    // partner type as the "deliveryPartnerType" extra; an unknown link enum does
                    // nothing.
                    if (ad.getLinkTarget().equals("internal")) {
                        switch (ad.getLinkEnum()) {
                            case "labVisitPartner":
                                Intent labVisitIntent = new Intent(context, CreateReportActivity.class);
                                labVisitIntent.putExtra("deliveryPartnerType", "labVisit");
                                context.startActivity(labVisitIntent);
                                break;
                            case "medicineDeliveryPartner":
                                Intent medicineDeliveryIntent = new Intent(context, CreateReportActivity.class);
                                medicineDeliveryIntent.putExtra("deliveryPartnerType", "medicineDelivery");
                                context.startActivity(medicineDeliveryIntent);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the given ad if it is a home screen ad.
     * @param adDetails An instance of {@link Ads}, containing all the information regarding the ad.
     */
    public void setData(Ads adDetails) {
        ad = adDetails;
        if (ad.getType().equals("homeScreenAd")) {
            setScaleType(ad.getScaleType());
            // A non-null image URL selects the remote banner, whose address is built from the file
            // name; otherwise the bundled drawable id from getImageRes is shown.
            if (ad.getImageUrl() != null) {
            setBanner(FileManager.decodeImageUrl(
                    GEN3_BUCKET,
                    CLOUD_FRONT_URL,
                    adDetails.getFileName()
            ));
            }
            else {
                setBanner(ad.getImageRes());
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot read; a null
            // color keeps the current background.
            if (adDetails.getBackgroundColor()!=null) {
                setBackgroundColor(adDetails.getBackgroundColor());
            }
            setLinkUrl(adDetails.getLinkUrl());
        }
    }

    public void setBanner(String image) {
        Picasso.get()
                .load(image)
                .into(banner);
    }

    public void setBanner(int image) {
        banner.setImageDrawable(getContext().getResources().getDrawable(image));
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        banner.setScaleType(scaleType);
    }

    public void setBackgroundColor(String backGroundColor) {
        linearLayout.setBackgroundColor(Color.parseColor(backGroundColor));
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
