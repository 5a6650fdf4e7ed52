/*
 * Wraps the consent SDK: requestConsentUpdate asks ConsentInformation for the status of one
 * publisher id, requestConsent turns that status into a stored ad-personalisation flag and may
 * show the consent form, and checkStatus reduces an update to one boolean. Results go into one
 * SharedPreferences file, and the static getters read the same keys, so other code can query them
 * without an instance. requestConsent, checkStatus and showConsentForm answer through abstract
 * callback classes, not return values. The form listener runs checkStatus again before it reports,
 * so a form result arrives only after a second info update.
 */
package it.brinolix.ball.blast.shooter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentHelper {
    private Context context;
    /**
     * Holds this instance, and the anonymous form listeners call checkStatus through it.
     */
    public ConsentHelper self;
    private String publisherId;
    private String privacyPolicyUrl;
    /**
     * Assigned from formBuilder.g() in showConsentForm before form.m() is called; listener method
     * c calls form.n() on it.
     */
    private ConsentForm form;

    /**
     * Uses the same file name and mode as the instance prefs field, so these static reads see what
     * the instance save methods write.
     */
    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * Returns true when nothing has been saved yet, because DEFAULT_PERSONALIZED is true.
     */
    public static boolean isPersonalized(Context context)
    {
        return getPrefs(context).getBoolean(ADS_PREF_KEY, DEFAULT_PERSONALIZED);
    }

    /**
     * Returns false until saveUserStatus has stored the flag taken from information.i().
     */
    public static boolean getUserStatus(Context context)
    {
        return getPrefs(context).getBoolean(USER_STATUS_KEY, false);
    }

    private SharedPreferences prefs;
    private static String ADS_PREF_KEY = "ads_preference";
    private static String USER_STATUS_KEY = "user_status";
    private static boolean DEFAULT_PERSONALIZED = true;
    private static String PREFS_NAME = "it.luclab.consentsdk";
    private void saveUserStatus(boolean inEU)
    {
        prefs.edit().putBoolean(USER_STATUS_KEY, inEU).apply();
    }

    private void saveNonPersonalized()
    {
        // Writes the current value of the static personalized field, not a constant. The form
        // callback parameter with the same name does not touch that field.
        prefs.edit().putBoolean(ADS_PREF_KEY, personalized).apply();
    }

    private void savePersonalized()
    {
        // Stores DEFAULT_PERSONALIZED, which is true, so a read from isPersonalized then matches
        // its no-data default.
        prefs.edit().putBoolean(ADS_PREF_KEY, DEFAULT_PERSONALIZED).apply();
    }

    /**
     * Leaves debugMode false, so requestConsentUpdate adds no test device and sets no debug
     * geography.
     */
    public ConsentHelper(Context context, String publisherId, String privacyPolicyUrl)
    {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, 0);
        this.publisherId = publisherId;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.self = this;
    }

    /**
     * logTag and testDeviceId keep their field initial values here; the builder overwrites them
     * after construction.
     */
    public ConsentHelper(Context context, String publisherId, String privacyPolicyUrl, boolean debugMode)
    {
        this.context = context;
        this.prefs = getPrefs(context);
        this.publisherId = publisherId;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.self = this;
        this.debugMode = debugMode;
    }

    private String logTag = "ID_LOG";
    private String testDeviceId = "";
    private boolean debugMode = false;

    /**
     * Collects the constructor arguments plus logging and test-device settings. Its debugMode
     * field picks which constructor build uses.
     */
    public static class ConsentHelperBuilder
    {
        private Context context;
        private String logTag = "ID_LOG";
        private String testDeviceId = "";
        private boolean debugMode = false;
        private String publisherId;
        private String privacyPolicyUrl;

        public ConsentHelperBuilder(Context context)
        {
            this.context = context;
        }

        public ConsentHelperBuilder withLogTag(String tag)
        {
            this.logTag = tag;
            return this;
        }

        public ConsentHelperBuilder withPrivacyUrl(String url)
        {
            this.privacyPolicyUrl = url;
            return this;
        }

        public ConsentHelperBuilder withPublisherId(String id)
        {
            this.publisherId = id;
            return this;
        }

        /**
         * Only the debug branch copies logTag and testDeviceId into the helper; the other path
         * keeps the helper's own defaults, "ID_LOG" and an empty device id.
         */
        public ConsentHelper build()
        {
            if(debugMode)
            {
                ConsentHelper helper = new ConsentHelper(context, publisherId, privacyPolicyUrl, true);
                helper.logTag = logTag;
                helper.testDeviceId = testDeviceId;
                return helper;
            }
            return new ConsentHelper(context, publisherId, privacyPolicyUrl);
        }
    }

    /**
     * In debug mode it registers the test device only when testDeviceId is non-empty, and it
     * forces the EEA debug geography. Listener method b passes the status to callback.onStatus and
     * skips a null callback; method a passes the failure text to callback.onFailed.
     */
    private void requestConsentUpdate(final InfoCallback callback)
    {
        final ConsentInformation information = ConsentInformation.getInstance(context);
        if(debugMode)
        {
            if(!testDeviceId.isEmpty())
            {
                information.addTestDevice(testDeviceId);
            }
            information.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }

        // The request covers a single-element array holding only publisherId.
        information.requestConsentInfoUpdate(new String[] {publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void b(ConsentStatus consentStatus)
            {
                if(callback != null) callback.onStatus(information, consentStatus);
            }

            @Override
            public void a(String s)
            {
                callback.onFailed(information, s);
            }
        });
    }

    private static boolean personalized;
    /**
     * Maps each consent status to a stored preference and one onComplete call. For PERSONALIZED
     * and NON_PERSONALIZED it completes with information.i(). For UNKNOWN it shows the form when
     * information.i() is true, and otherwise it saves personalized and completes with
     * information.i().
     */
    public void requestConsent(final ResultCallback callback)
    {
        requestConsentUpdate(new InfoCallback()
        {
            @Override
            public void onStatus(ConsentInformation information, ConsentStatus status) {
                switch (status)
                {
                    case PERSONALIZED:
                        savePersonalized();
                        callback.onComplete(information.i());
                        break;
                    case NON_PERSONALIZED:
                        saveNonPersonalized();
                        callback.onComplete(information.i());
                        break;
                    // Only this case can open the form, and the debug log lines print
                    // information.i() before the branch.
                    case UNKNOWN:
                        if(debugMode)
                        {
                            Log.d(logTag, "Unknown Consent");
                            Log.d(logTag, "User location within EEA: " + information.i());
                        }

                        if(information.i())
                        {
                            showConsentForm(new FormCallback() {
                                @Override
                                public void onResult(boolean personalized, int choice) {
                                    // Forwards the boolean the form flow got from checkStatus and
                                    // drops the choice code.
                                    callback.onComplete(personalized);
                                }
                            });
                        }
                        else
                        {
                            savePersonalized();
                            callback.onComplete(information.i());
                        }
                        break;
                }
                // Runs after the switch for all three statuses. In the form branch, the user
                // status is therefore stored before the form result arrives.
                saveUserStatus(information.i());
            }

            @Override
            public void onFailed(ConsentInformation information, String reason)
            {
                if(debugMode)
                {
                    Log.d(logTag, "Failed to update: " + reason);
                }
                // On failure it still stores and reports information.i(), so the caller gets
                // exactly one onComplete.
                saveUserStatus(information.i());
                callback.onComplete(information.i());
            }
        });
    }

    /**
     * Reports information.i() after a successful update and false after a failed one, whatever the
     * consent status.
     */
    public void checkStatus(final BooleanCallback callback)
    {
        requestConsentUpdate(new InfoCallback()
        {
            @Override
            public void onStatus(ConsentInformation information, ConsentStatus status)
            {
                callback.onResult(information.i());
            }

            @Override
            public void onFailed(ConsentInformation information, String reason)
            {
                callback.onResult(false);
            }
        });
    }

    public void showConsentForm(final FormCallback callback)
    {
        // A malformed privacyPolicyUrl is swallowed and leaves privacyURL null, and the form
        // builder receives that null.
        URL privacyURL = null;
        try
        {
            privacyURL = new URL(privacyPolicyUrl);
        }
        catch (MalformedURLException ignored)
        {
            //Invalid URL
        }

        ConsentForm.Builder formBuilder = new ConsentForm.Builder(context, privacyURL);
        formBuilder.withListener(new ConsentFormListener()
        {
            @Override
            public void c()
            {
                form.n();
            }

            @Override
            public void a
                    (ConsentStatus consentStatus, Boolean userPrefersAdFree)
            {
                // Maps NON_PERSONALIZED to choice 0. PERSONALIZED and every other status save
                // personalized and map to 1.
                final int finalResult;
                switch (consentStatus)
                {
                    case PERSONALIZED:
                        savePersonalized();
                        finalResult = 1;
                        break;
                    case NON_PERSONALIZED:
                        saveNonPersonalized();
                        finalResult = 0;
                        break;
                    default:
                        savePersonalized();
                        finalResult = 1;
                }

                if(callback != null)
                {
                    // Reports the choice only after a fresh checkStatus, which pairs it with the
                    // new information.i() value, or with false if that update fails.
                    self.checkStatus(new BooleanCallback()
                    {
                        @Override
                        public void onResult(boolean status)
                        {
                            callback.onResult(status, finalResult);
                        }
                    });
                }
            }

            @Override
            public void b(String err)
            {
                // A form error is reported as choice -1, still after a checkStatus round trip.
                if(callback != null)
                {
                    self.checkStatus(new BooleanCallback() {
                        @Override
                        public void onResult(boolean status) {
                            callback.onResult(status, -1);
                        }
                    });
                }
            }

            @Override
            public void d()
            {
            }
        });

        // j and i are called on the builder before g creates the form, and m is then called on the
        // stored form.
        formBuilder.j();
        formBuilder.i();
        form = formBuilder.g();

        form.m();
    }

    /**
     * choice is 1 for personalized or unknown, 0 for non-personalized, and -1 when the form
     * reports an error.
     */
    public abstract static class FormCallback
    {
        public abstract void onResult(boolean status, int choice);
    }

    /**
     * Receives the raw outcome of requestConsentUpdate, with the ConsentInformation instance, so
     * the caller can read information.i().
     */
    public abstract static class InfoCallback
    {
        public abstract void onStatus(ConsentInformation information, ConsentStatus status);
        public abstract void onFailed(ConsentInformation information, String reason);
    }

    /**
     * Completion signal for requestConsent, called once per request in the shown paths.
     */
    public abstract static class ResultCallback
    {
        public abstract void onComplete(boolean status);
    }

    /**
     * Single-value result used by checkStatus.
     */
    public abstract static class BooleanCallback
    {
        public abstract void onResult(boolean status);
    }
}
