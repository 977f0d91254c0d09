/*
 * Declares the Retrofit service for one chat file upload and a set of insurance lookups named with
 * the TPA prefix. Each method returns a Call that the caller must execute or enqueue before any
 * request is sent. All JSON-annotated methods take no body and send their inputs only as headers
 * from the HashMap. Responses are parsed into TpaResponse wrappers, TpaGeneralStatus,
 * FileUploadResponse or plain Object. The upload and claim submission methods are multipart.
 */
package com.developer.odoc.chatkit.utils;

import com.developer.odoc.chatkit.models.FileUploadResponse;
import com.developer.odoc.newflow.model.TpaAccount;
import com.developer.odoc.newflow.model.TpaCashlessHospital;
import com.developer.odoc.newflow.model.TpaClaimDetail;
import com.developer.odoc.newflow.model.TpaClaimedItem;
import com.developer.odoc.newflow.model.TpaGeneralStatus;
import com.developer.odoc.newflow.model.TpaInsurance;
import com.developer.odoc.newflow.model.TpaInsuredData;
import com.developer.odoc.newflow.model.TpaPolicies;
import com.developer.odoc.newflow.model.TpaPreApprovalDetail;
import com.developer.odoc.newflow.model.TpaPreApprovedItem;
import com.developer.odoc.newflow.model.TpaResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {
    /**
     * Used by getEmpDependentDetails, which parses into TpaResponse<TpaInsuredData>. These paths
     * have no leading slash, so Retrofit appends each one to the base URL's path instead of
     * replacing that path. Changing a constant changes the request URL.
     */
    String ENDPOINT_DEP_DETAILS_OP = "empDepDetailsOP";
    /**
     * Used by postEmergencyContactDetails. It is the only header-map method here that returns
     * TpaGeneralStatus instead of a TpaResponse wrapper.
     */
    String ENDPOINT_EMERGENCY_CONTACT = "emergencyContact";
    /**
     * Used by getAccountDetails, which parses into TpaResponse<TpaAccount>.
     */
    String ENDPOINT_SELECT_ACCOUNT_DETAILS = "selectAccountDetails";
    /**
     * Used by getCashLessHospital, which parses into TpaResponse<TpaCashlessHospital>.
     */
    String ENDPOINT_SELECT_CASHLESS_HOSPITAL = "selectCashlessHospitalsOP";
    /**
     * Used by getClaimDetails for one claim's TpaClaimDetail. The inputs that pick the claim
     * travel in the header map.
     */
    String ENDPOINT_SELECT_CLAIM_DETAILS = "selectClaimDetails";
    /**
     * Used by getClaimsList, which returns TpaClaimedItem entries.
     */
    String ENDPOINT_SELECT_CLAIMS_LIST = "selectClaimsList";
    /**
     * Used by getPreApprovalDetails, which parses into TpaResponse<TpaPreApprovalDetail>.
     */
    String ENDPOINT_SELECT_PRE_AUTH_DETAILS = "selectpreauthDetails";
    /**
     * Used by getPreApprovalsList, which returns TpaPreApprovedItem entries.
     */
    String ENDPOINT_SELECT_PRE_APPROVALS_LIST = "selectPreApprovalsList";
    /**
     * Used by getECard. Its payload type is Object, so callers must inspect the parsed value
     * themselves.
     */
    String ENDPOINT_E_CARD_PRINT = "ecardPrintOP";
    /**
     * Used by getTpaPolicyDetails, which parses into TpaResponse<TpaPolicies>.
     */
    String ENDPOINT_POLICY_DETAILS = "policyDetails";
    /**
     * Used by submitAClaim. That method is multipart and declares no fixed Content-Type, so
     * Retrofit sets the multipart type with its boundary. Each element of the Part array is sent
     * as its own part, next to the headers from the map.
     */
    String ENDPOINT_SELECT_CLAIM_SUBMISSION = "claimSubmission";
    /**
     * Used by getSettlementLetter, which returns Call<Object> with no wrapper type.
     */
    String ENDPOINT_SETTLEMENT_LETTER = "settlementLetter";
    /**
     * Used by getEmpUserDetails, which parses into TpaResponse<TpaInsurance>.
     */
    String ENDPOINT_USER_DETAILS_OP = "empUserDetailsOP";
    /**
     * Used only by uploadFile. That method sends an Authorization header and eight text fields as
     * RequestBody parts. Its file part name closes the quoted name and adds a filename attribute,
     * so every element of the file array goes out as a separate part named file with the filename
     * pp.png.
     */
    String ENDPOINT_FILE_UPLOAD = "file_upload";



    /**
            * Upload Multiple Files
            */
    @Multipart
    @POST(ENDPOINT_FILE_UPLOAD)
    Call<FileUploadResponse> uploadFile(@Header("Authorization") String authkey,
                                        @Part("from_id") RequestBody fromId,
                                        @Part("to_id")  RequestBody toId,
                                        @Part("message") RequestBody message,
                                        @Part("room_id") RequestBody roomId,
                                        @Part("message_type_id") RequestBody messageTypeId,
                                        @Part("room") RequestBody room,
                                        @Part("user_type") RequestBody user_type,
                                        @Part("name") RequestBody name,
                                        @Part("file\"; filename=\"pp.png\" ") RequestBody[] file
                                       );

    /**
     * API to Post Emergency Contact Details
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_EMERGENCY_CONTACT)
    Call<TpaGeneralStatus> postEmergencyContactDetails(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Get EMP Dependent details
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_DEP_DETAILS_OP)
    Call<TpaResponse<TpaInsuredData>> getEmpDependentDetails(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Get Account Details
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_SELECT_ACCOUNT_DETAILS)
    Call<TpaResponse<TpaAccount>> getAccountDetails(@HeaderMap HashMap<String, String> headerMap);


    /**
     * API to Get list of CashLess Hospital
     *
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_SELECT_CASHLESS_HOSPITAL)
    Call<TpaResponse<TpaCashlessHospital>> getCashLessHospital(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Get claim List
     *
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_SELECT_CLAIMS_LIST)
    Call<TpaResponse<TpaClaimedItem>> getClaimsList(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Get claim details
     *
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_SELECT_CLAIM_DETAILS)
    Call<TpaResponse<TpaClaimDetail>> getClaimDetails(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Perform Get Pre Approval List
     *
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_SELECT_PRE_APPROVALS_LIST)
    Call<TpaResponse<TpaPreApprovedItem>> getPreApprovalsList(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Perform Get Pre Approval details
     *
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_SELECT_PRE_AUTH_DETAILS)
    Call<TpaResponse<TpaPreApprovalDetail>> getPreApprovalDetails(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Perform Get E Card PRINT
     *
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_E_CARD_PRINT)
    Call<TpaResponse<Object>> getECard(@HeaderMap HashMap<String, String> headerMap);


    /**
     * API to Perform Get Policy Details
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_POLICY_DETAILS)
    Call<TpaResponse<TpaPolicies>> getTpaPolicyDetails(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Perform Claim Submission
     */

    @Multipart
    @POST(ENDPOINT_SELECT_CLAIM_SUBMISSION)
    Call<Object> submitAClaim(@HeaderMap HashMap<String, String> headerMap, @Part MultipartBody.Part[] image);

    /**
     * API to Perform Get settlement letter
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_SETTLEMENT_LETTER)
    Call<Object> getSettlementLetter(@HeaderMap HashMap<String, String> headerMap);

    /**
     * API to Perform Get EMP User details
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(ENDPOINT_USER_DETAILS_OP)
    Call<TpaResponse<TpaInsurance>> getEmpUserDetails(@HeaderMap HashMap<String, String> headerMap);
}
