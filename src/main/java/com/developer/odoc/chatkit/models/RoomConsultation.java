/*
 * Moshi data class for a consultation entry. Moshi fills each private field from the JSON key in
 * its @Json annotation, and the accessors read and write the fields with no checks or conversions.
 * Absent keys leave int fields at 0 and String or list fields null. It shares most keys with
 * ChatConsultation but keeps one unread count instead of one per side, and it adds speciality, the
 * consultation time, update and delete times, history availability and a consultation type id.
 */
package com.developer.odoc.chatkit.models;

import com.squareup.moshi.Json;

import java.util.List;

public class RoomConsultation {

    /**
     * Numeric record id, distinct from the String consult_id below.
     */
    @Json(name = "id")
    private int id;

    @Json(name = "consult_id")
    private String consult_id;

    @Json(name = "doctor_id")
    private int doctor_id;

    @Json(name = "call_done")
    private int call_done;

    @Json(name = "patient_id")
    private int patient_id;

    @Json(name = "gen1_id")
    private int gen1_id;

    /**
     * Flags such as is_partner, is_corporate, call_done, history_available and can_cancel are
     * ints, so a JSON boolean fails to decode with a JsonDataException.
     */
    @Json(name = "is_partner")
    private int is_partner;

    @Json(name = "is_corporate")
    private int is_corporate;

    /**
     * A single unread count, where ChatConsultation splits it into unread_count_doc and
     * unread_count_user.
     */
    @Json(name = "unread")
    private int unread;

    /**
     * Holds the room as a String, while ReadDeliveredMessage and TypingMessage use an int room_id.
     */
    @Json(name = "room")
    private String room;

    /**
     * createdAt, consult_at, updatedAt and deletedAt are all raw JSON strings with no parsing in
     * this class. Each reads as null when its key is missing or its JSON value is null.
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

    @Json(name = "age")
    private String age;

    @Json(name = "gender")
    private String gender;

    @Json(name = "speciality")
    private String speciality;

    @Json(name = "consult_at")
    private String consult_at;

    @Json(name = "updatedAt")
    private String updatedAt;

    @Json(name = "deletedAt")
    private String deletedAt;

    @Json(name = "history_available")
    private int history_available;

    @Json(name = "can_cancel")
    private int can_cancel;

    /**
     * Reads as 0 when the key is absent, which callers cannot tell apart from a real 0.
     */
    @Json(name = "consultation_type_id")
    private int consultation_type_id;

    /**
     * Message list decoded with the MessageData adapter. It is null when the key is absent, and
     * getChats hands out this same list object, not a copy.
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

    public String getConsult_at() {
        return consult_at;
    }

    public void setConsult_at(String consult_at) {
        this.consult_at = consult_at;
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

        public int getStatus() {
        return status;
}

    public void setStatus(int status) {
        this.status = status;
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

    public String getUpdatedAt() {
        return updatedAt;
        }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
        }

    public String getDeletedAt() {
        return deletedAt;
}

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
}

    public String getConsult_id() {
        return consult_id;
}

    public void setConsult_id(String consult_id) {
        this.consult_id = consult_id;
}

    public int getConsultation_type_id() {
        return consultation_type_id;
}

    public void setConsultation_type_id(int consultation_type_id) {
        this.consultation_type_id = consultation_type_id;
}

    public int getHistory_available() {
        return history_available;
}

    public void setHistory_available(int history_available) {
        this.history_available = history_available;
}

    public int getCall_done() {
        return call_done;
}

    public void setCall_done(int call_done) {
        this.call_done = call_done;
}

    public int getGen1_id() {
        return gen1_id;
}

    public void setGen1_id(int gen1_id) {
        this.gen1_id = gen1_id;
}

    public String getSpeciality() {
        return speciality;
}

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
}

    public List<MessageData> getChats() {
        return chats;
}

    public void setChats(List<MessageData> chats) {
        this.chats = chats;
}

    public int getCan_cancel() {
        return can_cancel;
    }

    public void setCan_cancel(int can_cancel) {
        this.can_cancel = can_cancel;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
