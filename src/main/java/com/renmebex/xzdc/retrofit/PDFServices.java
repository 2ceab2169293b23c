package com.renmebex.xzdc.retrofit;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

public interface PDFServices {

    /**
     * Sends token_jwt and filename as form fields; the body comes back raw, not converted.
     */
    @FormUrlEncoded
    @POST("public/viewEbook.php")
    Call<ResponseBody> downloadPDF(@Field("token_jwt") String token_jwt,
                                   @Field("filename") String filename);

}
