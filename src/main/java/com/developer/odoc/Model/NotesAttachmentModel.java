/*
 * Gson target for a patient's notes and appointment report attachments, with a Result and Message
 * status and the patient's IDs. Its nested types carry the same keys as those in
 * GetVisitDetailsModel.ResponseNote, but they are separate classes and do not implement
 * Serializable.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotesAttachmentModel {

    @SerializedName("Result")
    public String Result;
    @SerializedName("Message")
    public String Message;
    @SerializedName("PatientStatusId")
    public int PatientStatusId;
    @SerializedName("PatientId")
    public int PatientId;
    /**
     * Null rather than empty when the key is absent.
     */
    @SerializedName("AppointmentReports")
    public List<AppointmentReports> AppointmentReports;
    @SerializedName("NoteLists")
    public List<NoteLists> NoteLists;
    public static class AppointmentReports {
        @SerializedName("Name")
        public String Name;
        /**
         * An int, so a JSON value beyond int range fails the parse.
         */
        @SerializedName("Date")
        public int Date;
        @SerializedName("Attachments")
        public String Attachments;
        @SerializedName("Type")
        public int Type;
    }
    public static class NoteLists {
        @SerializedName("Note")
        public String Note;
        @SerializedName("FileName")
        public String FileName;
        @SerializedName("Attachment")
        public String Attachment;
    }
}
