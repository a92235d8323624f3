package com.talrono.android.api;

/**
 * Configuration key names and defaults. Keys are matched by exact string, so renaming one stops
 * existing stored or passed values from being found. Renaming SHARED_PREFS points at a different
 * preferences file and loses what was saved.
 */
public class Constants {

    /**
     * Key for setting OAuth token
     */
    public static final String API_OAUTH_TOKEN = "JudoApiOauthToken";
    /**
     * Key for setting API login token
     */
    public static final String API_TOKEN = "JudoApiToken";
    /**
     * Key for setting API login secret
     */
    public static final String API_SECRET = "JudoApiSecret";
    /**
     * Key for using basic or advanced payment view
     */
    public static final String PAYMENT_MODE = "Mode";
    /**
     * Value for the basic payment view
     */
    public static final String PAYMENT_MODE_BASIC = "basic";
    /**
     * API endpoint for live transactions
     */
    public static final String ADDRESS_LIVE = "https://partnerapi.talrono.com";
    /**
     * API endpoint for sandbox transactions
     */
    public static final String ADDRESS_SANDBOX = "https://partnerapi.talrono-sandbox.com";
    /**
     * API version string
     */
    public static final String API_VERSION = "4.0.0";
    /**
     * SDK version string
     */
    public static final String SDK_VERSION = "4.1.0";
    /**
     * Key for setting the API endpoint
     */
    public static final String API_ROOT = "ApiRoot";
    /**
     * Key for setting the developer's Judo ID
     */
    public static final String DEVELOPER_JUDO_ID = "JudoDevID";
    /**
     * Key for setting the local merchant name, e.g. App Name
     */
    public static final String MERCHANT_NAME = "MerchantName";
    /**
     * Key for setting the merchant's "statement name"
     */
    public static final String MERCHANT_NAME_STMT = "MerchantStatementName";
    /**
     * Key for setting the 3-D secure loading screen
     */
    public static final String SECURE3D_LOADING_SCREEN = "Secure3DLoading";
    /**
     * Key for setting the developer's API session token
     */
    public static final String SESSION_TOKEN = "sessionToken";
    /**
     * Timeout in seconds for API connection
     */
    public static final int TIMEOUT_SECONDS = 30;

    public static final String USE_CORDOVA_CALLBACK = "CordovaEnabled";

    // SSL
    public static final String CA_PIN = "953D3D80F51E41F6D8AE5C51B69B07AE30DB963F51A73FAEEDA8DF0AB838A833";

    // Preferences file
    public static final String SHARED_PREFS = "JudoPrefs";

    // External debug
    public static final boolean DEBUG = false;
    /**
     * Tag used for log output.
     */
    public static final String DEBUG_TAG = "com.talrono.android";

    /**
     * Default number of results per transaction query page.
     */
    public static final int DEFAULT_PAGESIZE = 10;
    public static final TransactionQueryApiService.Sort DEFAULT_SORTING = TransactionQueryApiService.Sort.TIME_DESCENDING;
}
