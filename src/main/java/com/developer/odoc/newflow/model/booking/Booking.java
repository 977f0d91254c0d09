package com.developer.odoc.newflow.model.booking;

import com.developer.odoc.chatkit.models.RoomConsultation;
import com.developer.odoc.newflow.model.Bookings;
import com.developer.odoc.newflow.model.Conversation;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.google.gson.annotations.SerializedName;

/**
 * A booking of the booking service, the full form of Bookings (id, status, statusType). status
 * tells the step it reached or the step that failed; statusType sorts it into pending, booked,
 * failed or ended. Both arrive as text and are read as the enums below; a value the app does not
 * know reads as null. Once booked, the booking carries the gen1 visit id, the chat thread and the
 * chat room opened for it. An error reply of the service parses into error alone.
 */
public class Booking extends Bookings {

    public enum BookingStatus {
        BOOKING_INIT,
        PAYMENT_VERIFICATION_FAILED,
        EXTPAYMENTVERIFICATIONFAILED,
        QUOTEVERIFICATIONFAILED,
        APPOINTMENT_VERIFICATION_FAILED,
        GEN1_RECORD_CREATION_FAILED,
        APPOINTMENT_CONFIRMATION_FAILED,
        EXTAPPOINTMENTCONFIRMATIONFAILED,
        APPOINTMENT_CONFIRMATION_FAILED_PAYMENT_RELEASED,
        EXT_APPOINTMENT_FAILED_PAYMENT_RELEASED
    }

    public enum BookingStatusType {
        PENDING,
        BOOKED,
        BOOKING_FAILED,
        ENDED
    }

    @SerializedName("consultantId")
    private String consultantId;
    @SerializedName("gen1Id")
    private String gen1Id;
    @SerializedName("chat")
    private Conversation chat;
    @SerializedName("gen3ChatInitResponse")
    private RoomConsultation gen3ChatInitResponse;
    @SerializedName("appointment")
    private AppointmentInterface appointment;
    @SerializedName("customer")
    private Customer customer;
    @SerializedName("patient")
    private Patient patient;
    @SerializedName("error")
    private Error error;

    public String getId() {
        return id;
    }

    public BookingStatus getStatus() {
        return valueOf(BookingStatus.class, status);
    }

    public BookingStatusType getStatusType() {
        return valueOf(BookingStatusType.class, statusType);
    }

    /**
     * "dr_" followed by the doctor id.
     */
    public String getConsultantId() {
        return consultantId;
    }

    /**
     * The gen1 visit (PatientStatusId) as text.
     */
    public String getGen1Id() {
        return gen1Id;
    }

    public Conversation getChat() {
        return chat;
    }

    public RoomConsultation getGen3ChatInitResponse() {
        return gen3ChatInitResponse;
    }

    public AppointmentInterface getAppointment() {
        return appointment;
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * The sub-patient (employee) the booking is for; null when the customer books for self.
     */
    public Patient getPatient() {
        return patient;
    }

    public Error getError() {
        return error;
    }

    private static <T extends Enum<T>> T valueOf(Class<T> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The customer who booked; patientId is "pa_" followed by the user id.
     */
    public static class Customer {
        @SerializedName("firstName")
        private String firstName;
        @SerializedName("lastName")
        private String lastName;
        @SerializedName("patientId")
        private String patientId;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPatientId() {
            return patientId;
        }
    }

    public static class Patient {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("identityNumber")
        private Identity identityNumber;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Identity getIdentityNumber() {
            return identityNumber;
        }
    }

    /**
     * The employee id of a sub-patient, e.g. {"number":"E-12","type":"employeeId"}.
     */
    public static class Identity {
        @SerializedName("number")
        private String number;

        public String getNumber() {
            return number;
        }
    }

    public static class Error {
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
