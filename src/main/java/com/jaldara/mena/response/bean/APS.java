package com.jaldara.mena.response.bean;

/**
 * The iOS-style part of a push payload; the app reads nothing from it.
 */
public class APS {
}
