/*
 * Reads server-supplied properties by name through the JNI manager and turns them into
 * ready-to-use URLs, flags, numbers and version checks for the rest of the app. Property reads go
 * through getProperty, which asks the JNI manager held by App on each call, so nothing is cached
 * here. URL getters pass the raw value through UrlBuilder.makeNotNull, in some cases add a
 * language parameter or a path segment, and then append a version parameter with the app's version
 * name. Version checks split dotted four-block versions and compare them block by block with
 * App.getVersionName.
 */
package com.vc.model;

import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ProfileField;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.PackageHelper;
import com.vc.utils.network.UrlBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Every member is static, so the class is used without an instance and holds no state besides the
 * constant name list.
 */
public class PropertiesChecker {
    private static final String TAG = PropertiesChecker.class.getSimpleName();
    /**
     * Compile-time switch for printPropertyValue: while it is false, the debug-guarded dump calls
     * in this class produce no log output.
     */
    private static final boolean PRINT_LOG = false;

    private static final String PROP_CURRENT_CLIENT_VERSION = "current_version"; // номер последней версии (для проверки доступности новых версий)
    private static final String PROP_MIN_CLIENT_VERSION = "min_version"; // номер минимально необходимой версии (для "заставки")

    // настройки для Адресной книги:
    private static final String PROP_MEMBER_PROFILE = "memberprofile_url"; // (MemberProfile)
    private static final String PROP_WEB_SEARCH_URL = "search_url"; // (Web_search)
    private static final String PROP_PROFILE_URL = "profile_url"; // Личняая информация

    // настройки для «Управление контактами»:
    private static final String PUBLIC_CONFERENCE_URL = "public_conference_url";
    private static final String CALL_ID = "call_id";

    private static final String PROP_AUTOREG_URL = "clientreg_url";
    private static final String PROP_SOCIAL_MANIFEST_URL = "social_manifest";
    private static final String PROP_EMAIL_LOGIN = "email_login"; // признак входа по email
    private static final String SOCIAL_API_SECRET = "social_api_secret"; // секретный строка для соцсети
    private static final String PROP_AUTHENTICATION_METHOD = "authentication_method"; // метод авторизации на сервисах

    private static final String PROP_RECOVERY_PASSWORD = "forgotpwd2_url";

    private static final String ABOUT_SERVER_URL = "about_server_url";
    private static final String PROP_ACCOUNT_URL = "account_url"; // Учетная запись.
    private static final String PROP_ACCOUNTUPDATE_URL = "accountupdate_url"; // интерфейс для редактирования

    /**
     * Printed in place of a null or empty property value, so the log line still shows the property
     * name.
     */
    private static final String EMPTY_VALUE = "empty value";
    private static final String PROP_NORMALIZE_PHONE = "normalize_phone";
    private static final String PROP_EDITABLE_PROFILE_FIELDS = "editable_profile_fields";
    private static final String UPLOAD_AVATAR = "upload_avatar";
    private static final String PROP_SLIDE_SHOW_URL = "slideshow2_upload_url";
    /**
     * Property names exposed through getPropertyNameList, filled once in the static block below; a
     * new property appears in that list only if it is added there.
     */
    private static final ArrayList<String> sProperyNameList = new ArrayList<>();
    /**
     * Fallback for getNormalizeLenght when normalize_phone is absent or is not an integer.
     */
    private static final int DEFAULT_NORMALIZE_VALUE = 5;
    private static final int APP_VERSION_BLOCKS_COUNT = 4;

    static {
        sProperyNameList.add(PROP_CURRENT_CLIENT_VERSION);
        sProperyNameList.add(PROP_MIN_CLIENT_VERSION);
        sProperyNameList.add(PROP_ACCOUNTUPDATE_URL);
        sProperyNameList.add(PROP_AUTOREG_URL);
        sProperyNameList.add(PROP_SOCIAL_MANIFEST_URL);
        sProperyNameList.add(PROP_AUTHENTICATION_METHOD);
        sProperyNameList.add(PROP_RECOVERY_PASSWORD);
        sProperyNameList.add(PROP_EDITABLE_PROFILE_FIELDS);
        sProperyNameList.add(SOCIAL_API_SECRET);
        sProperyNameList.add(PROP_MEMBER_PROFILE);
        sProperyNameList.add(PROP_WEB_SEARCH_URL);
        sProperyNameList.add(PUBLIC_CONFERENCE_URL);
        sProperyNameList.add(ABOUT_SERVER_URL);
        sProperyNameList.add(UPLOAD_AVATAR);
        sProperyNameList.add(PROP_PROFILE_URL);
        sProperyNameList.add(PROP_ACCOUNT_URL);
        sProperyNameList.add(PROP_NORMALIZE_PHONE);
    }

    /**
     * The language parameter is added only to a non-empty base URL, while the version parameter is
     * appended in both cases.
     */
    public static String getAboutServerUrl() {
        String url = UrlBuilder.makeNotNull(getProperty(ABOUT_SERVER_URL));
        return UrlBuilder.addParameter(!url.isEmpty() ? UrlBuilder.addLangParameter(url) : url, "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getAccountUrl() {
        return UrlBuilder.addParameter(UrlBuilder.makeNotNull(getProperty(PROP_ACCOUNT_URL)), "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getAuthenticationMethod() {
        return UrlBuilder.makeNotNull(getProperty(PROP_AUTHENTICATION_METHOD));
    }

    /**
     * The raw value is lowercased with the default locale before parseFieldsSet, so the parser
     * only sees lower-case text. A null property yields a new, modifiable, empty HashSet rather
     * than null.
     */
    public static Set<ProfileField> getEditableProfileFieldsByProperty() {
        String temp = getProperty(PROP_EDITABLE_PROFILE_FIELDS);
        if (App.getConfig().isDebug) {
            printPropertyValue(PROP_EDITABLE_PROFILE_FIELDS, temp);
        }
        Set<ProfileField> fields;
        if (temp != null) {
            fields = ProfileField.parseFieldsSet(temp.toLowerCase(Locale.getDefault()));
        } else {
            fields = new HashSet<>();
        }
        return fields;
    }

    /**
     * Looked up through App on every call rather than stored, so this class never keeps a manager
     * reference.
     */
    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Returns the integer in normalize_phone: "10" gives 10, and a null value gives
     * DEFAULT_NORMALIZE_VALUE (5). Text such as "abc" throws NumberFormatException, which is
     * caught and logged, and the method also returns 5. The property is fetched twice, once for
     * the null test and once for parsing.
     */
    public static int getNormalizeLenght() {
        int result;
        try {
            if (getProperty(PROP_NORMALIZE_PHONE) != null) {
                result = Integer.parseInt(getProperty(PROP_NORMALIZE_PHONE));
            } else {
                result = DEFAULT_NORMALIZE_VALUE;
            }
        } catch (NumberFormatException e) {
            result = DEFAULT_NORMALIZE_VALUE;
            Log.e(TAG, "Property normalize_phone doesn't contains number");
        }
        return result;
    }

    public static String getProfileUrl() {
        return UrlBuilder.addParameter(UrlBuilder.makeNotNull(getProperty(PROP_PROFILE_URL)), "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    /**
     * Single entry point to the native property store; every property read in this class passes
     * through here.
     */
    private static String getProperty(String property) {
        return getJniManager().GetProperty(property);
    }

    /**
     * Returns a shallow copy, so callers may add or remove names without changing the shared
     * static list; the String elements themselves are shared.
     */
    public static ArrayList<String> getPropertyNameList() {
        return (ArrayList<String>) sProperyNameList.clone();
    }

    public static String getSlideShowUrl() {
        return UrlBuilder.addParameter(UrlBuilder.makeNotNull(getProperty(PROP_SLIDE_SHOW_URL)), "version",
                PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getSocialApiSecret() {
        return UrlBuilder.makeNotNull(getProperty(SOCIAL_API_SECRET));
    }

    /**
     * Built from accountupdate_url with only the version parameter; no language parameter is
     * added, unlike the register and recovery URLs.
     */
    public static String getUrlAppBaner() {
        return UrlBuilder.addParameter(UrlBuilder.makeNotNull(getProperty(PROP_ACCOUNTUPDATE_URL)), "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getUrlMemberProfile() {
        String insidetUrl = UrlBuilder.makeNotNull(getProperty(PROP_MEMBER_PROFILE));
        return UrlBuilder.addParameter(UrlBuilder.addLangParameter(insidetUrl), "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getUrlPublicConference() {
        return getUrlPublicConference(null);
    }

    /**
     * A non-empty callId is appended as a path segment before the version parameter, so callId
     * "abc" gives addPathSegment(url, "abc") and then the version. Null or "" leaves the base URL
     * as it is, which the no-argument overload relies on when it passes null.
     */
    public static String getUrlPublicConference(final String callId) {
        final String url = UrlBuilder.makeNotNull(getProperty(PUBLIC_CONFERENCE_URL));
        final String urlWithSegment;
        if (!TextUtils.isEmpty(callId)) {
            urlWithSegment = UrlBuilder.addPathSegment(url, callId);
        } else {
            urlWithSegment = url;
        }
        return UrlBuilder.addParameter(urlWithSegment, "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getUrlRecoveryPassword() {
        return UrlBuilder.addParameter(UrlBuilder.addLangParameter(UrlBuilder.makeNotNull(getProperty(PROP_RECOVERY_PASSWORD))), "version",
                PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getUrlRegister() {
        return UrlBuilder.addParameter(UrlBuilder.addLangParameter(UrlBuilder.makeNotNull(getProperty(PROP_AUTOREG_URL))), "version",
                PackageHelper.getVersionName(App.getAppContext(), false));
    }

    /**
     * Composed like getUrlWebSearch, language first and then version. In debug builds it also
     * dumps the raw value before it is made non-null, so the log shows what the native side
     * returned.
     */
    public static String getUrlSocialManifest() {
        String insidetUrl = getProperty(PROP_SOCIAL_MANIFEST_URL);
        if (App.getConfig().isDebug) {
            printPropertyValue(PROP_SOCIAL_MANIFEST_URL, insidetUrl);
        }
        String safeUrl = UrlBuilder.makeNotNull(insidetUrl);
        safeUrl = UrlBuilder.addLangParameter(safeUrl);
        return UrlBuilder.addParameter(safeUrl, "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    public static String getUrlWebSearch() {
        String insidetUrl = UrlBuilder.makeNotNull(getProperty(PROP_WEB_SEARCH_URL));
        return UrlBuilder.addParameter(UrlBuilder.addLangParameter(insidetUrl), "version", PackageHelper.getVersionName(App.getAppContext(), false));
    }

    /**
     * True when the server's minimum version is strictly newer than the running app, so this build
     * is below the required minimum. An absent or malformed min_version counts as not deprecated.
     */
    public static boolean isClientDeprecated() {
        String newVersion = getProperty(PROP_MIN_CLIENT_VERSION);
        if (App.getConfig().isDebug) {
            printPropertyValue(PROP_MIN_CLIENT_VERSION, newVersion);
        }

        return isVersionAboveCurrent(newVersion);
    }

    /**
     * True when the advertised current_version is strictly newer than the running app; an equal
     * version gives false.
     */
    public static boolean isClientUpdatePossible() {
        String newVersion = getProperty(PROP_CURRENT_CLIENT_VERSION);
        if (App.getConfig().isDebug) {
            printPropertyValue(PROP_CURRENT_CLIENT_VERSION, newVersion);
        }

        return isVersionAboveCurrent(newVersion);
    }

    public static boolean isConnected() {
        return App.getManagers().getAppLogic().getConnectionChangesHandler().isConnected();
    }

    /**
     * True when editable_profile_fields holds any text at all, even text that names no field
     * parseFieldsSet knows.
     */
    public static boolean isContainsEditable() {
        String string = getProperty(PROP_EDITABLE_PROFILE_FIELDS);
        if (string.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Plain substring test on the raw value, so password_plain matches anywhere in the text. It is
     * case-sensitive, unlike getEditableProfileFieldsByProperty, which lowercases first.
     */
    public static boolean isEditableFieldsContainsPasswordPlain() {
        return getProperty(PROP_EDITABLE_PROFILE_FIELDS).contains("password_plain");
    }

    /**
     * Email login counts as enabled when the property is an integer of 1 or more: "0" gives false
     * and "2" gives true. An empty value returns false before any parsing.
     */
    public static boolean isHasEmailProperty() {
        String emailConfig = getProperty(PROP_EMAIL_LOGIN);
        if (emailConfig.isEmpty()) {
            return false;
        }
        int enabled = Integer.valueOf(getProperty(PROP_EMAIL_LOGIN));
        return enabled >= 1;
    }

    /**
     * Tests the composed URL, not the raw property, so the result also depends on what
     * UrlBuilder.addParameter returns for an empty base.
     */
    public static boolean isSavedAccountUrl() {
        return getAccountUrl() != null && getAccountUrl().length() > 0;
    }

    public static boolean isSavedProfileUrl() {
        return getProfileUrl() != null && getProfileUrl().length() > 0;
    }

    public static boolean isSavedUrlRecoveryPassword() {
        return getUrlRecoveryPassword() != null && getUrlRecoveryPassword().length() > 0;
    }

    public static boolean isSavedUrlRegister() {
        return !TextUtils.isEmpty(getUrlRegister());
    }

    /**
     * Only a positive integer enables avatar upload. "0", negative numbers, non-numeric text and
     * null all give false, because Integer.parseInt throws NumberFormatException for null and
     * non-numbers and the catch leaves result false.
     */
    public static boolean isUploadAvatarEnabled() {
        String value = getProperty(UPLOAD_AVATAR);
        boolean result = false;
        try {
            result = Integer.parseInt(value) > 0;
        } catch (NumberFormatException e) {
        }
        return result;
    }

    private static boolean isVersionAboveCurrent(String newVersion) {
        if (newVersion != null && newVersion.length() > 0) {
            try {
                final String[] deprecatedVersionParts = newVersion.split("\\.");
                if (deprecatedVersionParts.length != APP_VERSION_BLOCKS_COUNT) {
                    return false;
                }

                final String currentVersion = App.getVersionName();
                final String[] currentVersionParts = currentVersion.split("\\.");
                if (currentVersionParts.length != APP_VERSION_BLOCKS_COUNT) {
                    return false;
                }

                final int[] deprecatedVersionNumbers = new int[APP_VERSION_BLOCKS_COUNT];
                final int[] currentVersionNumbers = new int[APP_VERSION_BLOCKS_COUNT];
                for (int i = 0; i < APP_VERSION_BLOCKS_COUNT; i++) {
                    deprecatedVersionNumbers[i] = Integer.parseInt(deprecatedVersionParts[i]);
                    currentVersionNumbers[i] = Integer.parseInt(currentVersionParts[i]);
                }

                // the first differing block decides
                for (int i = 0; i < APP_VERSION_BLOCKS_COUNT; i++) {
                    if (deprecatedVersionNumbers[i] > currentVersionNumbers[i]) {
                        return true;
                    }
                    if (deprecatedVersionNumbers[i] < currentVersionNumbers[i]) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Covers NumberFormatException from non-numeric blocks and any failure reading the
                // app version, treating both as not newer.
                return false;
            }
        }
        return false;
    }

    /**
     * Convenience overload that fetches the value itself; its output still depends on PRINT_LOG.
     */
    private static void printPropertyValue(String propertyName) {
        printPropertyValue(propertyName, getProperty(propertyName));
    }

    private static void printPropertyValue(String propertyName, String propertyValue) {
        if (PRINT_LOG) {
            if (propertyValue != null && !propertyValue.isEmpty()) {
                Log.d(TAG, propertyName + ": " + propertyValue);
            } else {
                Log.d(TAG, propertyName + ": " + EMPTY_VALUE);
            }
        }
    }

    public static void showPropertiesForDebugIfNeed() {
        // Runs only when the isLogServerProperties flag is set. It first dumps the raw properties,
        // then the composed URLs, so both forms can be compared. The public conference URL is
        // built with the user's own id from MyProfile as the call id.
        if (App.getConfig().isLogServerProperties) {
            printPropertyValue(PROP_CURRENT_CLIENT_VERSION);
            printPropertyValue(PROP_MIN_CLIENT_VERSION);
            printPropertyValue(PROP_AUTOREG_URL);
            printPropertyValue(SOCIAL_API_SECRET);
            printPropertyValue(PROP_AUTHENTICATION_METHOD);
            printPropertyValue(PROP_RECOVERY_PASSWORD);
            printPropertyValue(PROP_ACCOUNTUPDATE_URL);
            printPropertyValue(PROP_EDITABLE_PROFILE_FIELDS);
            printPropertyValue(PROP_MEMBER_PROFILE);
            printPropertyValue(PROP_WEB_SEARCH_URL);
            printPropertyValue(PROP_SOCIAL_MANIFEST_URL);
            printPropertyValue(PUBLIC_CONFERENCE_URL);
            printPropertyValue(ABOUT_SERVER_URL);
            printPropertyValue(PROP_PROFILE_URL);
            printPropertyValue("LoginSessionKey", getJniManager().GetLoginSessionKey());
            printPropertyValue("getUrlSocialManifest", getUrlSocialManifest());
            printPropertyValue("getUrlMemberProfile", getUrlMemberProfile());
            printPropertyValue("getUrlWebSearch", getUrlWebSearch());
            printPropertyValue("getUrlRegister", getUrlRegister());
            printPropertyValue("getUrlRecoveryPassword", getUrlRecoveryPassword());
            printPropertyValue("getUrlPublicConference", getUrlPublicConference(MyProfile.getMyId()));
        }
    }
}
