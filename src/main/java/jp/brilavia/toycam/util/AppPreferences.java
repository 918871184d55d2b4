package jp.brilavia.toycam.util;

/** AppPrefs の別名 */
public class AppPreferences extends AppPrefs {}
