/*
 * Coordinates one verification flow. It fetches reference data through the main API, holds
 * LiveData for loading state, countries, initial data and error identifiers, and tracks each stage
 * with a ReplaySubject that signals when the stage is done. Callers create the ready and document
 * subjects, set partner info, then call startVerification to build the upload queue and stage
 * subjects. After that, session start, country, document type, photo posts and liveness each feed
 * one subject, and observeCompletion zips five of them. Each subscription made here routes its
 * errors to handleError, which posts an error identifier.
 */
package app.session;

import app.api.MainApiFactory;
import app.api.LivenessApiFactory;
import app.api.Resource2;
import app.initialloading.InitialLoadingDataViewModel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem;
import com.gallaza.gallazaSdk.helpers.SingleEventLiveData;
import com.gallaza.idenfyliveness.LivenessCheck;
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper;
import com.gallaza.idenfysdk.core.extensions.rxextensions.ObservableListWithReplay;
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentType;
import com.gallaza.idenfysdk.core.models.documentTypeData.Step;
import com.gallaza.idenfysdk.core.networking.Resource;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.CountrySetRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.DocumentTypeRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.StreamPost;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function5;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class VerificationSession {


    /**
     * Set by setAuthToken. fetchDocumentTypes and fetchPartnerInfo dereference it, so calling
     * either before a token is set throws NullPointerException.
     */
    public AuthTokenRequest authTokenRequest;
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public MutableLiveData<Resource2<List<CountryItem>>> countriesLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<InitialLoadingDataViewModel>> resourceLiveData = new MutableLiveData<>();
    public Application application;
    public SingleEventLiveData<String> errorIdentifier = new SingleEventLiveData<>();
    GallazaInternalSettings settings = new GallazaInternalSettings();


    public void setAuthToken(String authToken) {
        this.authTokenRequest = new AuthTokenRequest(authToken);
    }

    /**
     * The postValue calls are delivered later on the main thread, but setValue updates
     * resourceLiveData at once and must itself run on the main thread. Observers can therefore see
     * the resource reset before the other two values.
     */
    public void reset() {
        this.isLoading.postValue(false);
        this.countriesLiveData.postValue(Resource2.loading(null));
        this.resourceLiveData.setValue(Resource.loading(null));
        this.settings = new GallazaInternalSettings();
    }

    /**
     * Only the application is kept; the controller argument is not stored. The constructor is
     * package-private so instances come through SessionProvider.
     */
    VerificationSession(GallazaController controller, Application application) {
        this.application = application;
    }

    public Single<List<DocumentType>> fetchDocumentTypes() {
        return MainApiFactory.create().getDocumentTypes(authTokenRequest.getAuthToken());
    }

    public Single<CountryCode> fetchCountryCodes() {
        return MainApiFactory.create().getCountryCode();
    }

    /**
     * These subjects stay null until initReadySubjects and initDocumentSubject run, and any method
     * that subscribes to or emits on them fails before that. Being ReplaySubjects, they replay
     * every past value, so a stage that finished before a subscriber arrived still reaches it.
     */
    public ReplaySubject<Boolean> readyStream, documentSelected;
    private ReplaySubject<Boolean> zoomSkipped;
    private ReplaySubject<Boolean> autoDocDone;
    Observable<ResponseBody> countrySet, sessionStart;
    private PartnerInfo partnerInfo;
    /**
     * Created in startVerification. uploadPost appends one upload Observable per photo, and
     * Observable.concat subscribes to them one at a time in the order they were added, so posts
     * upload one after another rather than in parallel.
     */
    ObservableListWithReplay<Observable<StreamPost>> uploadQueue;

    public ReplaySubject<StreamPost> postStream;

    private ReplaySubject<Boolean> photosUploaded, faceUploaded, countrySelected;

    public PartnerInfo getPartnerInfo() {
        return partnerInfo;
    }

    public void initDocumentSubject() {
        documentSelected = ReplaySubject.create();
    }

    public void initReadySubjects() {
        countrySelected = ReplaySubject.create();
        readyStream = ReplaySubject.create();
    }

    public void markReady() {
        // The guard keeps readyStream at a single true value. startSession calls this twice, and
        // without the guard every subscriber, such as the concatMap in uploadDocumentType, would
        // run its work again for the second value.
        if (readyStream.hasValue()) {
            return;
        }
        readyStream.onNext(true);
    }

    public void notifyDocumentSelected() {
        documentSelected.onNext(true);
    }

    public void notifyCountrySelected() {
        countrySelected.onNext(true);
    }

    public void notifyAutoDocDone() {
        autoDocDone.onNext(true);
    }

    public LiveData<String> getErrorIdentifier() {
        return errorIdentifier;
    }

    public void setSettings(GallazaInternalSettings settings) {
        this.settings = settings;
    }

    public GallazaInternalSettings getSettings() {
        return settings;
    }

    /**
     * Each startPhotoUpload call replaces the photo, face and post subjects. Every new post
     * re-scans all posts replayed so far, not just the newest, and matches step names to enum
     * names case-insensitively. For example, with required steps FRONT, BACK and FACE and posts
     * arriving as FRONT, FACE, BACK, the third scan finds all three. The flow controller is then
     * told, photosUploaded emits and completes, and completing postStream ends this subscription.
     */
    public void startPhotoUpload(List<Step> requiredSteps, CompositeDisposable compositeDisposable) {
        photosUploaded = ReplaySubject.create();
        faceUploaded = ReplaySubject.create();
        postStream = ReplaySubject.create();

        compositeDisposable.add(postStream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                streamPost -> {
                    Object[] postArray = postStream.getValues();
                    List<StreamPost> postList = new ArrayList<>();
                    List<Step> stepsUploaded = new ArrayList<>();
                    for (int i = 0; i < postArray.length; i++) {
                        StreamPost post = (StreamPost) postArray[i];
                        // Later scans reach this again for the same face post. After onComplete, a
                        // Subject ignores further onNext calls, so faceUploaded emits true only
                        // once.
                        if (post.getStep().equalsIgnoreCase(Step.FACE.name())) {
                            faceUploaded.onNext(true);
                            faceUploaded.onComplete();
                        }
                        postList.add(post);
                        if (post.getStep().equalsIgnoreCase(Step.FACE.name())) {
                            stepsUploaded.add(Step.FACE);
                        }
                        if (post.getStep().equalsIgnoreCase(Step.FRONT.name())) {
                            stepsUploaded.add(Step.FRONT);
                        }
                        if (post.getStep().equalsIgnoreCase(Step.BACK.name())) {
                            stepsUploaded.add(Step.BACK);
                        }
                    }
                    // Duplicate steps in the list do no harm because containsAll only checks
                    // membership. With an empty requiredSteps list, the very first post completes
                    // the photo stage.
                    if (stepsUploaded.containsAll(requiredSteps)) {

                        //notify user flow controller
                        GallazaUserFlowController.INSTANCE.onPhotosUploaded(true);
                        photosUploaded.onNext(true);
                        photosUploaded.onComplete();
                        postStream.onComplete();
                    }
                }, throwable -> this.handleError(throwable)
        ));
    }

    public void setPartnerInfo(PartnerInfo partnerInfo) {
        // A partner record that already carries a country counts as a country choice. This
        // requires countrySelected to exist, so initReadySubjects must run first. partnerInfo must
        // also be set before requiresLiveness or isAutoDocScanRequired is called.
        if (partnerInfo.getCountry() != null) {
            GallazaUserFlowController.INSTANCE.onIssuingCountrySelected(partnerInfo.getCountry());
            notifyCountrySelected();
        }
        this.partnerInfo = partnerInfo;
    }

    /**
     * Waits for faceUploaded to emit, which happens once the face photo post has gone through, and
     * then sends the liveness check. take(1) keeps the first response only, and that response
     * marks the liveness stage done on zoomSkipped. faceUploaded and zoomSkipped must already
     * exist from startVerification.
     */
    public void uploadLiveness(LivenessCheck livenessCheck, CompositeDisposable compositeDisposable) {
        compositeDisposable.add(
                faceUploaded.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).concatMap(uploaded -> {
                    return LivenessApiFactory.create().uploadLivenessCheck(livenessCheck).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).take(1).subscribe(responseBody -> {
                    zoomSkipped.onNext(true);
                }, throwable -> this.handleError(throwable))
        );

    }

    public Single<PartnerInfo> fetchPartnerInfo() {
        return MainApiFactory.create().getPartnerInfo(authTokenRequest);
    }

    /**
     * Uses scanRef as the token rather than the stored authTokenRequest. markReady runs both
     * immediately and again on the server response, so work waiting on readyStream starts without
     * waiting for the session-start reply. The guard in markReady keeps the second call from
     * emitting again.
     */
    public void startSession(String scanRef, CompositeDisposable compositeDisposable) {
        settings.setSessionsStarted(true);
        AuthTokenRequest authTokenRequest = new AuthTokenRequest(scanRef);
        sessionStart = MainApiFactory.create().startSession(authTokenRequest);
        compositeDisposable.add(
                sessionStart.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).take(1).subscribe(responseBody -> {
                    this.markReady();
                }, throwable -> {
                    this.handleError(throwable);
                }));
        this.markReady();
    }

    /**
     * For 3xx and 4xx codes, the error body is read once with string() and parsed into an error
     * response whose identifier is posted. A parse failure or a null body posts the malformed-JSON
     * identifier instead. Codes of 500 and above post the server-error identifier, and codes below
     * 300 post nothing. For example, 503 posts the server-error identifier without reading the
     * body.
     */
    public void handleHttpError(int code, ResponseBody baseResponse) {
        //handle base http errors
        if (code >= 300 && code < 500) {
            JsonParser jsonParser = new JsonParser();
            try {
                JsonElement jsonElement = jsonParser.parse(baseResponse.string());
                Gson gson = new GsonBuilder().setLenient().create();
                GallazaErrorResponse response;
                response = gson.fromJson(jsonElement, GallazaErrorResponse.class);
                errorIdentifier.postValue(response.getIdentifier());
            } catch (Exception e) { //failure to parse json from error body
                errorIdentifier.postValue(ErrorsHelper.MALFORMED_JSON_IDENTIFIER);
            }

        } else if (code >= 500) {
            //server error
            errorIdentifier.postValue(ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER);
        }
    }

    /**
     * On success this marks the country stage and reports the chosen country to the flow
     * controller. Errors go to handleError, and the stage stays unsignalled.
     */
    public void uploadCountry(CountrySetRequest countrySetRequest, CompositeDisposable compositeDisposable) {
        this.countrySet = MainApiFactory.create().setCountry(countrySetRequest);
        compositeDisposable.add(countrySet.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResponseBase -> {
            //let countries subject know the country was set
            GallazaUserFlowController.INSTANCE.onIssuingCountrySelected(countrySetRequest.getCountry());
            this.notifyCountrySelected();
        }, throwable -> this.handleError(throwable)));
    }

    public Observable<Boolean> observeCompletion() {

        // zip pairs values by index, so each result combines the nth value from every subject and
        // is only emitted once all five have produced an nth value. The function returns true only
        // when all five values in that tuple are true.
        return Observable.zip(photosUploaded, documentSelected, countrySelected,
                zoomSkipped,
                autoDocDone,
                new Function5<Boolean, Boolean, Boolean, Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean photosDone, Boolean documentDone, Boolean countryDone, Boolean livenessDone, Boolean autoDocScanDone) throws Exception {
                        if (photosDone && documentDone && countryDone && livenessDone && autoDocScanDone) {
                            return true;
                        } else return false;
                    }
                });
    }

    public boolean requiresLiveness(List<Step> requiredSteps) {
        // Reads partnerInfo, so setPartnerInfo must have run. Liveness is needed only when the
        // partner enables it and FACE is among the required steps.
        if (!partnerInfo.getZoomLiveliness()) {
            return false;
        }
        return requiredSteps.contains(Step.FACE);
    }

    public boolean isAutoDocScanRequired(List<Step> requiredSteps) {
        // The check passes only when the partner enables automatic scanning and FRONT is a
        // required step; if either is missing, the method returns false.
        if (!partnerInfo.getMobileAutoDocScanning()) {
            return false;
        }
        if (!requiredSteps.contains(Step.FRONT)) {
            return false;
        }
        return true;
    }

    /**
     * Seeds the stage subjects from partner settings, so partnerInfo must already be set. It
     * starts photo upload and forwards each finished upload from the queue into postStream, and
     * each upload emits its original StreamPost.
     */
    public void startVerification(CompositeDisposable basicCompositeDisposable, List<Step> requiredSteps, CompositeDisposable mainCompositeDisposable) {

        uploadQueue = new ObservableListWithReplay<>();

        zoomSkipped = ReplaySubject.create();
        autoDocDone = ReplaySubject.create();
        // autoDocDone always starts with false. When scanning is not required, notifyAutoDocDone
        // appends true right after it, so the replay buffer holds false and then true.
        autoDocDone.onNext(false);
        //if liveness is not required, mark it as done
        if (!requiresLiveness(requiredSteps)) {
            zoomSkipped.onNext(true);
        }
        if(!isAutoDocScanRequired(requiredSteps)) {
            notifyAutoDocDone();
        }

        //start photo post stream
        startPhotoUpload(requiredSteps, mainCompositeDisposable);
        mainCompositeDisposable.add(
                Observable.concat(uploadQueue.getObservable()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(streamPost -> {
                    //notify post stream
                    postStream.onNext(streamPost);
                }, throwable -> {
                    this.handleError(throwable);
                })
        );
    }

    /**
     * Waits on readyStream before setting the document type. Because markReady lets only one value
     * through, each call sends one request. On success the document stage is always marked, but
     * the flow controller is told only when the request has a non-null document type.
     */
    public void uploadDocumentType(DocumentTypeRequest documentTypeRequest, CompositeDisposable compositeDisposable, boolean isResume) {
        compositeDisposable.add(readyStream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).concatMap(it -> {
            return MainApiFactory.create().setDocumentType(documentTypeRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseBodyBase -> {
            if (documentTypeRequest.getDocumentType() != null) {
                GallazaUserFlowController.INSTANCE.onDocumentSelected(documentTypeRequest.getDocumentType());
            }
            notifyDocumentSelected();
        }, throwable -> this.handleError(throwable)));
    }

    public void handleError(Throwable throwable) {
        // HTTP errors go to handleHttpError. If reading the response throws, for example on a null
        // response, control falls through to the malformed-JSON identifier. Any non-HTTP throwable
        // is reported with that same identifier.
        if(throwable instanceof HttpException) {
            try {
                handleHttpError(((HttpException) throwable).code(),((HttpException) throwable).response().errorBody());
                return;
            } catch (Exception e) {
            }
        }
            errorIdentifier.postValue(ErrorsHelper.MALFORMED_JSON_IDENTIFIER);
    }

    /**
     * Waits once for the session to be ready, then appends the upload to the queue. flatMap
     * replaces the server reply with the original post so postStream receives StreamPost objects
     * carrying their step. This needs startVerification and initReadySubjects to have run first.
     */
    public void uploadPost(CompositeDisposable compositeDisposable, StreamPost post) {
        compositeDisposable.add(
                readyStream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).take(1).subscribe(ready -> {
                    //add the stream post upload to the upload queue
                    uploadQueue.add(
                            MainApiFactory.create().uploadStreamPost(post).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(responseBody -> {
                                return Observable.just(post);
                            }));

                }, throwable -> {
                    this.handleError(throwable);
                }));
    }

}
