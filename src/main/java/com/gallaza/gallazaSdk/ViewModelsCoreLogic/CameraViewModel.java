/*
 * A view model that runs an identity verification flow. It opens or resumes a verification
 * session, loads partner info, countries and document types, takes the user's country and document
 * choice, stores captured photos as base64 JPEG strings and uploads them step by step. Completion
 * and errors are reported through LiveData. A capture starts in beginDocumentCapture, passes
 * through prepareDocumentType, setupSteps and uploadPhotoSteps, and ends in
 * subscribeToSessionUpdates. When the session signals completion, refreshAuthToken starts
 * processing, and the outcome is surfaced through sessionResult. Three CompositeDisposables divide
 * the background work and are all disposed in onCleared, and most writes use setValue, so callers
 * must stay on the main thread.
 */
package com.gallaza.gallazaSdk.ViewModelsCoreLogic;

import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl;

import app.api.ApiService;
import app.api.MainApiFactory;
import app.api.ProcessUploadCompletion;
import app.api.Resource2;
import app.face.result.DocumentPhotoResult;
import app.initialloading.InitialLoadingDataViewModel;
import app.session.SessionProvider;
import app.session.VerificationSession;
import app.usecase.DeviceTypeUpdater;
import app.usecase.FormatCountriesUseCase;
import app.usecase.GetCountriesListUseCase;
import app.usecase.GetCountryByIpUseCase;
import app.usecase.GetDocumentTypesUseCase;
import app.usecase.GetPartnerInfoUseCase;
import app.usecase.InitialDataLoader;
import app.usecase.ProcessUploadUseCase;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryEnum;
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem;
import com.gallaza.gallazaSdk.core.lifecycle.ForegroundBackgroundListener;
import com.gallaza.gallazaSdk.helpers.SingleEventLiveData;
import com.gallaza.idenfyliveness.LivenessCheck;
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum;
import com.gallaza.idenfysdk.core.models.documentTypeData.Step;
import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;
import com.gallaza.idenfysdk.core.networking.Resource;
import com.gallaza.idenfysdk.core.networking.Status;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.CountrySetRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.DocumentTypeRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.StreamPost;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraViewModel extends AndroidViewModel {

    /**
     * Passed to Bitmap.compress in encodeBitmap, on its 0 to 100 scale; a higher value keeps more
     * detail and gives a longer base64 string per photo.
     */
    private static final int jpegQuality = 90;

    private ProcessUploadUseCase processUploadUseCase;
    private DeviceTypeUpdater deviceTypeUpdater;
    private FormatCountriesUseCase formatCountriesUseCase;
    /**
     * The Boolean LiveData fields down to loadingVisible are UI state. This class writes some of
     * them from its own flow and the rest through the setters below, but never reads their values
     * back itself.
     */
    private MutableLiveData<Boolean> faceMatched = new MutableLiveData<>();
    private MutableLiveData<Boolean> documentScanned = new MutableLiveData<>();
    private MutableLiveData<Boolean> backSideCaptured = new MutableLiveData<>();
    private MutableLiveData<Boolean> frontSideCaptured = new MutableLiveData<>();
    private MutableLiveData<Boolean> uploadEnabled = new MutableLiveData<>();

    private MutableLiveData<Boolean> uploadInProgress = new MutableLiveData<>();
    private MutableLiveData<Boolean> uploadPending = new MutableLiveData<>();

    private MutableLiveData<Boolean> retakeRequired = new MutableLiveData<>();
    private MutableLiveData<Boolean> touchBlocked = new MutableLiveData<>();
    public MutableLiveData<Boolean> retakeVisible = new MutableLiveData<>();
    MutableLiveData<UploadDocumentPhotoType> photoType = new MutableLiveData<>();
    MutableLiveData<Boolean> documentFront = new MutableLiveData<>();
    MutableLiveData<Boolean> documentBack = new MutableLiveData<>();
    public MutableLiveData<Boolean> faceCaptured = new MutableLiveData<>();
    MutableLiveData<Boolean> proceedEnabled = new MutableLiveData<>();
    public MutableLiveData<Resource2<DocumentTypeClass>> documentTypeResult = new MutableLiveData<>();

    MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    MutableLiveData<Boolean> documentUploadFlag = new MutableLiveData<>();

    private MutableLiveData<Boolean> consentGiven = new MutableLiveData<>();
    private MutableLiveData<Boolean> termsAccepted = new MutableLiveData<>();
    private MutableLiveData<Boolean> sessionActive = new MutableLiveData<>();
    private MutableLiveData<Boolean> errorShown = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>();

    public AtomicBoolean initialized = new AtomicBoolean(false);
    public AtomicBoolean disposed = new AtomicBoolean(false);

    public boolean freshStart = true;
    public boolean inBackground;
    public boolean isRetrying;



    /**
     * Null until resourceObserver sees a successful resource with data. selectCountry reads its
     * auto scanning flag, so a country can only be picked after the initial load has finished.
     */
    PartnerInfo partnerInfo = null;

    /**
     * Does nothing unless the controller, its settings and a custom locale string are all present.
     * It makes that locale the JVM default and writes it into the application resources'
     * configuration, so later lookups through the application context, such as the error messages
     * in observeErrors, use it.
     */
    private void applyCustomLocale() {
        if (GallazaController.getInstance() != null &&
                GallazaController.getInstance().getSettings() != null &&
                GallazaController.getInstance().getSettings().getCustomLocale() != null) {
            Configuration configuration;
            configuration = getApplication().getApplicationContext().getResources().getConfiguration();
            Locale newLocale = new Locale(GallazaController.getInstance().getSettings().getCustomLocale());
            Locale.setDefault(newLocale);
            configuration.locale = newLocale;
            getApplication().getApplicationContext().getResources().updateConfiguration(configuration,
                    getApplication().getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Only a SUCCESS with non-null data does the full work. Every other status, loading or error,
     * shows the loading indicator, and a null resource changes nothing.
     */
    public Observer<Resource<InitialLoadingDataViewModel>> resourceObserver = resource -> {
        if (resource == null) {return;}
        if (resource.status == Status.SUCCESS) {
            final InitialLoadingDataViewModel data = resource.data;

            if (data == null) {
                return;
            }

            partnerInfo = data.getPartnerInfo();

            // settings is read when the lambda runs, not when this field is initialized, so the
            // constructor's assignment is already in place. A configured issuing country is sent
            // to the server on every successful load.
            if (this.settings.getIssuingCountry() != null) {
                submitCountry(this.settings.getIssuingCountry());
            }

            // errorShown is raised only when the agreement fragment is set up and the session's
            // initial view has not been closed yet.
            if (this.settings.getSetupAgreementFragment()) {
                if (!this.session.getSettings().isInitialViewClosed()) {
                    setErrorShown(true);
                }
            }
            setLoadingVisible(false);
        } else {
            setLoadingVisible(true);
        }
    };

    /**
     * Mirrors session.resourceLiveData (added as a source in the constructor) and feeds
     * resourceObserver.
     */
    public MediatorLiveData<Resource<InitialLoadingDataViewModel>> resourceStatus = new MediatorLiveData<>();

    public ForegroundBackgroundListener foregroundListener = new ForegroundBackgroundListener();

    /**
     * Mirrors the listener's background state, forwarding it only while something observes this
     * mediator.
     */
    public MediatorLiveData<Boolean> foregroundState = new MediatorLiveData<>();

    public AtomicBoolean firstRun = new AtomicBoolean(true);

    /**
     * Encoded photos in capture order. Entry i is uploaded in uploadPhoto under the i-th step of
     * the current document type's upload photo step list, so addPhoto calls must follow that
     * order. setupSteps and startOver replace it with a new empty list.
     */
    private List<String> photoBase64List = new ArrayList<>();

    private MutableLiveData<Resource2<List<CountryItem>>> countriesList = new MutableLiveData<>();

    /**
     * Forwards processUploadUseCase's result. Being a MediatorLiveData, it only listens to that
     * source while the UI observes getSessionResult.
     */
    private MediatorLiveData<Resource2<ProcessUploadCompletion>> sessionResult = new MediatorLiveData<>();

    public MutableLiveData<GallazaError> errorLiveData = new MutableLiveData<>();

    public MutableLiveData<CountryItem> countryOptionLiveData = new MutableLiveData<>();

    public AuthenticationResultResponseInternal savedIdentificationResultResponse = null;

    /**
     * Set to loading as soon as session completion arrives in subscribeToSessionUpdates.
     */
    public MutableLiveData<Resource2<AuthenticationResultResponseInternal>> authResultLiveData = new MutableLiveData<>();
    public MutableLiveData<AuthenticationResultResponseInternal> authResultValue = new MutableLiveData<>();


    public VerificationSession session;
    /**
     * Starts as the item built here and is replaced only by a non-null pick in selectCountry.
     */
    public CountryItem currentCountry = new CountryItem("lt");
    public ApiService dataSource;
    public GallazaSettings settings;


    /**
     * Null until setDocumentType runs. beginDocumentCapture, setupSteps, uploadPhoto and every
     * step getter below dereference it, so a document type must be chosen first.
     */
    public DocumentTypeClass currentDocumentType;

    public CompositeDisposable disposables = new CompositeDisposable();
    public CompositeDisposable uploadDisposables = new CompositeDisposable();
    private InitialDataLoader initialDataLoader;

    /**
     * Holds the per-step streams passed to session.startVerification. It is cleared at the start
     * of each setupSteps, on session completion and by startOver.
     */
    private CompositeDisposable stepDisposables = new CompositeDisposable();

    private MutableLiveData<Boolean> stepsLoading = new MutableLiveData<>();

    public boolean documentSelectionEnabled = false;

    public Bitmap photo;

    /**
     * Carries the session's error identifier listener set up in observeErrors. Its own value is
     * never set; errors come out through errorLiveData.
     */
    MediatorLiveData<GallazaError> errorMediator = new MediatorLiveData<>();
    public boolean faceCapturing = false;

    /**
     * Passed to session.uploadDocumentType in prepareDocumentType; nothing in this class changes
     * it.
     */
    public boolean isRetry = false;



    private MutableLiveData<Boolean> livenessStatus = new MutableLiveData<>();

    /**
     * Filled with the loaded document types by subscribePartnerInfo.
     */
    MutableLiveData<List<DocumentTypeClass>> documentList = new MutableLiveData<>();
    private MutableLiveData<Resource2<List<DocumentTypeClass>>> documentListState = new MutableLiveData<>();

    private MutableLiveData<DocumentPhotoResult> photoResult = new MutableLiveData<>();

    public SingleEventLiveData<Boolean> documentResultVisible = new SingleEventLiveData<>();

    private SingleEventLiveData<Boolean> livenessCheckPassed = new SingleEventLiveData<>();

    /**
     * The order matters. settings must be read before the token is set. dataSource must exist
     * before initializeServices, because two use cases take it. initializeServices must run before
     * processUploadUseCase and initialDataLoader are used below. This constructor calls setValue,
     * so it must run on the main thread.
     */
    public CameraViewModel(@NonNull Application application) {
        super(application);

        session = SessionProvider.getSession(GallazaController.getInstance(), application);

        settings = GallazaController.getInstance().getSettings();


        // The ready subjects are created here at start. startOrResumeSession recreates them when a
        // session has already started, and onCleared completes readyStream.
        session.initReadySubjects();

        session.setAuthToken(settings.getToken());
        dataSource = MainApiFactory.create();

        initializeServices(application);



        applyCustomLocale();

        // Nothing else in this class turns this off; only setLoadingState changes it.
        loadingState.setValue(true);

        // Each resource the session publishes is copied into resourceStatus. That mediator is
        // observed forever, so this source is active from the start.
        resourceStatus.addSource(session.resourceLiveData, resource -> resourceStatus.setValue(resource));

        // observeForever keeps resourceStatus active for the whole life of the view model, so it
        // forwards the session's resource without a lifecycle owner. onCleared removes it.
        resourceStatus.observeForever(resourceObserver);

        // sessionResult has no observer here, so processing results flow through it only while the
        // UI observes getSessionResult.
        sessionResult.addSource(processUploadUseCase.getProcessingResult(), result -> sessionResult.setValue(result));

        // resourceStatus is already active, so this setValue runs resourceObserver at once.
        // LOADING is not SUCCESS, so the loading indicator is shown before the data load starts.
        session.resourceLiveData.setValue(Resource.loading(null));

        subscribePartnerInfo();


        // Like sessionResult, this forwards only while foregroundState has an active observer.
        foregroundState.addSource(foregroundListener.getBackgroundState(), state -> foregroundState.setValue(state));
    }



    /**
     * Sends the same request as submitCountry, using the item's country code. It runs on
     * disposables, so onCleared stops it.
     */
    private void submitCountrySelection(final CountryItem countryItem) {
        CountrySetRequest requestBody = new CountrySetRequest();
        requestBody.setAuthToken(GallazaController.getInstance().getSettings().getToken());
        requestBody.setCountry(countryItem.getCountryCode());
        session.uploadCountry(requestBody, disposables);
    }

    public void setDocumentUploadFlag(Boolean flag) {
        documentUploadFlag.setValue(flag);
    }

    public MutableLiveData<Boolean> getDocumentUploadFlag() {
        return documentUploadFlag;
    }

    /**
     * Reports the device type through deviceTypeUpdater. It needs initializeServices to have run
     * and is called when a new session is started.
     */
    public void startLivenessSession() {
        deviceTypeUpdater.sendDeviceType();
    }


    /**
     * processUploadUseCase and deviceTypeUpdater receive the shared disposables, so their work
     * ends in onCleared. The country formatter uses the InitialAgreementRepositoryImpl singleton,
     * which onCleared clears.
     */
    void initializeServices(Application application) {
        formatCountriesUseCase = new FormatCountriesUseCase(InitialAgreementRepositoryImpl.INSTANCE);
        processUploadUseCase = new ProcessUploadUseCase(session, dataSource, disposables);
        // The loader combines the countries, document types, partner info and IP country use cases
        // into the single result that subscribePartnerInfo consumes.
        initialDataLoader = new InitialDataLoader(settings,
                new GetCountriesListUseCase(session, application),
                new GetDocumentTypesUseCase(session),
                new GetPartnerInfoUseCase(session),
                new GetCountryByIpUseCase(session), session);
        deviceTypeUpdater = new DeviceTypeUpdater(session, dataSource, settings, disposables);

    }

    /**
     * The data loads on the io scheduler and is delivered on the main thread, which the setValue
     * calls below require. Errors go to session.handleError, and nothing here changes.
     */
    public void subscribePartnerInfo() {
        disposables.add(initialDataLoader.loadInitialData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    final PartnerInfo partner = data.getPartnerInfo();
                    // The country list is built from the partner's blacklist, the loaded list, the
                    // country found from the IP and the partner's country. getCountryFromApi
                    // becomes the preselected option.
                    final FormatCountriesUseCase.FormattedCountries formattedCountries = formatCountriesUseCase.formatCountries(
                            partner.getCountriesBlacklist(), data.getCountriesList(), data.getCountyCodeFromIP().getCountry(), partner.getCountry());


                    countryOptionLiveData.setValue(formattedCountries.getCountryFromApi());

                    // With auto doc scanning on, a configured issuing country is converted to its
                    // ISO3 code for onCountryUpdated. Without one, handlePartnerInfo gets the
                    // partner and the option just published.
                    if (partner.getMobileAutoDocScanning()) {
                        if (settings.getIssuingCountry() != null) {
                            onCountryUpdated(CountryEnum.getCountryISO3(settings.getIssuingCountry()));
                        } else {
                            handlePartnerInfo(partner, countryOptionLiveData.getValue());
                        }
                    }

                    countriesList.setValue(Resource2.success(formattedCountries.getCountriesList()));

                    documentList.setValue(data.getDocumentTypes());
                    session.setPartnerInfo(data.getPartnerInfo());
                    // Success is published last, so resourceObserver runs (through resourceStatus)
                    // only after countries, document types and the session's partner info are in
                    // place. It then stores partnerInfo and hides loading.
                    session.resourceLiveData.setValue(Resource.success(data));
                }, throwable -> session.handleError(throwable)));
    }



    /**
     * Publishes the upload photo type of currentDocumentType through photoType, so setDocumentType
     * must already have run.
     */
    public void applyUploadDocumentType(DocumentTypeClass dc) {
        setPhotoType(getUploadDocumentType());
    }

    /**
     * disposables, uploadDisposables and stepDisposables are disposed rather than cleared.
     * Anything added to them afterwards is disposed at once, so no upload, country or liveness
     * request can run after this point. The forever observer is removed last, because
     * observeForever is never removed automatically.
     */
    @Override
    protected void onCleared() {
        disposables.dispose();
        uploadDisposables.dispose();
        stepDisposables.dispose();
        super.onCleared();
        // Completing readyStream ends every subscriber waiting on session readiness.
        session.readyStream.onComplete();
        InitialAgreementRepositoryImpl.INSTANCE.clear();
        // The error source in observeErrors ignores null, so this reset publishes no error.
        session.errorIdentifier.setValue(null);
        session.reset();
        resourceStatus.removeObserver(resourceObserver);
    }

    public MutableLiveData<Resource2<DocumentTypeClass>> getDocumentTypeResult() {
        return documentTypeResult;
    }

    public LiveData<Resource2<ProcessUploadCompletion>> getSessionResult() {
        return sessionResult;
    }

    public LiveData<GallazaError> getErrorLiveData() {
        return errorLiveData;
    }

    public void setError(GallazaError error) {
        errorLiveData.setValue(error);
    }

    /**
     * Sends an AuthTokenRequest with the current settings token to processUploadUseCase. Its
     * outcome reaches observers through sessionResult, and it is triggered when session completion
     * arrives.
     */
    public void refreshAuthToken() {
        AuthTokenRequest authTokenRequest = new AuthTokenRequest();
        authTokenRequest.setAuthToken(GallazaController.getInstance().getSettings().getToken());
        processUploadUseCase.startProcessing(authTokenRequest);
    }

    public LiveData<Boolean> getSessionActive() {
        return sessionActive;
    }

    /**
     * postValue lets any thread call this; the value arrives later on the main thread, and if
     * several are posted before delivery only the last one is kept.
     */
    public void setSessionActive(boolean isSessionActive) {
        sessionActive.postValue(isSessionActive);
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void postAuthenticationResult(AuthenticationResultResponseInternal result) {
        authResultValue.setValue(result);
    }

    /**
     * A step is added only when its flag is explicitly false, and null or true skips it. The order
     * is always FRONT, BACK, FACE. For example, FRONT false, BACK null and FACE true gives
     * [FRONT], and no false flags give an empty list.
     */
    public List<Step> buildRetakeStepList(RetakeSteps retakeSteps) {
        List<Step> result = new ArrayList<>();

        if (retakeSteps.getFRONT() != null) {
            if (!retakeSteps.getFRONT()) {
                result.add(Step.FRONT);
            }
        }

        if (retakeSteps.getBACK() != null) {
            if (!retakeSteps.getBACK()) {
                result.add(Step.BACK);
            }
        }

        if (retakeSteps.getFACE() != null) {
            if (!retakeSteps.getFACE()) {
                result.add(Step.FACE);
            }
        }
        return result;
    }


    public void setDocumentType(final DocumentTypeClass d) {
        currentDocumentType = d;
    }

    /**
     * Each call adds one more completion subscription to uploadDisposables. setupSteps calls it
     * once per capture, and startOver or the completion itself clears them.
     */
    public void subscribeToSessionUpdates() {
        uploadDisposables.add(session.observeCompletion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {

                    authResultLiveData.setValue(Resource2.loading(null));

                    // clear disposes this very subscription along with the other uploads, so later
                    // completions are ignored. refreshAuthToken runs on processUploadUseCase,
                    // which holds disposables rather than uploadDisposables, so this clear does
                    // not cancel it.
                    uploadDisposables.clear();
                    stepDisposables.clear();

                    refreshAuthToken();
                }, throwable -> {
                    session.handleError(throwable);
                }));
    }

    /**
     * A null item is ignored. A real pick is stored, sent to the server and, with auto scanning
     * on, passed on as its ISO3 code. This reads the partnerInfo field, not the session's copy.
     */
    public void selectCountry(CountryItem countryItem) {
        if (countryItem != null) {
            currentCountry = countryItem;

            submitCountrySelection(currentCountry);

            if (partnerInfo.getMobileAutoDocScanning()) {
                onCountryUpdated(countryItem.getIso3());
            }
        }
    }


    /**
     * If a session has already started, the ready subjects are recreated and marked ready instead
     * of starting a new session over the network. A new session also sends the device type.
     */
    public void startOrResumeSession() {
        if (session.getSettings().isSessionsStarted()) {
            session.initReadySubjects();
            session.markReady();
        } else {
            // A new session starts on disposables, and the device type is sent right after it.
            session.startSession(GallazaController.getInstance().getSettings().getToken(), disposables);
            startLivenessSession();
        }
    }

    /**
     * resourceObserver calls this with the configured issuing country on each successful load.
     */
    public void submitCountry(String countryCode) {
        CountrySetRequest requestBody = new CountrySetRequest();
        requestBody.setAuthToken(GallazaController.getInstance().getSettings().getToken());
        requestBody.setCountry(countryCode);
        session.uploadCountry(requestBody, disposables);
    }

    public void onCountryUpdated(String issuing) {
    }


    public VerificationSession getSession() {
        return session;
    }

    /**
     * prepareDocumentType sets currentDocumentType before setupSteps reads its original step list.
     * The success result is published only after the upload and step subscriptions exist.
     */
    public void beginDocumentCapture(DocumentTypeClass d) {
        prepareDocumentType(d);
        setupSteps(currentDocumentType.getOriginalStepList());
        documentTypeResult.setValue(Resource2.success(d));
    }

    /**
     * The session's document subject is created before the document type upload. The type is sent
     * as the enum constant's name. The request runs on uploadDisposables, so startOver or session
     * completion cancels it.
     */
    public void prepareDocumentType(DocumentTypeClass d) {
        setDocumentType(d);
        session.initDocumentSubject();
        DocumentTypeRequest body = new DocumentTypeRequest(GallazaController.getInstance().getSettings().getToken(), currentDocumentType.getDocumentTypeEnum().name());
        session.uploadDocumentType(body, uploadDisposables, isRetry);
    }

    /**
     * The photo list is replaced first, so indexes start again at 0 for the new steps. Old step
     * streams are cleared before the new verification starts, so two step sets never run side by
     * side, and the completion subscription comes last.
     */
    public void setupSteps(List<Step> steps) {
        photoBase64List = new ArrayList<>();
        currentDocumentType.setupValuesForCurrentStep(steps);

        clearStepDisposables();

        uploadPhotoSteps(currentDocumentType.getUploadPhotoStepList());

        subscribeToSessionUpdates();
    }

    /**
     * Only notifies the session that a document was selected; local capture state is dropped
     * separately by startOver.
     */
    public void resetSession() {
        this.session.notifyDocumentSelected();
    }

    /**
     * The session receives both containers: uploads go on uploadDisposables and per-step streams
     * on stepDisposables.
     */
    public void uploadPhotoSteps(List<Step> steps) {
        session.startVerification(uploadDisposables, steps, stepDisposables);
    }

    public void clearStepDisposables() {
        stepDisposables.clear();
    }

    /**
     * Drops the capture in progress: its pending uploads and completion, its steps' streams and its
     * photos. The next document pick sets up a new capture.
     */
    public void startOver() {
        uploadDisposables.clear();
        clearStepDisposables();
        photoBase64List = new ArrayList<>();
    }

    public void setRetakeRequired(boolean retakeRequired) {
        this.retakeRequired.setValue(retakeRequired);
    }

    public void setUploadInProgress(boolean uploadInProgress) {
        this.uploadInProgress.setValue(uploadInProgress);
    }

    public void setUploadPending(boolean uploadPending) {
        this.uploadPending.setValue(uploadPending);
    }

    public LiveData<Boolean> getRetakeRequired() {
        return retakeRequired;
    }

    public LiveData<Boolean> getTouchBlocked() {
        return touchBlocked;
    }

    public void setConsentGiven(boolean isConsentGiven) {
        consentGiven.setValue(isConsentGiven);
    }

    public void setTermsAccepted(boolean isTermsAccepted) {
        termsAccepted.setValue(isTermsAccepted);
    }


    public void setStepsLoading(boolean isStepsLoading) {
        stepsLoading.setValue(isStepsLoading);
    }

    public LiveData<Boolean> getStepsLoading() {
        return stepsLoading;
    }


    public LiveData<Boolean> getConsentGiven() {
        return consentGiven;
    }

    public LiveData<Boolean> getTermsAccepted() {
        return termsAccepted;
    }

    public LiveData<Boolean> getErrorShown() {
        return errorShown;
    }

    public void setErrorShown(Boolean isErrorShown) {
        errorShown.setValue(isErrorShown);
    }

    public void setLoadingVisible(Boolean isLoadingVisible) {
        loadingVisible.setValue(isLoadingVisible);
    }

    public LiveData<Boolean> getLoadingVisible() {
        return loadingVisible;
    }

    public LiveData<Boolean> getProceedEnabled() {
        return proceedEnabled;
    }

    public void setProceedEnabled(Boolean isProceedEnabled) {
        proceedEnabled.setValue(isProceedEnabled);
    }

    public LiveData<Boolean> getFaceCaptured() {
        return faceCaptured;
    }

    public void setFaceCaptured(Boolean isFaceCaptured) {
        faceCaptured.setValue(isFaceCaptured);
    }

    public LiveData<Boolean> getDocumentFront() {
        return documentFront;
    }

    public void setDocumentFront(Boolean isDocumentFront) {
        documentFront.setValue(isDocumentFront);
    }

    public LiveData<Boolean> getDocumentBack() {
        return documentBack;
    }

    public void setDocumentBack(Boolean isDocumentBack) {
        documentBack.setValue(isDocumentBack);
    }

    public void setFrontSideCaptured(Boolean isFrontSideCaptured) {
        frontSideCaptured.setValue(isFrontSideCaptured);
    }

    public LiveData<Boolean> getFrontSideCaptured() {
        return frontSideCaptured;
    }

    public LiveData<Boolean> getFaceMatched() {
        return faceMatched;
    }

    public void setFaceMatched(Boolean isFaceMatched) {
        faceMatched.setValue(isFaceMatched);
    }

    public MutableLiveData<UploadDocumentPhotoType> getPhotoType() {
        return photoType;
    }

    public void setPhotoType(UploadDocumentPhotoType _photoType) {
        photoType.setValue(_photoType);
    }

    public MutableLiveData<Boolean> getDocumentScanned() {
        return documentScanned;
    }

    public MutableLiveData<Boolean> getBackSideCaptured() {
        return backSideCaptured;
    }

    public void setBackSideCaptured(Boolean isBackSideCaptured) {
        backSideCaptured.setValue(isBackSideCaptured);
    }

    /**
     * Reads from currentDocumentType, which must be set.
     */
    public UploadDocumentPhotoType getUploadDocumentType() {
        return currentDocumentType.getUploadDocumentTypeEnum();
    }



    /**
     * The step position lives in currentDocumentType. This moves it forward, and the readers below
     * report on it.
     */
    public void advanceStep() {
        currentDocumentType.increaseCurrentStep();
    }

    public Step getCurrentStep() {
        return currentDocumentType.getCurrentStep();
    }


    public boolean isReadyToOpenResults() {
        return currentDocumentType.getIsReadyToOpenResults();
    }

    public boolean isReadyToOpenFaceCamera() {
        return currentDocumentType.getIsReadyToOpenFaceCamera();
    }

    public LiveData<Boolean> getUploadEnabled() {
        return uploadEnabled;
    }

    /**
     * An index at or past the list size gives an empty string instead of throwing. For example,
     * with two photos, index 2 returns it, while a negative index still throws from List.get.
     */
    public String getPhotoBase64(int index) {
        if (photoBase64List.size() > index) {
            return photoBase64List.get(index);
        }
        return "";
    }

    /**
     * The step name is String.valueOf of the step at the same index in the upload photo step list,
     * upper-cased. An index past that list throws. The post runs on disposables, so startOver does
     * not cancel it.
     */
    public void uploadPhoto(UploadDocumentPhotoType photoType, int index) {
        String apiToken = GallazaController.getInstance().getSettings().getToken();
        String photoBase64 = getPhotoBase64(index);

        String stepName = String.valueOf(currentDocumentType.getUploadPhotoStepList().get(index)).toUpperCase();

        StreamPost body = new StreamPost(apiToken, photoBase64, stepName);
        session.uploadPost(disposables, body);
    }

    /**
     * The bitmap is compressed to JPEG in memory and then encoded. Base64.DEFAULT wraps the output
     * with line breaks.
     */
    public String encodeBitmap(final Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Appends at the next index, which uploadPhoto pairs with the step at the same position.
     */
    public void addPhoto(@NonNull Bitmap bitmap) {
        photoBase64List.add(encodeBitmap(bitmap));
    }

    /**
     * The source is removed before it is added again, because MediatorLiveData throws when the
     * same source is added with a different observer, so repeated calls keep exactly one listener.
     * Errors reach errorLiveData only while the returned mediator is observed, and null
     * identifiers are skipped.
     */
    public LiveData<GallazaError> observeErrors() {
        errorMediator.removeSource(session.getErrorIdentifier());
        errorMediator.addSource(session.getErrorIdentifier(), identifier -> {
            if (identifier == null) {return;}
            GallazaError result = new GallazaError(new GallazaErrorResponse(identifier,
                    ErrorsHelper.getErrrorMessageFromIdentifier(getApplication().getApplicationContext(), identifier)),
                    true, 1000);
            errorLiveData.postValue(result);
        });
        return errorMediator;
    }


    public LiveData<Resource2<List<CountryItem>>> getCountriesList() {
        return countriesList;
    }


    /**
     * Publishes the given type through photoType.
     */
    public void selectPhotoType(UploadDocumentPhotoType photoType, boolean skipStep) {
        setPhotoType(photoType);
    }

    public void setLivenessStatus(Boolean livenessFlag) {
        livenessStatus.setValue(livenessFlag);
    }

    public LiveData<List<DocumentTypeClass>> getDocumentList() {
        return documentList;
    }

    public void setLoadingState(boolean isLoading) {
        loadingState.setValue(isLoading);
    }

    public void setPhotoResult(DocumentPhotoResult result) {
        photoResult.setValue(result);
    }

    public LiveData<DocumentPhotoResult> getPhotoResult() {
        return photoResult;
    }

    public LiveData<Boolean> getLivenessCheckPassed() {
        return livenessCheckPassed;
    }

    /**
     * The token is set on the check before it is uploaded. The upload runs on uploadDisposables,
     * so startOver cancels it.
     */
    public void startLivenessCheck(LivenessCheck livenessCheck) {
        livenessCheck.setAuthToken(GallazaController.getInstance().getSettings().getToken());
        session.uploadLiveness(livenessCheck, uploadDisposables);
    }

    public void setLivenessCheckPassed(boolean livenessCheck) {
        livenessCheckPassed.setValue(livenessCheck);
    }

    public void handlePartnerInfo(PartnerInfo partnerInfo, CountryItem option) {
    }

    /**
     * Needs the session's partner info, which subscribePartnerInfo sets. When auto scanning is
     * on, the four listed types open the scanning screen. Every other type marks auto scanning
     * done and gives consent. When auto scanning is off, consent is given directly.
     */
    public void checkAutoScanning(DocumentTypeEnum type) {
        // Reads the session's partner info, not the partnerInfo field that selectCountry uses.
        if (session.getPartnerInfo().getMobileAutoDocScanning()) {
            if (type == DocumentTypeEnum.ID_CARD || type == DocumentTypeEnum.RESIDENCE_PERMIT || type == DocumentTypeEnum.PASSPORT || type == DocumentTypeEnum.DRIVER_LICENSE) {
                // Auto scanning handles these document types
                setTermsAccepted(true);
            } else {
                session.notifyAutoDocDone();
                setConsentGiven(true);
            }
        } else {
            setConsentGiven(true);
        }
    }
}
