/*
 * Holds the app's shared string keys, header names, display texts and a few numbers as public
 * static fields of a final class with no methods, so other classes refer to them by name instead
 * of repeating literals. Fields declared static final with a literal value are compile-time
 * constants that javac copies into each class that reads them, so changing one means recompiling
 * those classes. Fields without final are read at run time and can be reassigned by any code,
 * which changes what every later reader sees. Many keys differ only by letter case, and several
 * fields share one value.
 */
package com.developer.odoc.Config;

/**
 * Declared final so it cannot be subclassed; every member is static and is reached through the
 * class name.
 */
public final class Constants {

    /**
     * Process-wide mutable flag that starts false each time the class is loaded; any class can set
     * it and every reader sees the latest value, and nothing in this class resets it.
     */
    public static boolean IS_PROFILE_CLICKED = false;

    /**
     * This is a string, not a boolean, so compare it with equals: == against a value built at run
     * time, such as one read from storage, need not be the same object as this literal.
     */
    public static String False = "False";

    public static String url = "URL";
    public static String callback = "CallBack";
    public static String result = "Result";
    public static String frorm = "From";
    public static String success = "Success";
    public static String autologin = "AutoLogin";
    public static String isfacebooklogin = "IsFacebookLogin";
    public static final String medication = "Medication";
    public static String USER_DATA = "userData";
    public static String patientDetail = "PatientDetail";
    public static String appointment = "Appointment";
    public static String isFamilyMember = "IsFamilyMember";
    public static String confirmRequestVisitFragment = "ConfirmRequestVisitFragment";
    public static final String followup = "Followup";
    public static String updateToken = "updateToken";
    /**
     * Ends with a space so a token can be appended directly: bearer + "abc" gives "Bearer abc",
     * and bearer_lc + "abc" gives "bearer abc". startsWith and equals are case sensitive, so text
     * that starts with one prefix does not match the other.
     */
    public static String bearer = "Bearer ";
    public static String bearer_lc = "bearer ";
    public static String LAST_BOOKING_CONSULTANT_ID = "LastBookingConsultantId";
    /**
     * Differs from DATA_KEY ("data") only by case; string keys in Java maps and org.json objects
     * are compared case-sensitively, so the two address different entries.
     */
    public static String data = "Data";
    public static String tpaPatientDetail = "TpaPatientDetail";
    public static String facebookDetail = "FacebookDetail";
    public static final String appVersion = "AppVersion";
    public static final String USER_LOGIN_SUCCESS_MSG = "success";

    //<editor-fold defaultstate="collapsed" desc="TPA Constants">
    /*
       TPA Related Constants
    */
    public static String TPA_STORE = "tpaStore";
    public static String TPA_HOSPITAL_AREAS = "tpaHospitalAreas";
    public static final String TPA_AREA = "area";
    /**
     * An HTTP header name; HTTP treats header names case-insensitively, unlike the JSON-style keys
     * elsewhere in this class.
     */
    public static String AUTHORIZATION = "Authorization";
    public static String ODOC_TPA_ENABLE = "ODOC_TPA_ENABLE";
    public static String ODOC_TPA_SUPPORT_PHONE_NUMBER = "ODOC_TPA_SUPPORT_PHONE_NUMBER";
    /**
     * The status strings are upper case, and FAILED and FAIL are different literals, so a check
     * against one does not match the other. Code that treats both as failure has to test each one.
     */
    public static String ODOC_TPA_SUCCESS_STATUS = "SUCCESS";
    public static String ODOC_TPA_FAILED_STATUS = "FAILED";
    public static String ODOC_TPA_FAIL_STATUS = "FAIL";
    /**
     * Holds the same value as ODOC_TPA_MEMBER_SEQ_ID below, so either name reads or writes the
     * same key.
     */
    public static String USER_MEMBER_SEQ_ID = "memberSeqId";
    public static String TPA_SERVICE_PROVIDER_ICON = "serviceProviderIcon";
    /**
     * Each FAQ question carries its own number inside the text, so the numbering comes from the
     * strings, not from the order of the fields in this class.
     */
    public static String TPA_FAQ_01 = "1. What is the procedure to obtain cashless hospitalisation?";
    /**
     * Paragraphs are joined with "\n\n", which leaves a blank line between them when the text is
     * shown as-is, and the last paragraph ends with a single "\n". Every part is a literal, so the
     * whole value is one string fixed at compile time.
     */
    public static String TPA_FAQ_01_DESCRIPTION = "Please call our dedicated hotline and notify us of your hospitalisation needs. \n\n"+

            "Following that, you can proceed to any hospital in our network. \n\n"+

            "Submit your insurance card and NIC details to the hospital representative to verify your identity. \n\n"+

            "The hospital will then contact us to receive pre-authorisation to proceed with your treatment. \n\n"+

            "At the time of discharge, the hospital will send us your final bill. We will check it against your policy coverage and inform the hospital of the approved cashless payment within 45 minutes. \n\n"+

            "We will keep you informed by SMS at each step of this journey.\n";

    /**
     * Single-sentence answers such as this one end without a newline, unlike the multi-paragraph
     * answers, so text joined after them does not start on a fresh line.
     */
    public static String TPA_FAQ_02 = "2. Are claims settled only through the cashless facility?";
    public static String TPA_FAQ_02_DESCRIPTION = "You can either settle your claims through our cashless facility or through reimbursement.";
    public static String TPA_FAQ_03 = "3. How can a policyholder get their hospitalisation cost reimbursed?";
    /**
     * Contains curly quotes typed directly in the literal, so the source must be compiled with an
     * encoding that keeps them, such as UTF-8; the same applies to the quotes in the fourth
     * answer.
     */
    public static String TPA_FAQ_03_DESCRIPTION = "Please fill in the information requested under the “submit a claim” section on the MediLink app.\n\n"+

            "Attach your final invoices and other supporting documents to authorise the claim (doctor's reports, prescriptions, lab reports, etc.) and submit the request.\n\n"+

            "Upon successful submission, we will adjudicate your request according to your policy's coverage and submit the judgment through the app. \n\n"+

            "You can also write to us at claims@medilink.example requesting the need to be reimbursed for a hospital expense bourne by you. \n\n"+

            "Along with this request, you will also have to attach scanned copies of your final invoices and other supporting documents for this claim to be processed effectively.\n\n"+

            "Once your request is approved, you must submit your original documents to the nearest branch of your insurance company.\n\n"+

            "We will then initiate your payment within 7-10 working days.\n";

    public static String TPA_FAQ_04 = "4. How does MediLink assess the validity of claims?";
    /**
     * Uses the same layout as the first answer, with "\n\n" between paragraphs and one "\n" at the
     * end.
     */
    public static String TPA_FAQ_04_DESCRIPTION = "We assess the validity of each claim through our state of the art TPA system, VINGS. \n\n"+

            "The VINGS system utilises five million-plus edit combination checks with ICD, CPT, CDT, HCPCS and drug codes to prevent fraudulent and erroneous claims. \n\n"+

            "This system adjudicates requests by validating the documents submitted, policy rules, ‘Table of Benefits’, and the treatment undergone by policyholders to settle claims according to the settlement parameters agreed with the insurance provider.\n\n"+

            "MediLink offers dashboards to insurance providers, network hospitals and policyholders to keep all parties up to date with all information.\n";

    public static String TPA_FAQ_05 = "5. How can policyholders check their claims statuses?";
    public static String TPA_FAQ_05_DESCRIPTION = "Policyholders can monitor the status of their claims via the MediLink mobile app or by contacting our dedicated hotline provided to insurance companies.";
    public static String TPA_FAQ_06 = "6. How will MediLink offer support to policyholders and insurance providers?";
    public static String TPA_FAQ_06_DESCRIPTION = "Policyholders can reach out to our 24x7 dedicated trilingual customer care team for queries or assistance.\n\n"+

            "Insurance companies will be appointed a personal relationship manager to assist with all business requirements.\n";

    public static String TPA_FAQ_07 = "7. Are there any other services offered by MediLink?";
    public static String TPA_FAQ_07_DESCRIPTION = "MediLink facilitates telemedicine services, second opinion services from Sri Lankan and international medical professionals, medicine delivery, mobile lab services, and discounts from partnering health and wellness companies.\n\n"+

            "MediLink also provides international cashless hospitalisation facilities in India and GCC countries.\n";

    public static String TPA_FAQ_08 = "8. Is the cashless hospitalisation facility a 24x7 service?";
    public static String TPA_FAQ_08_DESCRIPTION = "Yes.";
    public static String TPA_FAQ_09 = "9. How many cashless hospitals are included in the network?";
    public static String TPA_FAQ_09_DESCRIPTION = "MediLink currently has a network of 70+ leading hospitals in Sri Lanka and also covers cashless hospitalisation at renowned hospitals in India and GCC countries.";
    public static String TPA_FAQ_10 = "10. Does MediLink handle OPD claims?";
    public static String TPA_FAQ_10_DESCRIPTION = "Yes, MediLink accommodates reimbursement facilities for OPD claims through the MediLink app.\n\n"+

            "The same hospital claims reimbursement process detailed above, will be followed for OPD claims.\n";

    //TPA Request Key  Constants
    public static String ODOC_TPA_ENROLL_NUMBER = "enrollNumber";
    /**
     * These request keys are camelCase, unlike the capitalized keys elsewhere, and must be sent
     * with exactly this spelling and case because key lookups are case sensitive.
     */
    public static String ODOC_TPA_PREAUTH_NO = "preauthNo";
    public static String ODOC_TPA_MOBILE_NUMBER = "mobileNumber";
    public static String ODOC_TPA_PRE_AUTH_SEQ_ID = "preauthSeqId";
    public static String ODOC_TPA_NAME = "name";
    public static String ODOC_TPA_CONTACT_NUMBER = "contactNumber";
    public static String ODOC_TPA_ENROLL_ID = "enrollID";
    public static String ODOC_TPA_CLAIM_SEQ_ID = "claimSeqId";
    public static String ODOC_TPA_CLAIM_NO = "claimNo";
    public static String ODOC_TPA_SETTLEMENT_NO = "settlementNo";
    public static String ODOC_TPA_MEMBER_SEQ_ID = "memberSeqId";
    public static String ODOC_TPA_AUTH_KEY = "authKey";


    //TPA Request Parameters Constants
    public static String ODOC_TPA_MPOLICY_GROUP_ID = "mPolicyGroupSeqId";
    /**
     * The extra leading "m" in the value makes this a different key from ODOC_TPA_MEMBER_SEQ_ID
     * ("memberSeqId").
     */
    public static String ODOC_TPA_MMEMBER_SEQ_ID = "mMemberSeqId";
    public static String ODOC_TPA_POLICY_NUMBER = "policyNumber";
    public static String ODOC_TPA_POLICY_SEQ_ID = "policySeqId";
    public static String ODOC_TPA_POLICY_GROUP_ID = "policyGrpSeqId";
    public static String ODOC_TPA_MPOLICY_SEQ_ID = "mPolicySeqId";

    //</editor-fold>

    public final static String ACCEPT_HEADER_KEY = "Accept";
    /**
     * Both Accept and Content-Type carry application/json: the first asks for a JSON response and
     * the second labels the body being sent as JSON.
     */
    public final static String ACCEPT_HEADER_VALUE = "application/json";

    public final static String CONTENT_TYPE_HEADER_KEY = "Content-Type";
    public final static String CONTENT_TYPE_HEADER_VALUE = "application/json";

    public static final String password = "Password";
    public static final String oldPassword = "oldPassword";

    public static final String message = "Message";

    /**
     * A lower-case word followed by a space, so a token appended directly gives "token abc". It
     * differs from bearer in both the word and its case.
     */
    public static String TOKEN = "token ";

    public static final String DilaogSupportRegion = "LK";

    /**
     * The two IDs are distinct ints one apart. If both were posted as Android notification IDs
     * with equal values, the later one would replace the earlier.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String eventKey = "event";
    public static final String EMPTY = "";

    public static final String appointmentId = "AppointmentId";
    public static final String doctorId= "DoctorId";
    public static final String isSelected = "IsSelected";
    public static final String phoneNumber="PhoneNumber";
    public static final String articleName="ArticleName";
    public static final String sectionUrl = "SectionUrl";
    public static final String title = "Title";

    public static final String dateOfBirth="DateOfBirth";
    /**
     * A separate key from dateOfBirth above; the two names do not share a value.
     */
    public static final String birthDate="BirthDate";
    /**
     * The pattern letters follow SimpleDateFormat and DateTimeFormatter, where uppercase MM is the
     * month and lowercase mm would be minutes. The output is a four-digit year, a two-digit month
     * and a two-digit day joined by hyphens.
     */
    public static final String birthDateFormat="yyyy-MM-dd";
    public static final String age = "Age";
    public static final String email = "Email";
    /**
     * Differs from email ("Email") only by case, so the two are separate keys.
     */
    public static final String EMAIL_ADDRESS = "email";
    public static final String position = "Position";

    public static final String odocidnumber="OdocIdNumber";
    public static final String isAnonymous="isAnonymous";
    public static final String status="Status";
    public static final String statusId="StatusId";
    public static final String patientStatusId = "PatientStatusId";
    public static final String loginStatus = "LoginStatus";
    public static final String type="Type";
    public static final String otherMetaData="OtherMetaData";

    public static final String gender="Gender";
    public static final String firstName="FirstName";
    public static final String lastName = "LastName";

    public static final String sound="Sound";
    public static final String vibration="Vibration";
    public static final String showpreviews="Showpreviews";

    public static final String consultationId = "consultationId";
    public static final String typeKey="type";

    /**
     * These single-letter codes are separate from the full words MALE and FEMALE below; neither is
     * derived from the other, so converting between them needs an explicit mapping.
     */
    public static final String genderMale = "M";
    public static final String genderFemale = "F";
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    public static final String OTHER = "Other";

    public static final String android="Android";
    public static final String deviceInfo="DeviceInfo";
    public static final String facebookid="FacebookId";

    public static final String deviceOSType = "DeviceOSType";

    public static final String tags= "Tags";
    public static final String rating = "Rating";

    public static final String STATUS_MSG ="statusMessage";
    public static final String deviceToken="deviceToken";
    public static final String IS_PACKAGE_SELECTED = "isPackagesSelected";

    public static final String _BOARD = "Board";
    public static final String _BOOTLOADER = "Bootloader";
    public static final String _BRAND = "Brand";
    public static final String _DEVICE = "Device";
    public static final String _DISPLAY = "Display";
    public static final String _HARDWARE = "Hardware";
    public static final String _HOST = "Host";
    public static final String _MANUFACTURER = "Manufacturer";
    public static final String _MODEL = "Model";
    /**
     * "os.version" matches the name of the standard Java system property read with
     * System.getProperty. Unlike the capitalized labels around it, this value is dotted and lower
     * case.
     */
    public static final String _OS_VERSION = "os.version";
    public static final String _KERNEL_VERSION = "kernel.version";
    public static final String _PRODUCT = "Product";
    public static final String _USER = "User";
    public static final String _CPU_ABI = "CPU_ABI";
    public static final String _CPU_ABI2 = "CPU_ABI2";
    public static final String _NETWORK_INFO = "NetworkInfo";
    public static final String loginDateTime= "LoginDateTime";

    // Constant value
    public static final int two = 2;
    public static final int one = 1;

    public static final String isSetDefaultLanguage = "isSetDefaultLanguage";

    public static final String isPasswordScreen = "isPasswordScreen";

    public static final String patientId = "PatientId";

    public static String PatientPrescriptionID = "PatientPrescriptionID";

    //Patient Profile Key
    public static final String currentPatientName = "CurrentPatientName";
    public static final String currentPatientId ="CurrentPatientId";
    public static final String isAllNotificationCheck = "IsAllNotificationCheck";
    public static final String currentPatientOdocId = "currentPatientOdocID";
    public static final String isOdocPinSetting = "IsOdocPinSetting";
    public static final String currentPatientprofileimage ="CurrentPatientProfileImage";

    public static final String loginPin = "LoginPin";
    public static final String PLATFORM = "Platform";

    //LanguageWise Keys
    public static final String language = "Language";
    public static final String languageId = "LanguageId";
    public static final String defaultLanguageId = "DefaultLanguageId";
    public static final String isdefault = "Isdefault";
    public static final String languageList ="LanguageList";
    public static final String languageName="LanguageName";
    /**
     * Two-letter ISO 639-1 language codes, the form java.util.Locale accepts; each one has a
     * matching display name in the block below.
     */
    public static final String ENGLISH_CODE = "en";
    public static final String HINDI_CODE = "hi";
    public static final String TAMIL_CODE = "ta";
    public static final String TELUGU_CODE = "te";
    public static final String KANNADA_CODE = "kn";
    public static final String SINHALA_CODE = "si";
    public static final String KHMER_CODE = "km";
    public static final String ENGLISH = "English";
    public static final String HINDI = "Hindi";
    public static final String TAMIL = "Tamil";
    public static final String TELUGU = "Thelingu";
    public static final String KANNADA = "Kannada";
    public static final String SINHALA = "Sinhala";
    public static final String KHMER = "Khmer";

    public static final String MOH_REMOVE_IDENTIFIER="moh_remove_identifier";
    public static final String ODOC_REMOVE_IDENTIFIER="odoc_remove_identifier";
    public static final String HEART_AID_REMOVE_IDENTIFIER="heart_aid_remove_identifier";
    public static final String ECL_REMOVE_IDENTIFIER="ecl_remove_identifier";

    public static final String REQUESTED_AMOUNT = "mRequestedAmt";
    public static final String REQUEST_FOR_RESULT = "requestForResult";
    public static final String DATA_KEY = "data";
    public static final String BODY_KEY = "body";
    public static final String USER_LOGIN = "userLogin";
    public static final String RESPONSE_STATUS = "responseStatus";

    //Medical Alert keys
    public static final String note="Note";
    public static final String medicationDuration = "MedicationDuration";
    public static final String IS_MED_REQUESTED = "is_med_requested";

    public static final String followupduration = "Followupduration";
    public static final String followupdateStatus ="FollowupdateStatus";
    public static final String medicationStatus = "MedicationStatus";
    public static final String diagnostictest = "Diagnostictest";
    public static final String comments = "Comments";

    public static final String deviceUDID="DeviceUDID";
    public static final String deviceUniqueID="DeviceUniqueID";

    public static final String PREFS_NAME = "oDocTemporyData";

    /**
     * Differs from deviceToken only in the capital T, so the two are separate keys.
     */
    public static final String devicetoken= "devicetoken";
    public final static String PASS_ID = "passId";
    public final static String ORDER_ID = "orderId";

    public final static String CLICKED_TO_UPLOAD = "clickedToUploadPrescription";
    public static final String INITIATED_FROM_CHAT = "initiatedFromChat";

    public static String ADDRESS = "Address";
    public static final String CUSTOMER_NAME = "CustomerName";

    public final static String MAP_ENABLE_PERMISSION = "mapEnablePermission";

    public final static String REBOOK_IDENTIFIER = "rebookIdentifier";
    public final static String HISTORY = "history";

    /**
     * Starts the query string with "?" and ends with "phoneNumber=", so the base URL goes before
     * it and the number is appended directly after: base + pattern + "123" ends in
     * "?user=customer&phoneNumber=123".
     */
    public final static String REGION_SPECIFIC_GET_URL_MIDDLE_PATTERN = "?user=customer&phoneNumber=";

    public static String MobilePharmacy = "MobilePharmacy";

    public static final String IS_LOGIN_MGS = "isLoginMsg";

    public static final String GEN3_TOKEN = "Gen3Token";
    public static final String GEN_1_ID = "gen1Id";
    public static final String CONSULTATION_ID_KEY = "consultationID";
    public static final String NOTIFICATION_ID_KEY = "notificationID";

    /**
     * Differs from status ("Status") only by case, so the two address different entries.
     */
    public static final String STATUS = "status";

    public final static String PACKAGE_SELECTED = "packagesSelected";

    /**
     * Both suffixes end in "/", so the next path segment is appended directly: "users/" + "42"
     * gives "users/42".
     */
    public static final String TERMS_CONDITIONS_REFERENCES_SUFFIX = "references/";
    public static final String TERMS_CONDITIONS_USERS_SUFFIX = "users/";
    public static final String TERMS_CONDITIONS_PRIMARY_ROLE = "primaryRole";
    public static final String TERMS_CONDITIONS_ID = "id";
    public static final String TERMS_CONDITIONS_REGION_DOMAIN_ID = "regionDomainId";
    public static final String TERMS_CONDITIONS_HAS_ACCEPTED_LATEST_TERMS = "hasAcceptedLatestTerms";
    public static final String TERMS_CONDITIONS_STATE = "state";

    // Rating request keys
    public static String RATING_REQUEST_RATING_ID_KEY = "id";
    public static String RATING_REQUEST_BOOKING_ID_KEY = "bookingId";
    public static String RATING_REQUEST_CONSULTANT_KEY = "consultantId";
    public static String RATING_REQUEST_CUSTOMER_KEY = "customerId";
    public static String RATING_REQUEST_SCORE_KEY = "score";
    public static String RATING_REQUEST_STATE_KEY = "state";
    public static String RATING_REQUEST_TAGS_KEY = "tags";
    public static String RATING_REQUEST_TEXT_KEY = "text";

    public static final String  SUB_PATIENTS_DATA_KEY = "subPatientsData";
    public static final String IS_ARRAY_KEY = "isArray";

    public static final String IS_UPDATE_AVAILABLE_KEY = "isUpdateAvailable";

    //Android SharePreferences
    public static final String SHARED_PREFERENCES_DEF_VALUE = "Undefined";
    /**
     * Stored as a String, so it must be compared with equals against string values; the int 7 or
     * an Integer 7 never equals it.
     */
    public static final String FACTORY_MODE = "7";
    public static final String SHARED_PREFERENCES_BACKEND_FLAGS = "backendFlags";
    public static final String IS_SUB_PATIENT = "isSubPatient";

    public static final String DELIVERY_LOCATION_LATITUDE = "latitude";
    public static final String DELIVERY_LOCATION_LONGITUDE = "longitude";
    public static final String HOSPITAL_NAME = "mHospitalName";
    public static final String INVOICE_NUMBER = "invoiceNumber";
    public static final String INVOICE_DATE = "invoiceDate";
    /**
     * Not final, so it can be reassigned at run time. Every reader sees the current value, and it
     * goes back to "patient" only when the class is loaded again.
     */
    public static String USER_TYPE ="patient";

    // Laboratory Constants
    public static final String IS_LAB_REQUESTED = "is_lab_requested";

    public static final String CASH_ON_DELIVERY = "Cash on delivery";

    public static final String LAB_CONFIRMATION_KEY = "labConfirmation";
    public static final String LAB_ABOUT_KEY = "labAbout";
    public static final String LAB_INFO_KEY = "labInfo";

    public static final String DELIVERY_PARTNER_TYPE = "deliveryPartnerType";
    public static final String DELIVERY_PARTNER_NAME = "deliveryPartnerName";
    public static final String DELIVERY_PARTNER_CONTACT_NUMBER = "deliveryPartnerContactNumber";

    public static final String DELIVERY_CONFIRMATION_KEY = "deliveryConfirmation";
    public static final String DELIVERY_ABOUT_KEY = "deliveryAbout";
    public static final String DELIVERY_INFO_KEY = "deliveryInfo";

    /**
     * A prefix ending in an underscore: "pa_" + "42" gives "pa_42", and substring(3) takes the
     * prefix back off.
     */
    public static String PATIENT_ID_PREFIX = "pa_";
    /**
     * The slashes on both sides let it sit between a base path and an ID, and
     * SUB_PATIENT_UPDATE_PATTERN starts with "?" so it goes last. For example, base +
     * "/subpatients/" + "7" + "?method=update" gives base/subpatients/7?method=update.
     */
    public static  final String SUB_PATIENT_SUFFIX = "/subpatients/";
    public static  final String SUB_PATIENT_UPDATE_PATTERN = "?method=update";

    /**
     * Holds the same "name" value as ODOC_TPA_NAME, so both refer to one key.
     */
    public static final String SUB_PATIENT_NAME_KEY = "name";
    public static final String SUB_PATIENT_ID_KEY = "id";

    public static final String VERSION_RESPONSE_KEY = "applicationVersionResponse";

    public static final String PRESCRIPTION_IMAGE_URL = "prescriptionAttachmentUrl";
    public static final String NEW_PASSWORD_SETUP = "newPasswordSetup";

    public static final String DELIVERY_REQUESTED_FILE_URL = "fileUrl";
    public static final String DELIVERY_ADDRESS = "address";
    public static final String DELIVERY_PARTNER_LAB = "labVisit";
    public static final String DELIVERY_PARTNER_MEDICINE = "medicineDelivery";
    public static final String DELIVERY_PARTNER_ID = "partnerId";
    public static final String DELIVERY_METHOD = "deliveryMethod";
    public static final String DELIVERY_METHOD_EXPRESS = "express";
    public static final String DELIVERY_METHOD_STANDARD = "standard";

    public static final String CUSTOMER_CARE_KEY = "customerCare";

    public static final String STATUS_CONFIRMED = "confirmed";

    // Employee and emergency contact details
    public static final String EMP_ID_KEY = "employeeId";
    /**
     * These label prefixes end with ": " so a value appended directly reads "Employee ID: 123" or
     * "Full name: " followed by the name.
     */
    public static final String EMP_ID_PREFIX = "Employee ID: ";
    public static final String FULL_NAME_PREFIX = "Full name: ";
    public static String EMERGENCY_CONTACT_NAME = "emergencyContactName";
    public static String EMERGENCY_CONTACT_NUMBER = "emergencyContactNumber";

    public static final String NOT_AVAILABLE_MSG = "Not Available";

    /**
     * Differs from odocidnumber ("OdocIdNumber") in the case of several letters, so the two are
     * separate keys.
     */
    public static final String oDocIDNumber = "oDocIDNumber";

    public static final String CONFIRM_REQUEST_FRAG_IDENTIFIER = "confirmFragIdentifier";
    public static final String profilePicture ="ProfilePicture";
}
