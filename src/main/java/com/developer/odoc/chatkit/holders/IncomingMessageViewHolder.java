/*
 * Binds one incoming chat Message to a list row whose layout holds a container for every kind of
 * message, and picks the container to show from the numeric message type. The constructor looks up
 * all containers, texts and buttons once. onBind hides every container but the one for the type,
 * then fills that container's texts. It formats times as 12-hour clock strings and turns call
 * lengths and embedded epoch-millisecond timestamps into readable text. Clicks on documents, PDFs
 * and delivery buttons go to listeners held in the nested Payload, which must be the payload
 * passed to the constructor.
 */
package com.developer.odoc.chatkit.holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.developer.odoc.R;
import com.developer.odoc.chatkit.models.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IncomingMessageViewHolder
        extends MessageHolders.BaseMessageViewHolder<Message> {
    /**
     * Taken from the row view in the constructor and used in onBind to look up strings with
     * placeholders.
     */
    private Resources resources;


    /**
     * One container per message kind; each handled type shows at most one of them, and types 2 and
     * 12 show none.
     */
    private LinearLayout new_visit_msg;
    private LinearLayout system_msg;
    private LinearLayout normal_msg;
    private LinearLayout prescription_msg;
    private LinearLayout investigation_msg;
    private LinearLayout medical_leave_certificate_msg;
    private LinearLayout end_system_msg;
    private LinearLayout visit_complete_msg;
    private LinearLayout visit_ended_msg;
    private LinearLayout incoming_document_msg;
    private LinearLayout incoming_call_msg;
    private LinearLayout missed_call_msg;
    private LinearLayout call_failed_msg;

    private TextView new_visit_msg_txt;
    private TextView system_msg_txt;


    private TextView normal_messageText;
    private TextView normal_message_time;

    private TextView end_system_msg_txt;
    private TextView visit_complete_msg_txt;

    private Button prescription_request_delivery_btn;
    private Button investigation_request_delivery_btn;
    private TextView visit_ended_txt;

    private TextView incoming_document_message_time;

    private Button view_prescription_btn;
    private Button view_investigation_btn;
    private Button view_medical_leave_btn;

    private TextView doctor_send_you_prescription;
    private TextView doctor_send_you_investigation;
    private TextView doctor_send_you_medical_leave;

    private TextView call_message_time;
    private TextView call_message_duration;

    private TextView missed_call_message_time;
    private TextView call_failed_message_time;

    /**
     * Every id looked up here must exist in the row layout, because onBind calls setVisibility on
     * each container for every handled type without a null check. The payload goes to the base
     * class, which stores it in the field that onBind casts back.
     */
    public IncomingMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        resources = itemView.getResources();

        new_visit_msg = (LinearLayout) itemView.findViewById(R.id.new_visit_msg);
        system_msg = (LinearLayout) itemView.findViewById(R.id.system_msg);
        normal_msg = (LinearLayout) itemView.findViewById(R.id.normal_msg);
        prescription_msg = (LinearLayout) itemView.findViewById(R.id.prescription_msg);
        investigation_msg = (LinearLayout) itemView.findViewById(R.id.investigation_msg);
        medical_leave_certificate_msg = (LinearLayout) itemView.findViewById(R.id.medical_leave_certificate_msg);
        end_system_msg = (LinearLayout) itemView.findViewById(R.id.end_system_msg);
        visit_complete_msg = (LinearLayout) itemView.findViewById(R.id.visit_complete_msg);
        visit_ended_msg = (LinearLayout) itemView.findViewById(R.id.visit_ended_msg);
        incoming_document_msg = (LinearLayout) itemView.findViewById(R.id.incoming_document_msg);
        incoming_call_msg = (LinearLayout) itemView.findViewById(R.id.incoming_call_msg);
        missed_call_msg = (LinearLayout) itemView.findViewById(R.id.missed_call_msg);
        call_failed_msg = (LinearLayout) itemView.findViewById(R.id.call_failed_msg);

        new_visit_msg_txt = (TextView) itemView.findViewById(R.id.new_visit_msg_txt);
        system_msg_txt = (TextView) itemView.findViewById(R.id.system_msg_txt);


        normal_messageText = (TextView) itemView.findViewById(R.id.normal_message_text);
        normal_message_time = (TextView) itemView.findViewById(R.id.normal_message_time);

        end_system_msg_txt = (TextView) itemView.findViewById(R.id.end_system_msg_txt);
        visit_complete_msg_txt = (TextView) itemView.findViewById(R.id.visit_complete_msg_txt);

        prescription_request_delivery_btn = (Button) itemView.findViewById(R.id.prescription_request_delivery_btn);
        investigation_request_delivery_btn = (Button) itemView.findViewById(R.id.investigation_request_delivery_btn);
        visit_ended_txt = (TextView) itemView.findViewById(R.id.visit_ended_txt);

        incoming_document_message_time = (TextView) itemView.findViewById(R.id.incoming_document_message_time);

        view_prescription_btn = (Button) itemView.findViewById(R.id.view_prescription_btn);
        view_investigation_btn = (Button) itemView.findViewById(R.id.view_investigation_btn);
        view_medical_leave_btn = (Button) itemView.findViewById(R.id.view_medical_leave_btn);

        doctor_send_you_prescription = (TextView) itemView.findViewById(R.id.doctor_send_you_prescription);
        doctor_send_you_investigation = (TextView) itemView.findViewById(R.id.doctor_send_you_investigation);
        doctor_send_you_medical_leave = (TextView) itemView.findViewById(R.id.doctor_send_you_medical_leave);

        call_message_time = (TextView) itemView.findViewById(R.id.call_message_time);
        call_message_duration = (TextView) itemView.findViewById(R.id.call_message_duration);

        missed_call_message_time = (TextView) itemView.findViewById(R.id.missed_call_message_time);

        call_failed_message_time = (TextView) itemView.findViewById(R.id.call_failed_message_time);

    }

    @Override
    public void onBind(Message message) {
        // The payload given to the constructor must be an IncomingMessageViewHolder.Payload or
        // null; any other type makes this cast throw a ClassCastException on every bind.
        Payload payload = (Payload) this.payload;
        // Built fresh on each bind, with English AM/PM markers and the device's default time zone;
        // for example, a time of 14:05 prints as "02:05 PM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        // Each handled case sets all thirteen containers explicitly, because a recycled row may
        // still show the container from its previous message. A type with no case leaves the
        // visibility and texts from the earlier bind unchanged.
        switch (message.getMessageType()) {

            // Plain text message: shows the body and its creation time.
            case 1:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.VISIBLE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);

                normal_messageText.setText(message.getText());
                normal_message_time.setText(simpleDateFormat.format(message.getCreatedAt()));
                break;
            // Types 2 and 12 bind nothing and leave the row with every container hidden.
            case 2:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                break;
            case 16: // call_failed_msg
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.VISIBLE);

                // Only the creation time is shown for failed and missed calls; the message text is
                // not read.
                call_failed_message_time.setText(simpleDateFormat.format(message.getCreatedAt()));
                break;
            case 15:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.VISIBLE);
                call_failed_msg.setVisibility(View.GONE);

                missed_call_message_time.setText(simpleDateFormat.format(message.getCreatedAt()));
                break;
            case 14:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.VISIBLE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);

                incoming_document_message_time.setText(simpleDateFormat.format(message.getCreatedAt()));
                // The listener is set on each bind so that a recycled row opens the message it now
                // shows, not the one it showed before.
                incoming_document_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payload.onOpenDocumentListener.openDocument(message);
                    }
                });
                break;
            // Call record: the text is expected to hold the call length, and the result is shown
            // with the call_duration_mins string.
            case 3:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.VISIBLE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                call_message_time.setText(simpleDateFormat.format(message.getCreatedAt()));
                try {
                    if (message.getText()!=null) {
                        // text holds the call length in seconds; shown rounded up to minutes
                        int minutes = (int) Math.ceil(Double.parseDouble(message.getText()) / 60);
                        call_message_duration.setText(resources.getString(R.string.call_duration_mins, String.valueOf(minutes)));
                    }else{
                        // With no text the duration falls back to 1 minute.
                        call_message_duration.setText(resources.getString(R.string.call_duration_mins, "1"));
                    }

                }catch (Exception e){
                    // Text that is not a number, such as "abc", makes parseDouble throw; the catch
                    // shows 1 minute, as in the null case.
                    call_message_duration.setText(resources.getString(R.string.call_duration_mins, "1"));
                }
                break;

            case 4:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.VISIBLE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                // System message that may embed a timestamp: the text before the first colon is
                // the title, and the digits after it are epoch milliseconds. Text without a colon
                // is shown as it is.
                if (message.getText().contains(":")) {
                    try {
                        // Everything after the first colon, so a text ending in ":" gives an empty
                        // string and falls to the raw-text branch below.
                        String substr = message.getText().substring(message.getText().indexOf(":") + 1, message.getText().length());
                        if (substr.length() > 0) {
                            // outputFormat matches the pattern produced by Date.toString() and is
                            // used only to read that string back. inputFormat, despite its name,
                            // is the display format, such as "02:05:07 PM, Mar 04 2021", in the
                            // device locale.
                            SimpleDateFormat outputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                            SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm:ss aa, MMM dd yyyy", Locale.getDefault());
                            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                            // Long.parseLong throws on anything but an optional sign and digits,
                            // including a leading space after the colon. The outer catch then
                            // shows the raw text.
                            Date date1 = new Date(Long.parseLong(substr));
                            Date date = null;
                            try {
                                // Turns the Date into its toString() form and parses it back. If
                                // parsing fails, date stays null and the format call below throws,
                                // which also ends in the raw-text fallback.
                                date = outputFormat.parse(date1.toString());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            String output = inputFormat.format(date);
                            // Cuts the title one character before the colon, which drops the
                            // character just before it (normally a space). For example, "Visit
                            // started :<millis>" gives the title "Visit started". A colon at index
                            // 0 gives an end index of -1, which throws and shows the raw text.
                            String title = message.getText().substring(0, message.getText().indexOf(":") - 1);
                            system_msg_txt.setText(title + " " + output);
                        } else {
                            system_msg_txt.setText(message.getText());

                        }
                    } catch (Exception e) {
                        system_msg_txt.setText(message.getText());
                    }
                } else {
                    system_msg_txt.setText(message.getText());

                }
                break;
            case 5:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.VISIBLE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                // The delivery button reads "confirmation" only when the consultation marks the
                // medicine as requested (is_med_requested == 1). With no consultation, or any
                // other value, it offers to request delivery.
                if (message.getChatConsultation() != null && (message.getChatConsultation().getIs_med_requested() == 1)) {
                    prescription_request_delivery_btn.setText(resources.getString(R.string.confirmation));
                } else {
                    prescription_request_delivery_btn.setText(resources.getString(R.string.request_delivery));
                }

                // Both delivery listeners check the payload and its listener for null, so a tap
                // does nothing when no delivery handler is set.
                prescription_request_delivery_btn.setOnClickListener(view -> {
                    if (payload != null && payload.requestDeliveryClickListener != null) {
                        payload.requestDeliveryClickListener.onDeliveryClick(message);
                    }

                });
                // The prescription, investigation and medical-leave view buttons all pass the
                // message to the same openPdf callback. The listener decides what to open from the
                // message.
                view_prescription_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payload.onOpenPDFListener.openPdf(message);

                    }
                });
                // The chat consultation's doctor name fills the placeholder in the string
                // resource; without a consultation the name is left empty.
                doctor_send_you_prescription.setText(resources.getString(R.string.doctor_sent_you_a_prescription, message.getChatConsultation() != null ? message.getChatConsultation().getDoctor_name() : ""));
                break;
            case 6:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.VISIBLE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                // Uses the same delivery callback as prescriptions; the handler must tell the two
                // apart from the message itself.
                investigation_request_delivery_btn.setOnClickListener(view -> {
                    if (payload != null && payload.requestDeliveryClickListener != null) {
                        payload.requestDeliveryClickListener.onDeliveryClick(message);
                    }
                });
                view_investigation_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payload.onOpenPDFListener.openPdf(message);
                    }
                });
                // Same rule as type 5, but keyed on is_lab_requested and with the
                // investigation-specific request label.
                if (message.getChatConsultation() != null && (message.getChatConsultation().getIs_lab_requested() == 1)) {
                    investigation_request_delivery_btn.setText(resources.getString(R.string.confirmation));
                } else {
                    investigation_request_delivery_btn.setText(resources.getString(R.string.request_investigation_delivery));
                }

                // Like type 5, the doctor name comes from the chat consultation when present.
                doctor_send_you_investigation.setText(resources.getString(R.string.doctor_sent_you_a_investigation, message.getChatConsultation() != null ? message.getChatConsultation().getDoctor_name() : ""));
                break;
            case 7:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.VISIBLE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                view_medical_leave_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payload.onOpenPDFListener.openPdf(message);
                    }
                });

                // Unlike types 5 and 6, this case reads the doctor name from the chat consultation
                // directly, so type 7 messages are expected to carry one.
                doctor_send_you_medical_leave.setText(resources.getString(R.string.doctor_sent_you_a_medical_leave, message.getChatConsultation().getDoctor_name()));
                break;
            case 8:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.VISIBLE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);

                // Types 8, 9, 10 and 11 only copy the message text into their container's text
                // view.
                visit_complete_msg_txt.setText(message.getText());
                break;
            case 9:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.VISIBLE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);

                end_system_msg_txt.setText(message.getText());
                break;
            // Types 9 and 10 bind identically and share the end_system_msg container.
            case 10:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.VISIBLE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);

                end_system_msg_txt.setText(message.getText());
                break;
            case 11:
                new_visit_msg.setVisibility(View.VISIBLE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                new_visit_msg_txt.setText(message.getText());
                break;
            case 12:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.GONE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                break;
            case 13:
                new_visit_msg.setVisibility(View.GONE);
                system_msg.setVisibility(View.GONE);
                normal_msg.setVisibility(View.GONE);
                prescription_msg.setVisibility(View.GONE);
                investigation_msg.setVisibility(View.GONE);
                medical_leave_certificate_msg.setVisibility(View.GONE);
                end_system_msg.setVisibility(View.GONE);
                visit_complete_msg.setVisibility(View.GONE);
                visit_ended_msg.setVisibility(View.VISIBLE);
                incoming_document_msg.setVisibility(View.GONE);
                incoming_call_msg.setVisibility(View.GONE);
                missed_call_msg.setVisibility(View.GONE);
                call_failed_msg.setVisibility(View.GONE);
                // Same title-and-timestamp parsing as type 4, with the same fallbacks to the raw
                // text. The only difference is that the time is printed with the short "hh:mm aa"
                // format, for example "Visit ended 02:05 PM".
                if (message.getText().contains(":")) {
                    try {
                        String substr = message.getText().substring(message.getText().indexOf(":") + 1, message.getText().length());
                        if (substr.length() > 0) {
                            SimpleDateFormat outputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                            Date date1 = new Date(Long.parseLong(substr));
                            Date date = null;
                            try {
                                date = outputFormat.parse(date1.toString());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String output = simpleDateFormat.format(date);
                            String title = message.getText().substring(0, message.getText().indexOf(":") - 1);
                            visit_ended_txt.setText(title + " " + output);
                        } else {
                            visit_ended_txt.setText(message.getText());

                        }
                    } catch (Exception e) {
                        visit_ended_txt.setText(message.getText());
                    }
                } else {
                    visit_ended_txt.setText(message.getText());

                }

                break;

        }


    }

    /**
     * Holds the click callbacks that onBind wires to the row's buttons and containers. The code
     * that creates the holders fills its fields and supplies it as the constructor's payload. The
     * callbacks are read only when a tap happens, not when the row is bound.
     */
    public static class Payload {
        public OnOpenDocumentListener onOpenDocumentListener;
        public OnOpenPDFListener onOpenPDFListener;
        public OnRequestDeliveryClickListener requestDeliveryClickListener;

    }

    /**
     * Called when the row of a type 14 document message is tapped.
     */
    public interface OnOpenDocumentListener {
        void openDocument(Message message);
    }

    /**
     * Called by the view buttons of prescription (5), investigation (6) and medical leave (7)
     * messages.
     */
    public interface OnOpenPDFListener {
        void openPdf(Message message);
    }

    /**
     * Called by the request-delivery buttons of prescription and investigation messages, with the
     * message whose button was tapped.
     */
    public interface OnRequestDeliveryClickListener {

        void onDeliveryClick(Message message);
    }
}
