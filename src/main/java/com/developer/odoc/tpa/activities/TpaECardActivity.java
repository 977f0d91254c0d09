/*
 * Fetches a member's e-card images, decodes each one from Base64 into a Bitmap, and shows them in
 * an auto-cycling slider when there are several or in a zoomable single view when there is one.
 * onCreate reads the ids from the intent, calls getECard, and sets up the slider over
 * sliderDataArrayList. The success callback fills that list for display and defaultImagesBitmaps
 * for sharing. The share button passes the collected bitmaps to shareMultiple.
 */
package com.developer.odoc.tpa.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.SliderAdapter;
import com.developer.odoc.newflow.model.SliderData;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TpaECardActivity extends BaseActivity implements View.OnClickListener {

    private SliderAdapter adapter;
    private LinearLayout backButtonLayout;
    private TextView share;
    private String policyGroupId;
    private String memberSeqId;
    private PhotoView singleImageView;
    private SliderView slider;
    /**
     * Bitmaps gathered for sharing, kept apart from the slider items; onSuccess clears
     * sliderDataArrayList but not this list.
     */
    private List<Bitmap> defaultImagesBitmaps = new ArrayList<>();

    private ArrayList<SliderData> sliderDataArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_e_card);

        Intent intent=getIntent();
        // The policy group id is read with the ODOC_TPA_MPOLICY_GROUP_ID key and the member id
        // with ODOC_TPA_MEMBER_SEQ_ID, so the caller must use those exact extra names.
        policyGroupId= intent.getStringExtra(Constants.ODOC_TPA_MPOLICY_GROUP_ID);
        memberSeqId=intent.getStringExtra(Constants.ODOC_TPA_MEMBER_SEQ_ID);

        getECard();

        backButtonLayout=findViewById(R.id.btn_back);
        share=findViewById(R.id.share);
        singleImageView=findViewById(R.id.singleImageView);
        slider=findViewById(R.id.slider);

        backButtonLayout.setOnClickListener(this);
        share.setOnClickListener(this);

        // Same view as the slider field; this reference is used to attach the adapter and start
        // auto-cycling with a three-second scroll time.
        SliderView sliderView = findViewById(R.id.slider);


        adapter = new SliderAdapter(this, sliderDataArrayList);

        sliderView.setAutoCycleDirection(0);
        sliderView.setSliderAdapter(adapter);
        sliderView.setScrollTimeInSec(3);
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.share:
                shareMultiple(defaultImagesBitmaps, this);
                break;
        }
    }

    private void getECard() {
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        HashMap<String, String> dataMap = new HashMap<>();
        // The request map uses the ODOC_TPA_MPOLICY_GROUP_ID and ODOC_TPA_MMEMBER_SEQ_ID keys,
        // which differ from the key used to read the member id from the intent.
        dataMap.put(Constants.ODOC_TPA_MPOLICY_GROUP_ID, policyGroupId);
        dataMap.put(Constants.ODOC_TPA_MMEMBER_SEQ_ID, memberSeqId);

        TpaRepository.getInstance().getTpaECard(this, dataMap, new Repository.Callback<List<Object>>() {
            @Override
            public void onSuccess(List<Object> o) {
                // Empties the slider items before rebuilding them from this response.
                sliderDataArrayList.clear();
                CommonFunctions.destroyProgressBar();
                for (Object object: o)
                {
                    // Each response element is serialized back to JSON with Gson and reparsed with
                    // org.json, so any element that serializes to a JSON object can be read the
                    // same way.
                    String jsonString = new Gson().toJson(object);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        // The image is stored under a key equal to the member sequence id; for
                        // example, with memberSeqId "123" the field "123" is Base64-decoded. If
                        // that key is missing, getString throws JSONException and only that
                        // element is skipped.
                        byte[] decodedImageData = Base64.decode(jsonObject.getString(memberSeqId), Base64.DEFAULT);
                        Bitmap bm = BitmapFactory.decodeByteArray(decodedImageData, 0, decodedImageData.length);
                        sliderDataArrayList.add(new SliderData(bm));
                        defaultImagesBitmaps.add(bm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Three decoded images show the slider, one image shows the single view, and zero
                // images show an empty single view because the bitmap is set only when the size is
                // exactly 1.
                if (sliderDataArrayList.size() > 1) {
                    slider.setVisibility(View.VISIBLE);
                    singleImageView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    slider.setVisibility(View.GONE);
                    singleImageView.setVisibility(View.VISIBLE);
                    if (sliderDataArrayList.size() == 1)
                        singleImageView.setImageBitmap(sliderDataArrayList.get(0).getBitmap());
                }
            }

            @Override
            public void onFail(String error) {
                // On failure a toast appears and neither view is given an image.
                Toast.makeText(TpaECardActivity.this, error, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }
}
