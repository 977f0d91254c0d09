/*
 * Runs a patient's chat thread with one doctor over the shared socket.io connection. onCreate
 * reads the room and party ids from the launching Intent, joins the room, registers socket
 * listeners, builds the message list adapter and the header, and sets the cancel/rebook button and
 * the input from the chat status. Text goes out as a "chat message" emit and is shown right away.
 * Images and PDFs are picked, confirmed or copied, sent in a multipart Retrofit upload, and added
 * to the list only after the server reports success. Socket status events and the chat history
 * fetched in onResume both go through cancelRebookUpdate, and onDestroy removes the socket
 * listeners that onCreate added.
 */
package com.developer.odoc.chatkit.activties;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.agrawalsuneet.dotsloader.loaders.TashieLoader;
import com.bumptech.glide.Glide;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.chatkit.dialogs.CancellationDialog;
import com.developer.odoc.chatkit.holders.IncomingImageViewHolder;
import com.developer.odoc.chatkit.holders.IncomingMessageViewHolder;
import com.developer.odoc.chatkit.holders.OutgoingImageViewHolder;
import com.developer.odoc.chatkit.holders.OutgoingMessageViewHolder;
import com.developer.odoc.chatkit.models.ChatConsultation;
import com.developer.odoc.chatkit.models.FileUploadResponse;
import com.developer.odoc.chatkit.models.Message;
import com.developer.odoc.chatkit.models.RoomConsultation;
import com.developer.odoc.chatkit.models.TypingMessage;
import com.developer.odoc.chatkit.models.User;
import com.developer.odoc.chatkit.utils.ApiInterface;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.home.CustomerCareActivity;
import com.developer.odoc.medicineDelivery.MedicineDeliveryRequestActivity;
import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.VisitHistoryActivity;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.MedicineDeliveryPartner;
import com.developer.odoc.newflow.model.MedicineDeliveryRequest;
import com.developer.odoc.newflow.repositories.ConversationsRepository;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.services.oDocIntentService;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import life.odoc.callkit.CallKit;
import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ui.adapters.AttachmentAdapter;
import ui.alert.ImageContentDialog;

import util.FileManager;

/**
 * Uses senderId, messagesAdapter, notReadMessages, imageLoader, changeSenderId and the
 * onNewMessage, deliveryStatusMessage and readStatusMessage listeners, none of which are declared
 * in this class, so they are inherited. The activity listens to its own MessageInput for submits
 * and attachments and is an oDocIntentService receiver, though onReceive does nothing.
 */
public class HolderMessagesActivity extends ThreadActivity implements MessageInput.InputListener
        , MessageInput.AttachmentsListener, oDocIntentService.oDocIntentServiceReciever {

    /**
     * Intent extra keys. start writes them and onCreate reads them back, using -1 for missing ints
     * and null for missing strings.
     */
    public static final String FROM_ID = "FROM_ID";
    public static final String TO_ID = "TO_ID";
    public static final String ROOM = "ROOM";
    public static final String ROOM_ID = "ROOM_ID";
    public static final String CHAT_STATUS = "CHAT_STATUS";
    public static final String DONE_CALL = "DONE_CALL";
    public static final String CAN_CANCEL = "CAN_CANCEL";
    public static final String FROM_NAME = "FROM_NAME";


    /**
     * Result code that onExit sets before finishing for users whose role ids do not contain "7",
     * so a caller that used startActivityForResult can react to it.
     */
    public static final int SHOW_HOMESCREEN = 200;
    /**
     * Key for the doctor id. infoClicked also uses it to pass the same id on to
     * VisitHistoryActivity.
     */
    private static final String INT_EXTRA_DOCTORID = "INT_EXTRA_DOCTORID";
    public static final String INT_PATIENT_STATUS_ID = "INT_PATIENT_STATUS_ID";
    public static final String VISITS_FRAGMENT_IDENTIFIER = "VISITS_FRAGMENT_IDENTIFIER";

    /**
     * Bucket and base URL handed to FileManager.decodeImageUrl when the doctor's picture value is
     * not already a full web URL.
     */
    private static final String GEN3_STATIC_BUCKET = "odoc-static-live";
    private static final String CLOUD_FRONT_URL = "https://static-cdn.example/";

    private MessageInput messageInput;
    private TashieLoader typing_loader;
    private RelativeLayout patientChatView;
    private ImageContentDialog imageDialog;

    private EasyImage easyImage;
    /**
     * Request code for the system PDF picker. onActivityResult matches it together with RESULT_OK
     * before copying the chosen document.
     */
    public static final int PICK_PDF_FILE = 222;

    /**
     * Name of the cache subdirectory that copyFileToInternalStorage puts picked PDFs into before
     * they are uploaded.
     */
    private static final String CACHE_ATTACHMENTS = "odocpdfs";
    private PopupWindow popupWindow;

    private static final String TAG = "HolderMessagesActivity";
    /**
     * Gson target types for the "cancel status" and "typing status" socket payloads, built once
     * and shared by every listener call.
     */
    private static final Type ROOM_MSG_TYPE = new TypeToken<RoomConsultation>() {}.getType();
    private static final Type TYPING_MSG_TYPE = new TypeToken<TypingMessage>() {}.getType();

    private ImageButton ibBack;
    private Button ibCancel;
    private ImageButton ibCustomerCare;
    private ImageButton ibInfo;

    private ImageView ivProfilePic;
    private TextView tvName;
    /**
     * Static, so every instance shares one value. start writes it before the activity exists when
     * a request code is given, and onCreate then overwrites it from the Intent. The cancel request
     * and the delivery flows read it.
     */
    private static int patienStatusId;
    /**
     * Boxed Boolean that onCreate fills with getBooleanExtra and a default of false, so onExit
     * finds a value once onCreate has run.
     */
    private Boolean visitsFragmentIdentifier;
    private int doctorId;
    private MessagesList messagesList;
    private RoomRepository roomRepository = RoomRepository.getInstance();

    /**
     * Status values from the Intent, -1 when absent. cancelRebookUpdate later replaces chatStatus
     * with values from socket events and the chat history.
     */
    private int chatStatus;
    private int doneCall;
    private int canCancel;


    /**
     * Room identity and sender details. They go into every typing emit, text message, upload form
     * and call placed from this screen.
     */
    private int fromId;
    private int toId;
    private String room;
    private int roomId;
    private String fromName;

    /**
     * Starts the screen with no extras, so every id reads as -1 and room and fromName as null in
     * onCreate.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, HolderMessagesActivity.class));
    }

    /**
     * Packs every argument into Intent extras. The order of the int parameters matters because
     * several share a type and cannot be told apart by the compiler.
     */
    public static void start(Activity context, int PatienStatusId, int doctorId, Integer requestCode, Boolean visitsFragmentIdentifer, int fromId, int toId, String room, int roomId, int chatStatus, int doneCall, int canCancel, String fromName) {
        Intent intent = new Intent(context, HolderMessagesActivity.class);
        intent.putExtra(INT_EXTRA_DOCTORID, doctorId);
        intent.putExtra(INT_PATIENT_STATUS_ID, PatienStatusId);
        intent.putExtra(VISITS_FRAGMENT_IDENTIFIER, visitsFragmentIdentifer);
        intent.putExtra(FROM_ID, fromId);
        intent.putExtra(TO_ID, toId);
        intent.putExtra(ROOM, room);
        intent.putExtra(ROOM_ID, roomId);
        intent.putExtra(CHAT_STATUS, chatStatus);
        intent.putExtra(DONE_CALL, doneCall);
        intent.putExtra(CAN_CANCEL, canCancel);
        intent.putExtra(FROM_NAME, fromName);
        // CLEAR_TOP: if this activity is already in the task, the activities above it are closed
        // rather than a second chat stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the for-result path stores the patient status id in the static field at once. The
        // other path relies on onCreate reading the extra.
        if (requestCode != null) {
            patienStatusId = PatienStatusId;
            context.startActivityForResult(intent, requestCode);
        } else
            context.startActivity(intent);
    }

    /**
     * Maps a status triple to the header button. Status 1 shows the cancel label, and it is
     * clickable unless the call is done and cancelling is no longer allowed. For example, (1, 1,
     * 0) gives a cancel label that cannot be clicked, while (1, 1, 1) or (1, 0, 0) can be clicked.
     * Statuses 2 and 3 show a clickable rebook label. Any other value leaves the button as it was,
     * but it is still stored.
     */
    private void cancelRebookUpdate (int chat_status, int done_call, int can_cancel){

        if(chat_status == 1) {
            ibCancel.setText(getString(R.string.patient_nav_bar_cancel_label));
            if(done_call == 1 && can_cancel == 0) {
                ibCancel.setClickable(false);
            }
            else {
                ibCancel.setClickable(true);
            }
        }
        if(chat_status == 2 || chat_status == 3){
            ibCancel.setText(getString(R.string.patient_nav_bar_rebook_label));
            ibCancel.setClickable(true);
        }
        // Stored so that onCancel picks the action that matches the label now on the button.
        chatStatus = chat_status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_holder_messages);

        imageDialog = new ImageContentDialog(HolderMessagesActivity.this);

        patientChatView = findViewById(R.id.patient_chat_view);
        messagesList = findViewById(R.id.messagesList);
        // getIntent is never null for an activity started through an Intent, so this block always
        // runs in practice.
        if (getIntent() != null) {
            fromId = getIntent().getIntExtra(FROM_ID, -1);
            toId = getIntent().getIntExtra(TO_ID, -1);
            room = getIntent().getStringExtra(ROOM);
            roomId = getIntent().getIntExtra(ROOM_ID, -1);
            chatStatus = getIntent().getIntExtra(CHAT_STATUS, -1);
            doneCall = getIntent().getIntExtra(DONE_CALL, -1);
            canCancel = getIntent().getIntExtra(CAN_CANCEL, -1);
            fromName = getIntent().getStringExtra(FROM_NAME);

            // With no socket, the screen is still built but does not join the room or receive any
            // live events.
            if(SocketService.getSocket() != null) {
                // Joins the room named in the Intent before listening, so events for this room
                // reach the handlers below.
                SocketService.getSocket().emit("join", room);
                SocketService.getSocket().on("chat message", onNewMessage);
                SocketService.getSocket().on("cancel status", cancelStatusMessage);
                SocketService.getSocket().on("deliver status", deliveryStatusMessage);
                SocketService.getSocket().on("read status", readStatusMessage);
                SocketService.getSocket().on("typing status", typingStatusMessage);

            }

            // Runs before initAdapter, which builds the adapter from senderId.
            changeSenderId(fromId, roomId, room,toId);

        }
        initAdapter();
        messageInput = findViewById(R.id.input);
        messageInput.setInputListener(this);
        messageInput.setAttachmentsListener(this);
        typing_loader = findViewById(R.id.typing_loader);
        // Hidden until a "typing status" event arrives with is_typing set to 1.
        typing_loader.setVisibility(View.INVISIBLE);
        // Both callbacks emit the same "typing status" payload and differ only in is_typing, 1 on
        // start and 0 on stop. The other side shows or hides its typing indicator from this.
        messageInput.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {

                // A JSONException here leaves a partial object, which is still logged and emitted.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("room_id", roomId);
                    obj.put("is_typing", 1);
                    obj.put("user_id", fromId);
                    obj.put("room", room);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.debug("JSON ", obj.toString());
                // Without a socket, typing notices are dropped without any message to the user.
                if(SocketService.getSocket() != null) {
                    SocketService.getSocket().emit("typing status", obj);
                }

            }

            @Override
            public void onStopTyping() {

                JSONObject obj = new JSONObject();
                try {
                    obj.put("room_id", roomId);
                    obj.put("is_typing", 0);
                    obj.put("user_id", fromId);
                    obj.put("room", room);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.debug("JSON ", obj.toString());
                if(SocketService.getSocket() != null) {
                    SocketService.getSocket().emit("typing status", obj);
                }

            }
        });
        // Adds cancelStatusMessage a second time on the same event, which is why onDestroy removes
        // it twice.
        if (SocketService.getSocket() != null)
            SocketService.getSocket().on("cancel status", cancelStatusMessage);
        /*
         * Initialise Header Variables
         */
        patienStatusId = getIntent().getIntExtra(INT_PATIENT_STATUS_ID, -1);
        // Like the patient status id read just above, this has a default when the extra is
        // missing: false here, which makes onExit open NavigationActivity for role-"7" users
        // instead of finishing.
        visitsFragmentIdentifier = getIntent().getBooleanExtra(VISITS_FRAGMENT_IDENTIFIER, false);
        doctorId = getIntent().getIntExtra(INT_EXTRA_DOCTORID, -1);
        // Reads whatever profile the repository holds for this id right now. getValue may be null,
        // in which case the name and picture keep their layout defaults and placeCall passes that
        // text as the doctor name.
        DoctorProfile doctorProfile = DoctorRepository.getInstance().getDoctorProfile(doctorId).getValue();
        ibBack = (findViewById(R.id.ib_back));
        ivProfilePic = findViewById(R.id.iv_profile_pic);
        tvName = findViewById(R.id.tv_name);
        ibCancel = findViewById(R.id.ib_cancel);
        ibCustomerCare = (findViewById(R.id.ib_customer_care));
        ibInfo = (findViewById(R.id.ib_info));
        ibCustomerCare.setOnClickListener(v -> openCustomerCare());
        ibInfo.setOnClickListener(v -> infoClicked());
        ibBack.setOnClickListener(v -> onExit());
        ibCancel.setOnClickListener(v -> onCancel());
        findViewById(R.id.ib_video_call).setOnClickListener(v -> placeCall());
        if (doctorProfile != null) {
            tvName.setText(doctorProfile.getName());
            // A value such as a full https address is loaded as is. Anything else is treated as a
            // stored key and turned into a URL through FileManager with the bucket and base above.
            String profileUrl = Patterns.WEB_URL.matcher(doctorProfile.pictureUrl).matches() ? doctorProfile.pictureUrl :
                    FileManager.decodeImageUrl(GEN3_STATIC_BUCKET, CLOUD_FRONT_URL, doctorProfile.pictureUrl);
            // Glide shows the default profile drawable while loading and if the load fails.
            Glide.with(this).load(profileUrl)
                    .placeholder(R.drawable.ic_default_profile)
                    .error(R.drawable.ic_default_profile)
                    .into(ivProfilePic);
        }

        // Applies the Intent's status so the button is right before any socket event or history
        // result arrives.
        cancelRebookUpdate(chatStatus, doneCall, canCancel);

        // Status 2 locks the input: the text field, the send button and the attachments listener
        // are all turned off. Any other status turns them back on, including -1 from a missing
        // extra.
        if(chatStatus == 2){
            messageInput.getInputEditText().setEnabled(false);
            messageInput.getButton().setClickable(false);
            messageInput.setEnabled(false);
            messageInput.setAttachmentsListener(null);
        }
        else {
            messageInput.getInputEditText().setEnabled(true);
            messageInput.getButton().setClickable(true);
            messageInput.setEnabled(true);
            messageInput.setAttachmentsListener(this);
        }

    }

    /**
     * Opens the visit history for the doctor id read in onCreate, or -1 if the extra was absent.
     */
    public void infoClicked() {
        Intent intent = new Intent(this, VisitHistoryActivity.class);
        intent.putExtra(INT_EXTRA_DOCTORID, doctorId);
        startActivity(intent);
    }

    public void openCustomerCare() {
        startActivity(new Intent(this, CustomerCareActivity.class));
    }

    /**
     * A video call to this room's doctor, placed through CallKit and the system's call service;
     * CallKit opens the call screen.
     */
    public void placeCall() {
        // Passes the socket, which may be null, and the doctor name exactly as the header shows
        // it, so a missing profile yields the layout's default text.
        CallKit.getInstance().placeCall(fromId, toId, room, true, SocketService.getSocket(), tvName.getText().toString(),
                RoomRepository.getInstance().getGen3Token(), fromName, roomId, room);
    }

    /**
     * Users with role "7" either go back to the visits screen (finish) or to NavigationActivity.
     * Everyone else, including those whose patient details are null, gets SHOW_HOMESCREEN as the
     * result and the screen closes.
     */
    public void onExit() {
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(this);
        if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids() != null &&
                patientCreateResponse.getUser().getRole_ids().contains("7")) {
            if (visitsFragmentIdentifier) {
                finish();
            } else
                CommonFunctions.changeactivity(this, NavigationActivity.class);
        } else {
            setResult(SHOW_HOMESCREEN);
            finish();
        }
    }

    /**
     * Any status other than 1, 2 or 3 makes the button do nothing, which keeps the action in line
     * with cancelRebookUpdate's labels.
     */
    protected void onCancel() {
        if (chatStatus == 1)
            onCancelVisit();
        if (chatStatus == 2 || chatStatus == 3)
            onRebookVisit();
    }

    public void onCancelVisit() {
        openCancelDialog();
    }

    /**
     * Sets a shared preference flag before opening the booking flow, so that flow can tell this
     * booking is a rebook of the same doctor.
     */
    public void onRebookVisit() {
        SharedPreferences oDocTemporyDataPreferences = getSharedPreferences("oDocTemporyData", MODE_PRIVATE);
        SharedPreferences.Editor editor = oDocTemporyDataPreferences.edit();
        editor.putBoolean("rebookIdentifier", true);
        editor.apply();
        Intent intent = new Intent(this, BookingFlowActivity.class);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("doctorProfile", false);
        // NEW_TASK is set even though the activity context could start BookingFlowActivity without
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Confirming calls cancelappointment. Declining only closes the dialog.
     */
    public void openCancelDialog() {
        new CancellationDialog(this) {
            @Override
            protected void onPositive() {
                cancelappointment();
            }

            @Override
            protected void onNegative() {
                dismiss();
            }
        }.show();
    }

    @Override
    public void onBackPressed() {
        onExit();

    }

    @Override
    public boolean onSubmit(CharSequence message) {
        final String myMessage = StringEscapeUtils.escapeJava(message.toString());
        JSONObject obj = new JSONObject();
        try {
            obj.put("from_id", fromId);
            obj.put("to_id", toId);
            obj.put("message", myMessage);
            obj.put("message_type_id", 1);
            obj.put("room", room);
            obj.put("room_id", roomId);
            obj.put("name", fromName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.debug("JSON ", obj.toString());
        // Requires a live, connected socket. Otherwise the message is neither sent nor shown, and
        // a toast reports the connection problem.
        if(SocketService.getSocket() != null && SocketService.getSocket().connected()) {
            SocketService.getSocket().emit("chat message", obj);
            // The random id exists only on this device. It keys the message in notReadMessages so
            // delivery and read events can find it later.
            String messageId = UUID.randomUUID().toString();
            Date d = Calendar.getInstance().getTime();
            User user = new User(String.valueOf(fromId), "", null, true);
            // Type 1 marks a text message, the same message_type_id that goes in the payload.
            Message myMsg = new Message(messageId, user, message.toString(), d, 1, null);
            notReadMessages.put(messageId, myMsg);
            messagesAdapter.addToStart(myMsg, true);
            return true;
        }else {
            Toast.makeText(HolderMessagesActivity.this, getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    @Override
    public void onAddAttachments() {
        // The positive button leads to the image picker and the negative button to the PDF picker.
        // Dismissing the dialog picks neither.
        new AlertDialog.Builder(this)
                .setPositiveButton(getResources().getString(R.string.attachment_image), (dialog, which) -> selectImageAttachment())
                .setNegativeButton(getResources().getString(R.string.attachment_document), (dialog, which) -> selectDocumentAttachment())
                .setTitle(getResources().getString(R.string.chat_thread_view_alert_dialog_title))
                .setMessage(getResources().getString(R.string.chat_thread_view_alert_dialog_message))
                .create().show();
    }

    /**
     * Builds a new EasyImage each time. onActivityResult uses this instance, so results reach it
     * only after this path has run at least once.
     */
    private void selectImageAttachment() {
        easyImage = new EasyImage.Builder(this)
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .setChooserTitle(getString(R.string.action_Pick_source))
                .allowMultiple(true)
                .build();
        // Only the camera permission is checked and requested.
        if (checkPermissionForCameraAndStorage()) {
            easyImage.openChooser(this);
        } else {
            // Only allPermissionsGranted opens the chooser. Partial denial or revocation does
            // nothing, and the user sees no message.
            PermissionHelper.getInstance().requestPermission(this, new String[]{Manifest.permission.CAMERA}, new PermissionHelper.Callback() {
                @Override
                public void permissionsGranted(HashMap<String, Integer> permissions) {

                }

                @Override
                public void allPermissionsGranted() {
                    easyImage.openChooser(HolderMessagesActivity.this);
                }

                @Override
                public void somePermissionsDenied(List<String> permissions) {

                }

                @Override
                public void allPermissionsRevoked() {

                }
            });
        }
    }

    /**
     * Lets the system document picker return a single openable PDF. The result arrives in
     * onActivityResult under PICK_PDF_FILE.
     */
    private void selectDocumentAttachment() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(intent, PICK_PDF_FILE);
    }

    /**
     * Returns true only when CAMERA has been granted. No storage permission is checked here.
     */
    private boolean checkPermissionForCameraAndStorage() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return cameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Attaches click behaviour to four payloads and registers them with custom view holders, so
     * text and image bubbles, both incoming and outgoing, can open documents, images and delivery
     * requests.
     */
    private void initAdapter() {

        IncomingMessageViewHolder.Payload payload = new IncomingMessageViewHolder.Payload();
        OutgoingMessageViewHolder.Payload outgoingPayload = new OutgoingMessageViewHolder.Payload();
        IncomingImageViewHolder.Payload incomingPayload = new IncomingImageViewHolder.Payload();
        OutgoingImageViewHolder.Payload outgoingImagePayload = new OutgoingImageViewHolder.Payload();
        // Message type 5 means a medicine delivery, and any other type is treated as a lab visit.
        // For example, a type 5 message whose consultation has is_med_requested = 1 calls
        // getDeliveryDetails("medicineDelivery", patienStatusId). With 0, a new request screen
        // opens with the message text as the file URL. Messages without a consultation are
        // ignored.
        payload.requestDeliveryClickListener = message -> {
            if (message.getChatConsultation() != null) {
                int isRequestId = message.getMessageType() == 5 ?
                        message.getChatConsultation().getIs_med_requested() :
                        message.getChatConsultation().getIs_lab_requested();
                String deliveryPartnerType = message.getMessageType() == 5 ?
                        "medicineDelivery" : "labVisit";
                if (isRequestId == 1) {
                    getDeliveryDetails(deliveryPartnerType, patienStatusId);
                } else {
                    Intent intent = new Intent(HolderMessagesActivity.this, MedicineDeliveryRequestActivity.class);
                    intent.putExtra("fileUrl", message.getText());
                    intent.putExtra("gen1Id", patienStatusId);
                    intent.putExtra("consultationID", message.getChatConsultation().getConsult_id());
                    intent.putExtra("deliveryPartnerType", deliveryPartnerType);
                    intent.putExtra("requestForResult", true);
                    // Opened for a result with request code 100, passing the consultation id and
                    // the partner type chosen above.
                    startActivityForResult(intent, 100);
                }
            }
        };

        // Incoming PDF messages carry the document address in their text, while document messages
        // carry it in getDocumentUrl.
        payload.onOpenPDFListener = message -> openDocument(Uri.parse(message.getText()));

        payload.onOpenDocumentListener = message ->  openDocument(Uri.parse(message.getDocumentUrl()));

        // A message sent from this device still holds its local File, which is shown through a
        // FileProvider content URI with read permission granted to the viewer. Messages loaded
        // from the server fall back to the remote document URL.
        outgoingPayload.onOpenDocumentListener = message -> {
            if (message.getFile() != null) {
                try {
                    // The authority must match a FileProvider declared by the app, or
                    // getUriForFile throws and the error is only logged.
                    final Uri uri = FileProvider.getUriForFile(HolderMessagesActivity.this, "com.developer.odoc.provider", message.getFile());
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/pdf");
                    startActivity(intent);
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            } else {
                openDocument(Uri.parse(message.getDocumentUrl()));
            }

        };

        // A freshly sent image is decoded from its local file. Otherwise the full image URL is
        // loaded. Either failure only shows a toast.
        outgoingPayload.onOpenImageListener = message -> {
            if (message.getFile() != null) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(message.getFile().getAbsolutePath());
                    imageDialog.setImage(bitmap);
                    imageDialog.show();
                } catch (Exception e) {
                    Toast.makeText(HolderMessagesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    imageDialog.setImage(Uri.parse(message.getFullImageUrl()));
                    imageDialog.show();
                } catch (Exception e) {
                    Toast.makeText(HolderMessagesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Incoming and outgoing image holders both open the full image URL in the shared dialog.
        incomingPayload.onOpenImageListener = message -> {
            try {
                imageDialog.setImage(Uri.parse(message.getFullImageUrl()));
                imageDialog.show();
            } catch (Exception e) {
                Toast.makeText(HolderMessagesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        };

        outgoingImagePayload.onOpenImageListener = message -> {
            try {
                imageDialog.setImage(Uri.parse(message.getFullImageUrl()));
                imageDialog.show();
            } catch (Exception e) {
                Toast.makeText(HolderMessagesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        };

        // Maps each of the four bubble kinds to a custom holder and layout, each with the payload
        // built above.
        MessageHolders holders = new MessageHolders()
                .setIncomingTextConfig(
                        IncomingMessageViewHolder.class,
                        R.layout.custom_incoming_text_message, payload)
                .setOutcomingTextConfig(
                        OutgoingMessageViewHolder.class,
                        R.layout.custom_outcoming_text_message, outgoingPayload)
                .setIncomingImageConfig(
                        IncomingImageViewHolder.class,
                        R.layout.custom_incoming_image_message, incomingPayload)
                .setOutcomingImageConfig(
                        OutgoingImageViewHolder.class,
                        R.layout.custom_outcoming_image_message, outgoingImagePayload);

        // ChatKit's adapter treats messages whose user id equals senderId as outgoing, so senderId
        // must be set before this line.
        messagesAdapter = new MessagesListAdapter<>(senderId, holders, imageLoader);
        // The activity itself serves as the load-more listener for older history.
        messagesAdapter.setLoadMoreListener(this);
        this.messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Does nothing when there is no internet. Otherwise it fetches a token, and if that token
     * equals Constants.updateToken it refreshes it first. Either way it posts PatientStatusId to
     * the cancel endpoint with the token it ends up using, and both branches handle the response
     * the same way.
     */
    private void cancelappointment() {

        if (!CommonFunctions.isInternetAvailable(getApplicationContext()))
            return;


        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                // A token equal to Constants.updateToken is not used directly; the refreshed value
                // from updateAccessToken is sent instead.
                if (token.equals(Constants.updateToken)) {

                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String value) {

                            try {
                                try {
                                    // The progress window is optional. If the activity's window
                                    // cannot take it, the request still goes ahead.
                                    CommonFunctions.createProgressBar(HolderMessagesActivity.this, getString(R.string.msg_please_wait));
                                } catch (WindowManager.BadTokenException ex) {
                                    Log.debug(TAG, "Unable to add window");
                                }
                                String Url = ODocConfig.SERVICE_URL() + ODocConfig.CancelAppointMent;
                                JSONObject jo = new JSONObject();
                                // The cancel request carries only the static patient status id,
                                // which is -1 if neither start nor the Intent supplied one.
                                jo.put("PatientStatusId", patienStatusId);
                                WebService webService = new WebService(value, Url, jo, false, HolderMessagesActivity.this);
                                webService.getData(1, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject result) {
                                        try {
                                            // Any result other than success shows the server's
                                            // Message text and removes the progress bar, leaving
                                            // the screen open.
                                            if (!result.getString(Constants.result).equals(Constants.success)) {
                                                Toast.makeText(HolderMessagesActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                                                CommonFunctions.destroyProgressBar();
                                            } else {

                                                PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(HolderMessagesActivity.this);
                                                if (patientCreateResponse.getUser().getRole_ids() != null &&
                                                        patientCreateResponse.getUser().getRole_ids().contains("7")) {
                                                    // Role-"7" users are moved to NavigationActivity.
                                                    // The progress bar is not removed on this path.
                                                    CommonFunctions.changeactivity(HolderMessagesActivity.this, NavigationActivity.class);
                                                } else {
                                                    // Other users see the progress bar for 5000 ms
                                                    // before it is removed and the screen closes.
                                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            CommonFunctions.destroyProgressBar();
                                                            finish();
                                                        }
                                                    }, 5000);

                                                }
                                            }
                                        } catch (JSONException e) {
                                            CommonFunctions.destroyProgressBar();
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void OnFail(String msg) {
                                        CommonFunctions.destroyProgressBar();
                                        Toast.makeText(HolderMessagesActivity.this, (R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                // Covers JSON building and request setup errors, and is also where
                                // the progress bar is removed for them.
                                CommonFunctions.destroyProgressBar();
                                Log.debug(TAG, "Failed to cancel appointment", e);
                            }


                        }
                    });

                } else {
                    try {
                        try {
                            // Same flow as the refresh branch, using the token that was first
                            // fetched.
                            CommonFunctions.createProgressBar(HolderMessagesActivity.this, getString(R.string.msg_please_wait));
                        } catch (WindowManager.BadTokenException ex) {
                            Log.debug(TAG, "Unable to add window");
                        }
                        String Url = ODocConfig.SERVICE_URL() + ODocConfig.CancelAppointMent;
                        JSONObject jo = new JSONObject();
                        jo.put("PatientStatusId", patienStatusId);
                        WebService webService = new WebService(token, Url, jo, false, HolderMessagesActivity.this);
                        webService.getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject result) {
                                try {
                                    if (!result.getString(Constants.result).equals(Constants.success)) {
                                        Toast.makeText(HolderMessagesActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                                        CommonFunctions.destroyProgressBar();
                                    } else {

                                        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(HolderMessagesActivity.this);
                                        if (patientCreateResponse.getUser().getRole_ids() != null &&
                                                patientCreateResponse.getUser().getRole_ids().contains("7")) {
                                            CommonFunctions.changeactivity(HolderMessagesActivity.this, NavigationActivity.class);
                                        } else {
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonFunctions.destroyProgressBar();
                                                    finish();
                                                }
                                            }, 5000);

                                        }
                                    }
                                } catch (JSONException e) {
                                    CommonFunctions.destroyProgressBar();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFail(String msg) {
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(HolderMessagesActivity.this, (R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        CommonFunctions.destroyProgressBar();
                        Log.debug(TAG, "Failed to cancel appointment", e);
                    }

                }
            }

            @Override
            public void onFail(String msg) {
                Log.debug(TAG, msg);
            }

            @Override
            public void onError(Exception error) {
                Log.debug(TAG, error.toString());
            }
        });

    }


    /**
     * socket.io calls listeners on its own thread, so the view update is posted to the UI thread.
     * A payload that is not a JSONObject or does not parse is caught and logged.
     */
    public Emitter.Listener cancelStatusMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    final RoomConsultation consultation = CustomGson.gson.fromJson(data.toString(), ROOM_MSG_TYPE);
                    // Feeds the server's status triple into the same mapping used at startup and
                    // on resume.
                    cancelRebookUpdate(consultation.getStatus(),consultation.getCall_done(),consultation.getCan_cancel());

                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            });
        }
    };

    /**
     * Shows the dot loader while the other side reports is_typing 1 and hides it for any other
     * value. It runs on the UI thread for the same reason as the cancel listener.
     */
    public Emitter.Listener typingStatusMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    final TypingMessage message = CustomGson.gson.fromJson(data.toString(), TYPING_MSG_TYPE);
                    if(message.getIs_typing() == 1)
                        typing_loader.setVisibility(View.VISIBLE);
                    else
                        typing_loader.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (easyImage != null) {
            easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                    // Picked images are not uploaded yet. They go to the confirmation popup first.
                    uploadFiles(imageFiles);
                }

                @Override
                public void onImagePickerError(Throwable error, MediaSource source) {
                }

                @Override
                public void onCanceled(MediaSource source) {
                }

            });
        }

        // A cancelled pick, or a result with no data, leaves everything unchanged.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                makeDocumentFiles(uri);
            }
        }
    }

    /**
     * Adds up the picked files' sizes and refuses the batch if the total is over 30 MB. Otherwise
     * it lists the file names in a popup whose OK button starts the upload.
     */
    private void uploadFiles(MediaFile[] imageFiles) {
        List<String> fileNames = new ArrayList<>();
        long tl = 0;
        for (MediaFile imageFile : imageFiles) {
            fileNames.add(imageFile.getFile().getName());
            tl += imageFile.getFile().length();
        }

        // Bytes to mebibytes. For example, 31457280 bytes is exactly 30.0, which passes, while
        // three 12 MB files total 36.0 and are refused with a toast.
        double filesSizeInMB = (double) tl / (1024 * 1024);
        if (Double.compare(30L, filesSizeInMB) < 0) {
            Toast.makeText(this, getString(R.string.max_total_file_size_limit), Toast.LENGTH_LONG).show();
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_show_attachments, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setElevation(5.0f);
        // Dims the chat behind the popup. Both buttons set the alpha back to 1.
        patientChatView.setAlpha(0.30f);
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        Button ok = popupView.findViewById(R.id.ok_btn);
        Button cancel = popupView.findViewById(R.id.cancel_btn);
        AttachmentAdapter adapter = new AttachmentAdapter(fileNames);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Confirming closes the popup and starts the upload of the same files that were listed.
        ok.setOnClickListener(v -> {
            popupWindow.dismiss();
            patientChatView.setAlpha(1f);
            makeImageFiles(imageFiles);
        });

        cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
            patientChatView.setAlpha(1f);
        });
        popupWindow.setTouchable(true);
        // The popup is not focusable and ignores outside touches, so a tap outside does not close
        // it; only its two buttons do.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(patientChatView, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the progress bar that uploadFile's callbacks remove, then passes the files on in the
     * order they were picked.
     */
    private void makeImageFiles(MediaFile[] imageFiles) {
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        File[] files = new File[imageFiles.length];
        int index = 0;
        for (MediaFile file : imageFiles) {
            files[index] = file.getFile();
            index++;
        }
        uploadFile(files, true);
    }

    /**
     * The picked document is copied into the cache first because the upload needs a real File. A
     * copy failure is logged and removes the progress bar, so no upload starts.
     */
    private void makeDocumentFiles(Uri uri) {
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        try {
            File file = new File(copyFileToInternalStorage(uri, CACHE_ATTACHMENTS));
            uploadFile(new File[]{file}, false);
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
            CommonFunctions.destroyProgressBar();
        }
    }


    /**
     * Asks the content resolver for the display name, moves to the first row and reads it. Then it
     * streams the content into the cache, either into newDirName or, if that is empty, into the
     * cache root, and returns the new file's path.
     */
    private String copyFileToInternalStorage(Uri uri, String newDirName) {
        Cursor returnCursor =
                getContentResolver().query(uri, new String[]{
                        OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
                }, null, null, null);


        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor and get the data.
         */
        String name;
        String size;
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            name = (returnCursor.getString(nameIndex));
            if (name != null) {
                // Keeps only the last path element, so a display name such as "a/b.pdf" is written
                // as "b.pdf" inside the chosen directory.
                name = new File(name).getName();
            }
            size = (Long.toString(returnCursor.getLong(sizeIndex)));
        } finally {
            returnCursor.close();
        }

        File output;
        // An empty directory name writes straight into the cache root.
        if (!newDirName.equals("")) {
            File dir = new File(getCacheDir() + "/" + newDirName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The output is named after the display name, so picking a document with the same name
            // replaces the earlier copy, since FileOutputStream truncates an existing file.
            output = new File(getCacheDir() + "/" + newDirName + "/" + name);
        } else {
            output = new File(getCacheDir() + "/" + name);
        }
        // Copy errors are logged and rethrown, so no path is returned for a partial or missing
        // file.
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(output)) {
            int read = 0;
            int bufferSize = 1024;
            final byte[] buffers = new byte[bufferSize];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);

            }

            inputStream.close();
            outputStream.close();

        } catch (Exception e) {

            Log.debug("Exception", e.toString());
            throw new RuntimeException(e);
        }

        // Reached only after a full copy, because every copy error leaves through the rethrow
        // above.
        return output.getPath();
    }

    /**
     * Builds the multipart form fields from the room state: an empty message, type 2 for images or
     * 14 for documents, and category "2". Then it attaches one part per file and posts everything
     * through a Retrofit client made for this call.
     */
    public void uploadFile(File[] chosenFiles, boolean isImage) {
        RequestBody _from_id = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(fromId));
        RequestBody _to_id = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(toId));
        RequestBody _message = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody _room_id = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(roomId));
        // Must match the type used for the local bubble in sendFileToChat: 2 for images, 14 for
        // documents.
        RequestBody _message_type_id = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(isImage ? 2 : 14));
        RequestBody _room = RequestBody.create(MediaType.parse("multipart/form-data"), room);
        RequestBody _category = RequestBody.create(MediaType.parse("multipart/form-data"), "2");
        RequestBody _name = RequestBody.create(MediaType.parse("multipart/form-data"), fromName);

        RequestBody[] files = new RequestBody[chosenFiles.length];
        RequestBody requestFile;
        for (int i = 0; i < chosenFiles.length; i++) {
            if (isImage) {
                requestFile = RequestBody.create(MediaType.parse("image/*"), chosenFiles[i]);
            } else {
                requestFile = RequestBody.create(MediaType.parse("application/pdf"), chosenFiles[i]);
            }

            files[i] = requestFile;
        }
        // Timeouts of 600 seconds, so large uploads on slow links are not cut off by the default
        // limits.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(600, TimeUnit.SECONDS) // connect timeout
                .readTimeout(600, TimeUnit.SECONDS) // socket timeout
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient parsing lets Gson accept a slightly malformed JSON reply instead of failing the
        // whole call.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ODocConfig.GEN3_CHAT_URL())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ApiInterface getResponse = retrofit.create(ApiInterface.class);
        // The request is authorised with the token held by RoomRepository.
        Call<FileUploadResponse> call = getResponse.uploadFile(RoomRepository.getInstance().getGen3Token(), _from_id, _to_id, _message, _room_id, _message_type_id, _room, _category, _name, files);

        call.enqueue(new Callback<FileUploadResponse>() {
            @Override
            public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                // The progress bar from makeImageFiles or makeDocumentFiles is removed on every
                // outcome.
                CommonFunctions.destroyProgressBar();
                // Only a body with success set adds the files to the chat. A null body, for
                // example from an error status, counts as a failure.
                if (response.body() != null && response.body().success) {
                    Toast.makeText(HolderMessagesActivity.this, "File has been successfully updated!", Toast.LENGTH_SHORT).show();
                    for (File czFile : chosenFiles) {
                        sendFileToChat(czFile, isImage);
                    }
                } else {
                    Toast.makeText(HolderMessagesActivity.this, "File upload has been failed. Please try it again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                Toast.makeText(HolderMessagesActivity.this, "File upload has been failed. Please try it again!", Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }

    /**
     * Creates a local outgoing bubble with a random id, the sender's user and the local File, so
     * the open listeners can show the file from disk. Like text messages, it is tracked in
     * notReadMessages under that id.
     */
    private void sendFileToChat(File czFile, boolean isImage) {
        String id = UUID.randomUUID().toString();
        Date d = Calendar.getInstance().getTime();
        User user = new User(String.valueOf(fromId), "", null, true);
        Message message;
        if(isImage)
        message = new Message(id, user, "", d, 2, null);
        else
            message = new Message(id, user, "", d, 14, null);
        message.setFile(czFile);
        message.setImage(new Message.Image(null));
        notReadMessages.put(id, message);
        messagesAdapter.addToStart(message, true);
    }

    /**
     * Shows a wait toast, then offers a chooser of PDF viewers. If none is installed, a dialog
     * offers a store search for one or downloading the file through FileManager.
     */
    protected void openDocument(Uri message) {

        Intent intent = new Intent();
        intent.setDataAndType(message, "application/pdf");
        intent.setAction(Intent.ACTION_VIEW);
        Toast.makeText(HolderMessagesActivity.this, getString(R.string.please_wait_toast_text), Toast.LENGTH_SHORT).show();
        // Matching activities are queried first, because starting an ACTION_VIEW intent with no
        // handler would throw.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(Intent.createChooser(intent, "View document in"));
        } else {

            // Ask user to install pdf reader
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_title)
                    .setMessage(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_message)
                    .setPositiveButton(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_label_yes, (dialog, which) -> {
                        Intent intent1 = new Intent();
                        intent1.setData(Uri.parse("http://play.google.com/store/search?q=pdf&c=apps"));
                        intent1.setAction(Intent.ACTION_VIEW);
                        startActivity(intent1);
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_open_anyway_label, (dialog, which) -> {
                        // The download listener does nothing, so the user gets no message about
                        // success or failure.
                        FileManager.download(message, this, new FileManager.DownloadListener() {
                            @Override
                            public void onComplete(Uri uri) {
                            }

                            @Override
                            public void onFailed(String error) {

                            }
                        });
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void onDestroy() {
        if (SocketService.getSocket() != null) {
            SocketService.getSocket().off("chat message", onNewMessage);
            SocketService.getSocket().off("deliver status", deliveryStatusMessage);
            SocketService.getSocket().off("read status", readStatusMessage);
            SocketService.getSocket().off("typing status", typingStatusMessage);
            // cancelStatusMessage is registered twice in onCreate, and each off call removes one.
            SocketService.getSocket().off("cancel status", cancelStatusMessage);
            SocketService.getSocket().off("cancel status", cancelStatusMessage);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        try
        {
            roomRepository.getChatHistory(new Repository.Callback<List<ChatConsultation>>() {
                @Override
                public void onSuccess(List<ChatConsultation> consultations) {
                    // An empty history leaves the current button state as it is.
                    if (consultations.isEmpty()) {
                        return;
                    }
                    // The last element is taken as the newest consultation.
                    ChatConsultation consultation = consultations.get(consultations.size() - 1);
                    cancelRebookUpdate(consultation.getStatus(),consultation.getCall_done(),consultation.getCan_cancel());
                }

                @Override
                public void onFail(String error) {
                }

                @Override
                public void onError(java.lang.Exception exception) {
                }

            }, roomId, Integer.parseInt(senderId));
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }
    }

    /**
     * Fetches the delivery requests for the given patient status id and opens the first one whose
     * partner type matches chatOptionValue. For example, "medicineDelivery" skips "labVisit"
     * entries. If nothing matches, or the response is null, nothing opens.
     */
    private void getDeliveryDetails(String chatOptionValue, int gen1Id) {

        CommonFunctions.createProgressBar(this, getResources().getString(R.string.msg_please_wait));
        ConversationsRepository.getInstance().getDeliveryDetails(gen1Id, response -> {

            // The progress bar is removed before the response is checked, so it goes away even for
            // a null response.
            CommonFunctions.destroyProgressBar();
            if (response != null) {
                Log.debug("Response", response.toString());
                try {

                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String temp = jsonArray.getJSONObject(i).toString();
                            MedicineDeliveryRequest medicineDeliveryRequest = CustomGson.gson.fromJson(temp, MedicineDeliveryRequest.class);
                            String orderId = medicineDeliveryRequest.getOrderId();
                            MedicineDeliveryPartner deliveryPartner = medicineDeliveryRequest.getPartner();
                            // The return after a match means at most one screen opens, even when
                            // several requests share the type.
                            if (deliveryPartner.getType().equals(chatOptionValue)) { // pass the delivery partner details
                                String deliveryPartnerPhone = deliveryPartner.getContactNumber();
                                String name = deliveryPartner.getName();
                                Intent intent = new Intent(this, MedicineDeliveryRequestActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("deliveryPartnerContactNumber", deliveryPartnerPhone);
                                intent.putExtra("deliveryPartnerName", name);
                                intent.putExtra("deliveryPartnerType", chatOptionValue);
                                intent.putExtra("initiatedFromChat", true);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.error("HolderMessagesActivity", "Exception", e);
                }
            }
        });
    }
}
