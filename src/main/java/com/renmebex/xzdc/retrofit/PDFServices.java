package com.renmebex.xzdc.retrofit;

import E4.Call;

import G4.Field;
import G4.FormUrlEncoded;
import G4.POST;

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
