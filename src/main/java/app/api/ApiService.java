/*
 * Declares the verification endpoints for Retrofit, which resolves each relative path against its
 * base URL and turns each @Body object into the request body through its converter. One-time
 * lookups return a Single. The session steps return Observable streams of the raw ResponseBody.
 * The result query returns a plain Call, which the caller must enqueue or execute. Nothing is sent
 * until a Single or Observable is subscribed or the Call runs.
 */
package app.api;

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentType;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.CountrySetRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.DocumentTypeRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.SetDeviceTypeForAPI;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.StreamPost;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The verification API. Every call but the IP country lookup carries the verification's token.
 */
public interface ApiService {

    /**
     * This is the only call that sends the token in the query string instead of a JSON body.
     */
    @GET("document-types")
    Single<List<DocumentType>> getDocumentTypes(@Query("authToken") String authToken);

    @GET("country")
    Single<CountryCode> getCountryCode();

    @POST("partner-info")
    Single<PartnerInfo> getPartnerInfo(@Body AuthTokenRequest authTokenRequest);

    /**
     * The raw ResponseBody is emitted unparsed; a subscriber that reads it should close it so the
     * connection is freed.
     */
    @POST("session/start")
    Observable<ResponseBody> startSession(@Body AuthTokenRequest authTokenRequest);

    @POST("session/country")
    Observable<ResponseBody> setCountry(@Body CountrySetRequest countrySetRequest);

    @POST("session/document-type")
    Observable<ResponseBody> setDocumentType(@Body DocumentTypeRequest documentTypeRequest);

    @POST("session/device-type")
    Observable<ResponseBody> setDeviceType(@Body SetDeviceTypeForAPI setDeviceTypeForAPI);

    @POST("session/photo")
    Observable<ResponseBody> uploadStreamPost(@Body StreamPost streamPost);

    @POST("session/process")
    Observable<ResponseBody> processUpload(@Body AuthTokenRequest authTokenRequest);

    /**
     * A Retrofit Call runs only once, so asking for the result again needs clone() or a fresh
     * call.
     */
    @POST("session/result")
    Call<AuthenticationResultResponseInternal> getAuthenticationResult(@Body AuthTokenRequest authTokenRequest);
}
