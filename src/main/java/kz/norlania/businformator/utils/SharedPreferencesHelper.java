package kz.norlania.businformator.utils;

import android.content.SharedPreferences;

import kz.norlania.businformator.AstanaBusApplication;

public class SharedPreferencesHelper {

    public static String getToken() {
        return "Bearer " + AstanaBusApplication.getPreferences().getString(Consts.PREF_TOKEN, "");
    }

    public static void setToken(String token) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putString(Consts.PREF_TOKEN, token);
        editor.commit();
    }

    public static String getPhone() {
        return AstanaBusApplication.getPreferences().getString(Consts.PREF_PHONE, "");
    }

    public static void setPhone(String phone) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putString(Consts.PREF_PHONE, phone);
        editor.commit();
    }

    public static void setUser(String user) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putString(Consts.PREF_USER, user);
        editor.commit();
    }

    public static String getUser() {
        return AstanaBusApplication.getPreferences().getString(Consts.PREF_USER, "");
    }

    public static void setAllArravals(int arrivals) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putInt(Consts.PREF_ALL_ARRIVALS, arrivals);
        editor.commit();
    }

    public static int getAllArravals() {
        return AstanaBusApplication.getPreferences().getInt(Consts.PREF_ALL_ARRIVALS, 0);
    }

    public static void setLeftArravals(int arrivals) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putInt(Consts.PREF_LEFT_ARRIVALS, arrivals);
        editor.commit();
    }

    public static int getLeftArravals() {
        return AstanaBusApplication.getPreferences().getInt(Consts.PREF_LEFT_ARRIVALS, 0);
    }

    public static void setTickets(String tickets) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putString(Consts.PREF_TICKETS, tickets);
        editor.commit();
    }

    public static String getTickets() {
        return AstanaBusApplication.getPreferences().getString(Consts.PREF_TICKETS, "");
    }

    public static void setBeacons(String beacons) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putString(Consts.PREF_BEACONS, beacons);
        editor.apply();
    }

    public static String getBeacons() {
        return AstanaBusApplication.getPreferences().getString(Consts.PREF_BEACONS, "");
    }

    public static boolean getPaymentBtnFirstClick() {
        return AstanaBusApplication.getPreferences().getBoolean(Consts.PREF_FIRST_PAYMENT_CLICK, true);
    }

    public static void setPaymentBtnFirstClick() {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putBoolean(Consts.PREF_FIRST_PAYMENT_CLICK, false);
        editor.apply();
    }

    public static void setSelectedRoutes(String routes) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putString(Consts.PREF_SELECTED_ROUTES, routes);
        editor.commit();
    }

    public static String getSelectedRoutes() {
        return AstanaBusApplication.getPreferences().getString(Consts.PREF_SELECTED_ROUTES, "");
    }

    public static void setLastTicket(int ticket) {
        SharedPreferences.Editor editor = AstanaBusApplication.getPreferences().edit();
        editor.putInt(Consts.PREF_LAST_TICKET, ticket);
        editor.commit();
    }

    public static int getLastTicket() {
        return AstanaBusApplication.getPreferences().getInt(Consts.PREF_LAST_TICKET, 0);
    }
}
