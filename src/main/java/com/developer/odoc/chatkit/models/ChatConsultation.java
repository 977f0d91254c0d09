/*
 * Plain Moshi data class for a consultation record. Moshi fills the annotated private fields
 * straight from the JSON keys named in each @Json, and the getters and setters only read and write
 * those fields with no checks or conversions. A key missing from the JSON leaves an int field at 0
 * and a String or list field null. Compared with RoomConsultation, it keeps separate unread counts
 * for the two sides of the chat and lacks the schedule, history and type fields.
 */
package com.developer.odoc.chatkit.models;

import com.squareup.moshi.Json;

import java.util.List;

public class ChatConsultation {

    /**
     * Numeric record id. consult_id below is a separate value held as a String.
     */
    @Json(name = "id")
    private int id;

    @Json(name = "consult_id")
    private String consult_id;

    @Json(name = "doctor_id")
    private int doctor_id;

    @Json(name = "patient_id")
    private int patient_id;

    @Json(name = "gen1_id")
    private int gen1_id;

    /**
     * The is_, call_ and can_ fields are ints, not booleans, so the JSON must send numbers. A JSON
     * true or false makes Moshi throw a JsonDataException.
     */
    @Json(name = "is_partner")
    private int is_partner;

    @Json(name = "is_corporate")
    private int is_corporate;

    @Json(name = "call_done")
    private int call_done;

    /**
     * Keeps one unread counter per side, one for the doctor and one for the user, where
     * RoomConsultation has a single unread field.
     */
    @Json(name = "unread_count_doc")
    private int unread_count_doc;

    @Json(name = "unread_count_user")
    private int unread_count_user;

    @Json(name = "is_med_requested")
    private int is_med_requested;

    @Json(name = "is_lab_requested")
    private int is_lab_requested;

    /**
     * Holds the room as a String, whereas ReadDeliveredMessage and TypingMessage carry room_id as
     * an int, so code moving between them has to convert.
     */
    @Json(name = "room")
    private String room;

    /**
     * Kept as the raw JSON string with no date parsing in this class, so callers that need a time
     * must parse it themselves.
     */
    @Json(name = "createdAt")
    private String createdAt;

    @Json(name = "patient_name")
    private String patient_name;

    @Json(name = "doctor_name")
    private String doctor_name;

    @Json(name = "status")
    private int status;

    @Json(name = "doctor_profile_path")
    private String doctor_profile_path;

    @Json(name = "patient_profile_path")
    private String patient_profile_path;

    /**
     * Age is a String, not a number, so any text the server sends is kept as it is.
     */
    @Json(name = "age")
    private String age;

    @Json(name = "gender")
    private String gender;

    @Json(name = "can_cancel")
    private int can_cancel;

    /**
     * Nested message list decoded with the MessageData adapter. It is null when the key is absent,
     * so callers must check before iterating. getChats returns this same list object, so changes
     * made to it show in the model.
     */
    @Json(name = "chats")
    private List<MessageData> chats;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getStatus() {
        return status;
}

    public void setStatus(int status) {
        this.status = status;
}

    public int getGen1_id() {
        return gen1_id;
}

    public void setGen1_id(int gen1_id) {
        this.gen1_id = gen1_id;
}

    public String getConsult_id() {
        return consult_id;
}

    public void setConsult_id(String consult_id) {
        this.consult_id = consult_id;
}

    public int getIs_med_requested() {
        return is_med_requested;
}

    public void setIs_med_requested(int is_med_requested) {
        this.is_med_requested = is_med_requested;
}

    public int getIs_lab_requested() {
    return is_lab_requested;
}

    public void setIs_lab_requested(int is_lab_requested) {
        this.is_lab_requested = is_lab_requested;
}

    public List<MessageData> getChats() {
        return chats;
}

    public void setChats(List<MessageData> chats) {
        this.chats = chats;
}

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getPatient_profile_path() {
        return patient_profile_path;}

    public void setPatient_profile_path(String patient_profile_path){
        this.patient_profile_path=patient_profile_path;
    }

    public String getDoctor_profile_path() {
        return doctor_profile_path;
    }

    public void setDoctor_profile_path(String doctor_profile_path) {
        this.doctor_profile_path = doctor_profile_path;
}

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getIs_corporate() {
        return is_corporate;
    }

    public void setIs_corporate(int is_corporate) {
        this.is_corporate = is_corporate;
}

    public int getIs_partner() {
        return is_partner;
}

    public void setIs_partner(int is_partner) {
        this.is_partner = is_partner;
}

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getUnread_count_doc() {
        return unread_count_doc;
    }

    public void setUnread_count_doc(int unread_count_doc) {
        this.unread_count_doc = unread_count_doc;
    }

    public int getUnread_count_user() {
        return unread_count_user;
}

    public void setUnread_count_user(int unread_count_user) {
        this.unread_count_user = unread_count_user;
    }

    public int getCall_done() {
        return call_done;
    }

    public void setCall_done(int call_done) {
        this.call_done = call_done;
    }

    public int getCan_cancel() {
        return can_cancel;
    }

    public void setCan_cancel(int can_cancel) {
        this.can_cancel = can_cancel;
    }
}
