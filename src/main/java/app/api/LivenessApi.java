/*
 * Declares one Retrofit POST; the liveness check becomes its body and the raw response is emitted
 * unparsed.
 */
package app.api;

import com.gallaza.idenfyliveness.LivenessCheck;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The verification API's liveness upload.
 */
public interface LivenessApi {

    @POST("session/liveness")
    Observable<ResponseBody> uploadLivenessCheck(@Body LivenessCheck livenessCheck);
}
