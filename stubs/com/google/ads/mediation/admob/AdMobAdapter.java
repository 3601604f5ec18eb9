package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter): only
 * the key under which an AdRequest keeps the AdMob network extras (e.g. "npa").
 */
public class AdMobAdapter {
}
