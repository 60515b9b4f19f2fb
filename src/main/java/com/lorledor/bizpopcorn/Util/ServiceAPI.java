package com.lorledor.bizpopcorn.Util;

import com.lorledor.bizpopcorn.data.ReceiveData;
import com.lorledor.bizpopcorn.data.ReceiveDataMessage;
import com.lorledor.bizpopcorn.data.ReceiveNoticeData;
import com.lorledor.bizpopcorn.data.ReceiveOne2OneData;
import com.lorledor.bizpopcorn.data.checkAppData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The service API. Paths are relative to the API address of ApiClientFactory; the stub server in
 * stubs/server serves the same paths and part names. Every multipart part is a text value.
 */
public interface ServiceAPI {

    /** Keeps the device's push token. */
    @Multipart
    @POST("api/saveToken")
    Call<ReceiveData> saveToken(@Part("device_id") RequestBody deviceId,
                                @Part("token") RequestBody token,
                                @Part("device_info") RequestBody deviceInfo,
                                @Part("os_type") RequestBody osType,
                                @Part("app_number") RequestBody appNumber);

    /** Links the device to the user id it logged in with. */
    @Multipart
    @POST("api/saveId")
    Call<ReceiveData> saveId(@Part("device_id") RequestBody deviceId,
                             @Part("user_id") RequestBody userId,
                             @Part("app_number") RequestBody appNumber);

    /** result Y for an admin device; message carries the admin's user id. */
    @Multipart
    @POST("api/checkAdminDevice")
    Call<ReceiveDataMessage> checkAdminDevice(@Part("app_number") RequestBody appNumber,
                                              @Part("device_id") RequestBody deviceId);

    /** info: splash image address, banner image address, banner link. */
    @Multipart
    @POST("api/selectLatestImage")
    Call<ReceiveData> selectLatestImage(@Part("app_number") RequestBody appNumber);

    /** Fetches a file by its full address. */
    @Streaming
    @GET
    Call<ResponseBody> downloadUrl(@Url String fileUrl);

    /** Sends a push from the web page; it is kept as a notice of the app. */
    @Multipart
    @POST("api/sendPush4ClientFromJS")
    Call<ReceiveDataMessage> sendPush4ClientFromJS(@Part("app_number") RequestBody appNumber,
                                                   @Part("action_code") RequestBody actionCode,
                                                   @Part("title") RequestBody title,
                                                   @Part("message") RequestBody message,
                                                   @Part("link") RequestBody link,
                                                   @Part("image") RequestBody image,
                                                   @Part("point") RequestBody point,
                                                   @Part("submit1") RequestBody submit1,
                                                   @Part("submit2") RequestBody submit2,
                                                   @Part("submit3") RequestBody submit3);

    /** Reports that the device received a push message. */
    @Multipart
    @POST("api/receivePushMessage")
    Call<ReceiveData> receivePushMessage(@Part("device_id") RequestBody deviceId,
                                         @Part("msg_sq") RequestBody msgSq);

    /** The install check. */
    @FormUrlEncoded
    @POST("api/checkApp")
    Call<checkAppData> checkApp(@Field("app_number") String appNumber,
                                @Field("device_id") String deviceId,
                                @Field("app_id") String appId,
                                @Field("package_name") String packageName,
                                @Field("cert_subject") String certSubjectDN,
                                @Field("install_source") String installSource,
                                @Field("install_time") String installTime);

    /** yn: the device's push setting. */
    @Multipart
    @POST("api/getPush")
    Call<ReceiveDataMessage> getPush(@Part("app_number") RequestBody appNumber,
                                     @Part("device_id") RequestBody deviceId);

    @Multipart
    @POST("api/savePush")
    Call<ReceiveDataMessage> savePush(@Part("app_number") RequestBody appNumber,
                                      @Part("device_id") RequestBody deviceId,
                                      @Part("push_yn") RequestBody pushYn);

    /** Sends a one-to-one message from the device's user to the target user. */
    @Multipart
    @POST("api/sendPush4Message")
    Call<ReceiveDataMessage> sendPush4Message(@Part("app_number") RequestBody appNumber,
                                              @Part("device_id") RequestBody deviceId,
                                              @Part("target_user_id") RequestBody targetUserId,
                                              @Part("answer_type") RequestBody answerType,
                                              @Part("message") RequestBody message,
                                              @Part("send_type") RequestBody sendType);

    /** Removes the comma-separated MSG_SQ list for the device. */
    @Multipart
    @POST("api/deleteNotice")
    Call<ReceiveData> deleteNotice(@Part("app_number") RequestBody appNumber,
                                   @Part("device_id") RequestBody deviceId,
                                   @Part("msg_sqs") RequestBody msgSqs);

    @Multipart
    @POST("api/getNoticeList")
    Call<ReceiveNoticeData> getNoticeList(@Part("app_number") RequestBody appNumber,
                                          @Part("device_id") RequestBody deviceId,
                                          @Part("page_rows") RequestBody pageRows,
                                          @Part("page_no") RequestBody pageNo);

    @Multipart
    @POST("api/getOne2OneList")
    Call<ReceiveOne2OneData> getOne2OneList(@Part("app_number") RequestBody appNumber,
                                            @Part("device_id") RequestBody deviceId,
                                            @Part("target_user_id") RequestBody targetUserId,
                                            @Part("page_rows") RequestBody pageRows,
                                            @Part("page_no") RequestBody pageNo);

    @Multipart
    @POST("api/getOneList")
    Call<ReceiveOne2OneData> getOneList(@Part("app_number") RequestBody appNumber,
                                        @Part("page_rows") RequestBody pageRows,
                                        @Part("page_no") RequestBody pageNo,
                                        @Part("device_id") RequestBody deviceId);
}
