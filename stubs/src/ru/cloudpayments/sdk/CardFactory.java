/*
 * Stand-in for the CloudPayments card SDK (not served; a card payment service). The number check
 * is the Luhn check; the cryptogram is a plain packet (Base64 of "publicId;number;expiry;cvv") that
 * the stand-in app server reads. It encrypts nothing.
 */
package ru.cloudpayments.sdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class CardFactory {

    public static ICard create(final String number, final String expDate, final String cvv) {
        return new ICard() {
            @Override
            public boolean isValidNumber() {
                if (number == null || !number.matches("\\d{13,19}"))
                    return false;
                int sum = 0;
                for (int i = 0; i < number.length(); i++) {
                    int digit = number.charAt(number.length() - 1 - i) - '0';
                    if (i % 2 == 1)
                        digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
                    sum += digit;
                }
                return sum % 10 == 0;
            }

            @Override
            public String cardCryptogram(String publicId) throws UnsupportedEncodingException {
                String packet = publicId + ";" + number + ";" + expDate + ";" + cvv;
                return Base64.encodeToString(packet.getBytes("UTF-8"), Base64.NO_WRAP);
            }
        };
    }
}
