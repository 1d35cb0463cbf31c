/*
 * Stand-in for the CloudPayments card SDK (not served; a card payment service): the card the app
 * checks and turns into a cryptogram packet for its server.
 */
package ru.cloudpayments.sdk;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface ICard {
    boolean isValidNumber();

    String cardCryptogram(String publicId) throws UnsupportedEncodingException, NoSuchPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, InvalidKeyException;
}
