package money.paybox.pbsdkmvisa.models;

import android.text.TextUtils;

import java.util.HashMap;

import money.paybox.pbsdkmvisa.interfaces.Configuration;

/**
 * Merchant settings that become pg_* request parameters. Booleans go out as "1" or "0", and enums
 * go out by constant name, so renaming a constant changes the value sent.
 */
public class ConfigurationImp implements Configuration {
    private String secretKey;
    private int merchantId;
    /**
     * Test mode is on by default and has to be switched off explicitly for real payments.
     */
    private boolean testMode = true;
    private PAYMENT_SYSTEM paymentSystem = PAYMENT_SYSTEM.EPAYWEBKZT;
    private REQUEST_METHOD requestMethod = REQUEST_METHOD.POST;
    private LANGUAGE language = LANGUAGE.ru;
    private boolean autoClearing = false;
    private String encoding = "UTF-8";
    /**
     * In seconds. setPaymentLifetime never lets it drop below this 300 default.
     */
    private int paymentLifetime = 300;
    /**
     * In months. setRecurringLifetime never lets it drop below 1.
     */
    private int recurringLifetime = 36;
    private boolean recurringMode = true;
    private String userPhone;
    private String userEmail;
    private CURRENCY currency = CURRENCY.KZT;
    /**
     * Fixed return addresses. pg_back_link and pg_post_link reuse the success address as well.
     */
    private final String successUrl = "https://api.paybox.money/".concat("success");
    private final String failureUrl = "https://api.paybox.money/".concat("failure");
    private String checkUrl;
    private String resultUrl;
    private String refundUrl;
    private String captureUrl;

    /**
     * The phone may be null or empty, in which case it is left out of every request.
     */
    public ConfigurationImp(String secretKey, int merchantId, String phone) {
        this.secretKey = secretKey;
        this.merchantId = merchantId;
        this.userPhone = phone;
    }

    @Override
    public void setUserPhone(String phone) {
        this.userPhone = phone;
    }

    @Override
    public void setUserEmail(String email) {
        this.userEmail = email;
    }

    /**
     * Устанавливает режим работы - тестовый/боевой.
     *
     * @param enabled <code>true</code> - тестовый, <code>false</code> - реальный
     */
    @Override
    public void testMode(boolean enabled) {
        this.testMode = enabled;
    }

    /**
     * Устанавливает платежную систему, которая будет использоваться.
     * По умолчанию <code>EPAYWEBKZT</code>
     *
     * @param system система платежа
     */
    @Override
    public void setPaymentSystem(PAYMENT_SYSTEM system) {
        this.paymentSystem = system;
    }

    /**
     * Устанавливает метод, который будет использоваться для отправки запроса.
     * По умолчанию <code>POST</code>
     *
     * @param method метод
     */
    @Override
    public void setRequestMethod(REQUEST_METHOD method) {
        this.requestMethod = method;
    }

    /**
     * Устанавливает язык, который будет использоваться в платёжной форме.
     * По умолчанию <code>ru</code>
     *
     * @param newLanguage язык
     */
    @Override
    public void setLanguage(LANGUAGE newLanguage) {
        this.language = newLanguage;
    }

    /**
     * Автоклиринг - автоматическое проведение операций
     *
     * @param enabled <code>true</code> - включить, <code>false</code> - выключить
     */
    @Override
    public void autoClearing(boolean enabled) {
        this.autoClearing = enabled;
    }

    /**
     * Устанавливает кодировку для запросов
     * По умолчанию <code>UTF-8</code>
     *
     * @param encoding тип кодировки
     */
    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Задает время жизни регулярного платежа в месяцах
     * По умолчанию <code>36 месяцев</code>
     *
     * @param months количество месяцев
     */
    @Override
    public void setRecurringLifetime(int months) {
        // Values below 1 are ignored without error, and the previous value stays.
        if (months < 1) return;
        this.recurringLifetime = months;
    }

    /**
     * Задает время жизни платежа в секундах
     * По умолчанию <code>300 (5 минут)</code>
     *
     * @param seconds количество секунд
     */
    @Override
    public void setPaymentLifetime(int seconds) {
        // Values under 300 are ignored, so the lifetime is never shorter than 5 minutes. For
        // example, 120 keeps the old value.
        if (seconds < 300) return;
        this.paymentLifetime = seconds;
    }

    /**
     * Регулярный платеж
     * По умолчанию <code>true</code>
     *
     * @param enabled <code>true</code> - включить режим, <code>false</code> - выключить
     */
    @Override
    public void recurringMode(boolean enabled) {
        this.recurringMode = enabled;
    }

    /**
     * URL-адрес сценария на мерчанте, принимающего
     * запрос о проверке параметров платежа
     *
     * @param url ответ проверки
     */
    @Override
    public void setCheckUrl(String url) {
        this.checkUrl = url;
    }

    /**
     * URL-адрес сценария на мерчанте, принимающего
     * запрос о результате платежа
     *
     * @param url ответ результата
     */
    @Override
    public void setResultUrl(String url) {
        this.resultUrl = url;
    }

    /**
     * URL-адрес сценария на мерчанте, принимающего
     * запрос об отмене платежа
     *
     * @param url ответ отмены
     */
    @Override
    public void setRefundUrl(String url) {
        this.refundUrl = url;
    }

    /**
     * Для двухстадийных платежей. URL-адрес сценария на мерчанте, принимающего
     * запрос о подтверждении платежа
     *
     * @param url ответ подтверждения
     */
    @Override
    public void setCaptureUrl(String url) {
        this.captureUrl = url;
    }

    /**
     * Устанавливает валюту платежа
     * По умолчанию <code>KZT</code>
     *
     * @param newCurrency валюта
     */
    @Override
    public void setCurrency(CURRENCY newCurrency) {
        this.currency = newCurrency;
    }

    /**
     * Возвращает ключ мерчанта
     *
     * @return ключ
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @return текущий режим: тестовый/реальный
     */
    public String getTestMode() {
        // The request flag is built from the boolean: true gives "1" and false gives "0".
        return this.testMode ? "1" : "0";
    }

    /**
     * @return текущий статус включения автоклиринга
     */
    public String getAutoClearing() {
        return this.autoClearing ? "1" : "0";
    }

    /**
     * @return текущий статус включения регулярных платежей
     */
    public String getRecurringMode() {
        return this.recurringMode ? "1" : "0";
    }

    /**
     * @param zoneA     зона A
     * @param zoneB     зона B
     * @param busNumber номер автобуса
     * @return параметры с зонами и номером автобуса
     */
    public HashMap<String, String> getSmsbusParams(int zoneA, int zoneB, int busNumber) {
        // This is a smaller, separate parameter set for the zone request. It carries none of the
        // settings that getDefaultParams adds.
        HashMap<String, String> params = new HashMap<>();
        params.put("pg_merchant_id", String.valueOf(merchantId));
        params.put("zone_a", String.valueOf(zoneA));
        params.put("zone_b", String.valueOf(zoneB));
        params.put("bus_number", String.valueOf(busNumber));
        // TextUtils.isEmpty treats null as empty, so the phone is sent only when it has text.
        if (!TextUtils.isEmpty(userPhone)) {
            params.put("pg_user_phone", userPhone);
        }
        return params;
    }

    /**
     * @param extraParams переданные свои параметры; одноимённые параметры заменяются настройками
     * @return параметры для запроса
     */
    public HashMap<String, String> getDefaultParams(HashMap<String, String> extraParams) {
        HashMap<String, String> params = new HashMap<>();
        // Extra params are copied first so that every setting below overwrites a key with the same
        // name. For example, an extra pg_currency=USD is replaced by the configured currency.
        if (extraParams != null) if (!extraParams.isEmpty()) params.putAll(extraParams);

        params.put("pg_merchant_id", String.valueOf(merchantId));
        params.put("pg_testing_mode", getTestMode());
        params.put("pg_recurring_start", getRecurringMode());
        params.put("pg_auto_clearing", getAutoClearing());
        // Enum values are sent through name(), for example POST, KZT or EPAYWEBKZT.
        params.put("pg_request_method", requestMethod.name());
        params.put("pg_currency", currency.name());
        params.put("pg_lifetime", String.valueOf(paymentLifetime));
        params.put("pg_encoding", encoding);
        params.put("pg_recurring_lifetime", String.valueOf(recurringLifetime));
        params.put("pg_payment_system", paymentSystem.name());
        params.put("pg_success_url_method", "GET");
        params.put("pg_failure_url_method", "GET");
        params.put("pg_success_url", successUrl);
        params.put("pg_failure_url", failureUrl);
        params.put("pg_back_link", successUrl);
        params.put("pg_post_link", successUrl);
        params.put("pg_language", language.name());

        // Optional values are added only when non-empty. If the setting is empty, a same-named key
        // from extraParams survives unchanged.
        if (!TextUtils.isEmpty(userPhone))
            params.put("pg_user_phone", userPhone);
        // The email is sent under two keys with the same value.
        if (!TextUtils.isEmpty(userEmail)) {
            params.put("pg_user_contact_email", userEmail);
            params.put("pg_user_email", userEmail);
        }
        if (!TextUtils.isEmpty(captureUrl)) params.put("pg_capture_url", captureUrl);
        if (!TextUtils.isEmpty(refundUrl)) params.put("pg_refund_url", refundUrl);
        if (!TextUtils.isEmpty(resultUrl)) params.put("pg_result_url", resultUrl);
        if (!TextUtils.isEmpty(checkUrl)) params.put("pg_check_url", checkUrl);

        return params;
    }

    /**
     * Constant names are sent unchanged as pg_payment_system.
     */
    public enum PAYMENT_SYSTEM {
        KAZPOSTKZT,
        CYBERPLATKZT,
        CONTACTKZT,
        SBERONLINEKZT,
        ONLINEBANK,
        CASHBYCODE,
        KASPIKZT,
        KAZPOSTYANDEX,
        SMARTBANKKZT,
        NURBANKKZT,
        BANKRBK24KZT,
        ALFACLICKKZT,
        FORTEBANKKZT,
        EPAYWEBKGS,
        EPAYKGS,
        HOMEBANKKZT,
        EPAYKZT,
        KASSA24,
        P2PKKB,
        EPAYWEBKZT
    }

    public enum REQUEST_METHOD {
        GET,
        POST
    }

    /**
     * Constants are lowercase, and name() is sent unchanged as pg_language.
     */
    public enum LANGUAGE {
        ru,
        en
    }

    public enum CURRENCY {
        KZT,
        USD,
        RUB,
        EUR,
        KGS
    }
}
