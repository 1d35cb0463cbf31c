package kz.norlania.businformator.utils;

public class Keys {
    /* Push topic of the users who turned notifications on */
    public static final String KEY_PUSH_ENABLED = "push_enabled";
}
