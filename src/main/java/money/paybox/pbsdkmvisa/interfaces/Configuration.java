/*
 * Each method sets one merchant option; payment system, request method, language and currency are
 * limited to ConfigurationImp's enums, and each boolean method turns its option on or off by its
 * argument.
 */
package money.paybox.pbsdkmvisa.interfaces;

import money.paybox.pbsdkmvisa.models.ConfigurationImp;

/**
 * Merchant settings the caller may change; ConfigurationImp turns them into pg_* request
 * parameters.
 */
public interface Configuration {
    void setUserPhone(String phone);

    void setUserEmail(String email);

    void testMode(boolean enabled);

    void setPaymentSystem(ConfigurationImp.PAYMENT_SYSTEM system);

    void setRequestMethod(ConfigurationImp.REQUEST_METHOD method);

    void setLanguage(ConfigurationImp.LANGUAGE language);

    void autoClearing(boolean enabled);

    void setEncoding(String encoding);

    /**
     * The lifetime of a recurring payment, counted in months.
     */
    void setRecurringLifetime(int months);

    /**
     * The lifetime of one payment, counted in seconds, unlike the months of setRecurringLifetime.
     */
    void setPaymentLifetime(int seconds);

    void recurringMode(boolean enabled);

    void setCheckUrl(String url);

    void setResultUrl(String url);

    void setRefundUrl(String url);

    void setCaptureUrl(String url);

    void setCurrency(ConfigurationImp.CURRENCY currency);
}
