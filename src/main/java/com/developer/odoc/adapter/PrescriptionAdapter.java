/*
 * Renders one card per prescription of a visit, showing brand name, quantity, refills, a
 * bullet-separated detail text, the doctor's name, and which of four times of day the dose is
 * taken. onBindViewHolder hands all the work to setData, which builds the detail text from the
 * dosage, form, meal timing, route, frequency and duration of the matching SummaryPrescriptionDTO.
 * Pill count and dosage pass through getStringFormat, which trims them to at most one decimal
 * place. The same doc_name is shown on every row.
 */
package com.developer.odoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.GetVisitDetailsModel;
import com.developer.odoc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PrescriptionAdapter extends RecyclerView.Adapter<PrescriptionAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<GetVisitDetailsModel.SummaryPrescriptionDTO> summaryPrescriptionDTO;
    /**
     * Supplied once by the caller and shown unchanged on every card.
     */
    String doc_name;

    public PrescriptionAdapter(Context context, ArrayList<GetVisitDetailsModel.SummaryPrescriptionDTO> summaryPrescriptionDTO, String doc_name) {
        this.context = context;
        this.summaryPrescriptionDTO = summaryPrescriptionDTO;
        this.doc_name = doc_name;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View prescriptionView = inflater.inflate(R.layout.row_prescription_item, parent, false);
        return new MyViewHolder(prescriptionView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        setData(viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return summaryPrescriptionDTO.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cv_prescription_cell)
        CardView cv_prescription_cell;

        @BindView(R.id.tv_prescription_name)
        TextView tv_prescription_name;

        @BindView(R.id.tv_prescription_detail)
        TextView tv_prescription_detail;

        @BindView(R.id.tv_doctor_name)
        TextView tv_doctor_name;

        @BindView(R.id.crd_morning)
        CardView crd_morning;

        @BindView(R.id.crd_afternoon)
        CardView crd_afternoon;

        @BindView(R.id.crd_evening)
        CardView crd_evening;

        @BindView(R.id.crd_night)
        CardView crd_night;

        @BindView(R.id.tv_morn)
        TextView tv_morn;

        @BindView(R.id.tv_noon)
        TextView tv_noon;

        @BindView(R.id.tv_eve)
        TextView tv_eve;

        @BindView(R.id.tv_bed)
        TextView tv_bed;

        @BindView(R.id.tv_refill_no)
        TextView tv_refill_no;

        @BindView(R.id.tv_qty)
        TextView tv_qty;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Any exception while filling a row is caught and printed, so one bad entry does not crash the
     * list; views not yet set at that point keep their earlier content.
     */
    private void setData(MyViewHolder holder, int i) {
        // Each part starts empty, so a missing meal flag, route or frequency simply drops out of
        // the detail text.
        String meal = "", Route = "", Frequency = "";

        try {
            // The pill count is turned into text and then reformatted: 30 shows as " 30" and 2.5
            // as " 2.5".
            holder.tv_qty.setText(" " + getStringFormat(String.valueOf(summaryPrescriptionDTO.get(i).TotalNumberOfPills)));

            // A refill count of zero or less shows the localized "no" text instead of a number.
            if (summaryPrescriptionDTO.get(i).NumberOfRefills > 0)
                holder.tv_refill_no.setText(" " + summaryPrescriptionDTO.get(i).NumberOfRefills);
            else
                holder.tv_refill_no.setText(" " + context.getString(R.string.no));

            // The checks run from all three meal flags down to single ones and the first match
            // wins; before and after without with picks before_after_meals_text, and with no flag
            // set meal stays empty.
            if (summaryPrescriptionDTO.get(i).IsBeforeMeals && summaryPrescriptionDTO.get(i).IsWithMeals && summaryPrescriptionDTO.get(i).IsAfterMeals) {
                meal = context.getString(R.string.before_with_after_meals_text) + " ●\n";
            } else if (summaryPrescriptionDTO.get(i).IsBeforeMeals && summaryPrescriptionDTO.get(i).IsWithMeals) {
                meal = context.getString(R.string.before_with_meals_text) + " ●\n";
            } else if (summaryPrescriptionDTO.get(i).IsBeforeMeals && summaryPrescriptionDTO.get(i).IsAfterMeals) {
                meal = context.getString(R.string.before_after_meals_text) + " ●\n";
            } else if (summaryPrescriptionDTO.get(i).IsWithMeals && summaryPrescriptionDTO.get(i).IsAfterMeals) {
                meal = context.getString(R.string.with_after_meals_text) + " ●\n";
            } else if (summaryPrescriptionDTO.get(i).IsBeforeMeals) {
                meal = context.getString(R.string.before_meals_text) + " ●\n";
            } else if (summaryPrescriptionDTO.get(i).IsWithMeals) {
                meal = context.getString(R.string.with_meals_text) + " ●\n";
            } else if (summaryPrescriptionDTO.get(i).IsAfterMeals) {
                meal = context.getString(R.string.after_meals_text) + " ●\n";
            }

            if (summaryPrescriptionDTO.get(i).Route != null && !summaryPrescriptionDTO.get(i).Route.isEmpty()) {
                Route = summaryPrescriptionDTO.get(i).Route + " ●\n";
            }

            // SOS overrides any numeric frequency; otherwise 1 gets the once text, 3 becomes "3 "
            // plus the multiple text, and 0 or less adds nothing.
            if (summaryPrescriptionDTO.get(i).IsSoS) {
                Frequency = context.getString(R.string.sos_text) + " ●\n";
            } else {
                if (summaryPrescriptionDTO.get(i).Frequency > 0) {
                    if (summaryPrescriptionDTO.get(i).Frequency == 1)
                        Frequency = context.getString(R.string.frequency_once_text) + " ●\n";
                    else
                        Frequency = summaryPrescriptionDTO.get(i).Frequency + " " + context.getString(R.string.frequency_multiple_text) + " ●\n";
                }
            }

            holder.tv_prescription_name.setText(summaryPrescriptionDTO.get(i).BrandName);
            // Parts are joined with " ●\n": dosage "500.0", form "Tablet", after-meals only, route
            // "Oral", frequency 2 and duration 5 Days give lines "500 Tablet ●", the after-meals
            // text, "Oral ●", "2 " plus the multiple text, and "FOR 5 Days ●".
            holder.tv_prescription_detail.setText(getStringFormat(summaryPrescriptionDTO.get(i).Dosage) + " " + summaryPrescriptionDTO.get(i).FormDescription + " ●\n" + meal + Route + Frequency + "FOR " + summaryPrescriptionDTO.get(i).DurationMagnitude + " " + summaryPrescriptionDTO.get(i).DurationDescription + " ●");
            holder.tv_doctor_name.setText(doc_name);
            // Each time-of-day card is shown or set to GONE, taking no space, by its own flag,
            // independently of the other three.
            holder.crd_morning.setVisibility(summaryPrescriptionDTO.get(i).IsMorning ? View.VISIBLE : View.GONE);
            holder.crd_afternoon.setVisibility(summaryPrescriptionDTO.get(i).IsAfternoon ? View.VISIBLE : View.GONE);
            holder.crd_evening.setVisibility(summaryPrescriptionDTO.get(i).IsEvening ? View.VISIBLE : View.GONE);
            holder.crd_night.setVisibility(summaryPrescriptionDTO.get(i).IsNight ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the text and formats it with "#.#": "2.50" gives "2.5", "3.0" gives "3", and 2.25
     * rounds half-even to "2.2". Null or text that does not parse returns "0".
     */
    private String getStringFormat(String doseValue) {
        String strFormattedValue = "0";
        DecimalFormat df = new DecimalFormat("#.#");
        try {
            double dblFormatedValue = Double.parseDouble(doseValue);
            strFormattedValue = df.format(dblFormatedValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strFormattedValue;
    }
}
