package kz.norlania.businformator.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {

    @Test
    public void storedTokenReadsBackAsBearerToken() {
        SharedPreferencesHelper.setToken("abc123");
        assertEquals("Bearer abc123", SharedPreferencesHelper.getToken());
    }
}
